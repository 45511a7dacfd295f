package com.sydelio.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * The viewer's pager; it keeps the page made for each position.
 */
public class photoViewPager extends ViewPager {
    private final Map<Integer, Object> mObjs = new HashMap<>();

    public photoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }
}
