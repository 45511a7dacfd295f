package com.sydelio.camera.common.utils;

import android.util.Log;

/**
 * Logger tagged with the simple name of the class it was made for.
 */
public class LogUtils {
    private final String tag;

    private LogUtils(String tag) {
        this.tag = tag;
    }

    public static LogUtils setLogger(Class<?> cls) {
        return new LogUtils(cls.getSimpleName());
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
