/*
 * Two callbacks for an animation's start and end; SliderViews implements them.
 */
package com.sydelio.camera.view.listener;

public interface IAnimStateListener
{
    public void OnAnimationStart();
    public void OnAnimationEnd();
}
