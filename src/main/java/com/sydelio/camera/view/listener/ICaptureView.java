package com.sydelio.camera.view.listener;

import android.graphics.Bitmap;

/**
 * Capture screen callbacks: connection, a bitmap per index, battery percent, face detection.
 */
public interface ICaptureView
{
    public void connected();
    public void disconnected();
    public void reciveBitmap(int index, Bitmap bmp);
    public void nBatteryPercent(int nBatteryPercent);
    public void onFaceDector();
}
