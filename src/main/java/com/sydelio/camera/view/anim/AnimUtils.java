/*
 * Starts view animations with fillAfter set, so the view stays drawn at its end offset or alpha.
 * These are view animations: layout position, visibility and click area do not change. The
 * translate variant forwards start and end to a listener that must not be null.
 */
package com.sydelio.camera.view.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.sydelio.camera.view.listener.IAnimStateListener;

/**
 * View animations that keep their end state.
 */
public class AnimUtils {

    public void startTransformAnim(View view, float fromX, float fromY, float toX, float toY, long duration,
                                   final IAnimStateListener listener) {
        // Offsets are pixel deltas from the view's own place. Note that the constructor takes
        // fromX, toX, fromY, toY, while this method's parameters come in x/y pairs.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.OnAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.OnAnimationEnd();
            }

            // No repeat count is set, so this is never needed.
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Alpha runs from 0 to 1. After fading to 0 the view is invisible yet stays VISIBLE and still
     * takes clicks.
     */
    public void startAlphaAnim(View view, float from, float to, long duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
