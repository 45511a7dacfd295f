/*
 * An ImageView that reports its measured width and height to an optional listener after every
 * measure pass, so a caller can learn the size a cell really gets.
 */
package com.sydelio.camera.photoList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells its listener the size it was measured to.
 */
@SuppressLint("AppCompatCustomView")
public class MyImageView extends ImageView {
    public interface OnMeasureListener {
        public void onMeasureSize(int width, int height);
    }

    private OnMeasureListener onMeasureListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first, because getMeasuredWidth and getMeasuredHeight hold this pass's
        // result only after it. Layout may measure several times, so the listener can be called
        // more than once.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
