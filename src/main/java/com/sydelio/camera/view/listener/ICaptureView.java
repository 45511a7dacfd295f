package com.sydelio.camera.view.listener;

import android.graphics.Bitmap;

/**
 * Capture screen callbacks: connection, each frame with its angle, battery percent, face detection.
 */
public interface ICaptureView
{
    public void connected();
    public void disconnected();
    public void reciveBitmap(int angle, Bitmap bmp);
    public void nBatteryPercent(int nBatteryPercent);
    public void onFaceDector();
}
