/*
 * Spinner view that inflates the progress layout into itself and keeps the progress image.
 * startAnimation rotates that image with a rotate animation, and cancelAnimation stops it.
 * widget_init must have run in the constructor, because both methods use the image it finds.
 */
package com.sydelio.camera.view.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydelio.camera.R;

public class ProcessDlg extends RelativeLayout
{
    private ImageView imgProcess = null;

    public ProcessDlg(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater =  LayoutInflater.from(context);
        View  processly = inflater.inflate(R.layout.ly_process_dialog,null);
        addView(processly);
        widget_init(processly);
    }

    private void widget_init(View processly)
    {
         this.imgProcess = processly.findViewById(R.id.imgProgress);
    }

    public void startAnimation()
    {
        // The animation is reloaded on each call, and the linear interpolator gives a constant
        // spin speed with no easing at the ends.
        Animation rotationAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_animation);
        LinearInterpolator lin = new LinearInterpolator();
        rotationAnimation.setInterpolator(lin);
        imgProcess.startAnimation(rotationAnimation);//开始播放动画
    }

    public void cancelAnimation()
    {
        imgProcess.clearAnimation();
    }
}
