package com.sydelio.camera.photoList;

import android.widget.TextView;

/**
 * Holders of the album grid's day headers.
 */
public class StickyGridAdapter {
    public static class HeaderViewHolder {
        public TextView mTextView;
    }
}
