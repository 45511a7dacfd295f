/*
 * Stand-in for the NDK's C++ runtime (libc++_shared), which ICamera loads and which Debian does not
 * ship under that name. The camera stand-in is plain C and needs nothing from it, so it is empty.
 */
