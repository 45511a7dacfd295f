package com.sydelio.camera.view.listener;

import android.graphics.Bitmap;

/**
 * Callbacks for Wi-Fi connection state, a bitmap per channel, battery level and face detection.
 */
public interface INativeListener
{
    public void IWiFiConState(int state);
    public void IWiFiRecvBmp(int ch,Bitmap bmp);
    public void IWiFiBattery(int nBat);
    public void iFaceDector();
};
