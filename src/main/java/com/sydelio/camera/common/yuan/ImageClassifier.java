package com.sydelio.camera.common.yuan;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

/**
 * Frame classification; the app ships no model and creates none.
 */
public abstract class ImageClassifier {
    public abstract void classifyFrame(Bitmap bitmap, SpannableStringBuilder builder);
}
