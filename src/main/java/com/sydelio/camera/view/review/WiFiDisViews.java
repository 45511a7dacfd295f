/*
 * Wrapper view that inflates the disconnected-state review layout into itself, so it can be placed
 * in XML as one view.
 */
package com.sydelio.camera.view.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sydelio.camera.R;

public class WiFiDisViews extends RelativeLayout
{

    public WiFiDisViews(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the root's layout parameters are ignored and addView applies defaults.
        View viewIni = inflater.inflate(R.layout.ly_review_disconnect, null);
        addView(viewIni);
    }
}
