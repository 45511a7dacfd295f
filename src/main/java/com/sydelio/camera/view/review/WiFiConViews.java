/*
 * Wrapper view that inflates the connected-state review layout into itself, so the layout can be
 * placed in XML as a single view.
 */
package com.sydelio.camera.view.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sydelio.camera.R;

//wifi connected review icon

public class WiFiConViews extends RelativeLayout
{
    public WiFiConViews(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater =  LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's own layout parameters are dropped and
        // addView applies defaults.
        View  viewIni = inflater.inflate(R.layout.ly_review_connect,null);
        addView(viewIni);
    }
}
