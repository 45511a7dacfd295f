package com.sydelio.camera.view.listener;

import android.graphics.Bitmap;

/**
 * Callbacks for Wi-Fi connection state, each frame with its angle, battery level and face detection.
 */
public interface INativeListener
{
    public void IWiFiConState(int state);
    public void IWiFiRecvBmp(int angle,Bitmap bmp);
    public void IWiFiBattery(int nBat);
    public void iFaceDector();
};
