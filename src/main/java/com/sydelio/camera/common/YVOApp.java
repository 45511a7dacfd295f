/*
 * Tracks the device's Wi-Fi connection in application-wide fields and pushes each change to one
 * listener. After registerReciver is called, broadcasts for Wi-Fi state, network state and
 * connectivity reach the receiver, which updates mState, ssid and networkID and then notifies the
 * listener. A listener set later is told the current state at once, and getConnectWifi returns the
 * last stored SSID.
 */
package com.sydelio.camera.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.presenter.YVOPresenter;
import com.sydelio.camera.view.listener.IWiFiStateListener;

public class YVOApp extends Application {

    /**
     * Starts as disconnected (0) and becomes connected (1) only when a network-state broadcast
     * reports CONNECTED.
     */
    public int mState = WIFI_CONNECT_STATE_DISCONNECT;

    /**
     * Empty whenever the last handled event was a disable or a full disconnect.
     */
    public String ssid = "";

    public static final int WIFI_CONNECT_STATE_CONNECT = 0x0001;

    public static final int WIFI_CONNECT_STATE_DISCONNECT = 0x0000;

    public int networkID = 0;

    public static final String strVersion = "V1.1";

    LogUtils logUtils = LogUtils.setLogger(YVOApp.class);


    @Override
    public void onCreate() {
        super.onCreate();
        logUtils.i("###YVOApp Start!");
        YVOPresenter.getInstance(this);
    }

    /**
     * Listens for the three actions handled in broadcastReceiver; call this before
     * unregisterReciver, since Android rejects unregistering a receiver that is not registered.
     */
    public void registerReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unregisterReciver() {
        this.unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Of all Wi-Fi adapter states only DISABLED is acted on; enabling, enabled and the
            // rest fall through the switch and leave the fields unchanged.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        0);
                Log.e("TAG", "wifiState:" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        mState = WIFI_CONNECT_STATE_DISCONNECT;
                        ssid = "";
                        if (wiFiStateListener != null)
                            wiFiStateListener.onConnected(mState, "");
                        break;
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    State state = networkInfo.getState();
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    boolean isConnected = state == State.CONNECTED;
                    // The SSID and network ID are read from the current connection info, not from
                    // the broadcast, and then passed to the listener.
                    if (isConnected) {
                        mState = WIFI_CONNECT_STATE_CONNECT;
                        Log.e("TAG", "###isConnected:" + wifiManager.getConnectionInfo().getSSID());
                        ssid = wifiManager.getConnectionInfo().getSSID();
                        networkID = wifiManager.getConnectionInfo().getNetworkId();
                        if (wiFiStateListener != null)
                            wiFiStateListener.onConnected(mState, ssid);
                        logUtils.e("###开始连接");
                    }else {
                        // Any non-connected state clears mState, but only DISCONNECTED also clears
                        // ssid and networkID and notifies; for example CONNECTING sets mState to 0
                        // yet keeps the old SSID and sends no callback.
                        mState = WIFI_CONNECT_STATE_DISCONNECT;
                        if (state == State.DISCONNECTED){
                            ssid = "";
                            networkID = 0;
                            if (wiFiStateListener != null)
                                wiFiStateListener.onConnected(mState, ssid);
                        }
                        logUtils.e("###断开连接");
                    }
                }
            }else if (action
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == State.CONNECTED;
                    if (isConnected && networkInfo.isAvailable()) {
                        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            networkInfo.getType();
                        }
                    }
                }
            }
        }
    };

    private IWiFiStateListener wiFiStateListener = null;
    /**
     * Holds one listener, replacing any earlier one; a non-null listener gets the current mState
     * and ssid right away, so it need not wait for the next broadcast.
     */
    public void setOnReciveListener(IWiFiStateListener listener){
        this.wiFiStateListener = listener;
        if (wiFiStateListener != null)
            wiFiStateListener.onConnected(mState, ssid);
    }

    /**
     * Returns the SSID from the last connect event, or an empty string before any connect or after
     * a disable or disconnect.
     */
    public String getConnectWifi(){
        return ssid;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
