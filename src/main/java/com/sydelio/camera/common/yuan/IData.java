package com.sydelio.camera.common.yuan;

/**
 * Receives each raw camera frame.
 */
public interface IData {
    public void onData(byte[] data, int len);
}
