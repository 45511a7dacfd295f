/*
 * Callbacks reporting a successful snapshot and a successful recording.
 */
package com.sydelio.camera.view.listener;

public interface ISnapRecStateListener
{
    public void OnSnapSuccess();
    public void OnRecordSuccess();
};
