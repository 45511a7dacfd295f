/*
 * Callbacks for Wi-Fi connection (channel, SSID), SSID change and state.
 */
package com.sydelio.camera.view.listener;

public interface IWiFiStateListener
{
    public void onConnected(int nCh,String ssid);
    public void onConnectChange(String ssid);
    public void onStateChange(int state);
}
