package com.sydelio.camera.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the design size that layouts are scaled from.
 */
public class DisplayUtils {
    public static final int defaultWidth = 1600;
    public static final int defaultHeight = 900;

    public static DisplayMetrics getMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }
}
