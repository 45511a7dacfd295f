/*
 * Keeps the playback rotation as an int in the app-private "config" preferences. Reads return 0
 * until a value is written, and writes are applied asynchronously with no result reported.
 */
package com.sydelio.camera.common.utils;

import android.content.Context;

/**
 * Settings kept in SharedPreferences.
 */
public class ConfigUtils {
    private static final String PREFS = "config";
    private static final String PLAYBACK_ROTATE = "playback_rotate";

    public static int getPlayBackRotateCfg(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(PLAYBACK_ROTATE, 0);
    }

    public static void writePlayBackRotateCfg(Context context, int rotate) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(PLAYBACK_ROTATE, rotate).apply();
    }
}
