/*
 * Bridges the app to the native camera, recording and encoding code through static native methods,
 * and turns the image, connection and battery notifications passed to its static entry points into
 * calls on a listener. Those entry points package each value into a Message that carries a code in
 * arg1 and a payload in obj, and a shared Handler dispatches it to the current INativeListener.
 * OnImageRecv also hands each raw frame synchronously to an IData consumer, guarded by mlock,
 * before decoding it. All state is static, so constructing an instance or calling setOnDatListener
 * replaces the listener for every user of the class.
 */
package com.sydelio.camera.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.common.yuan.IData;
import com.sydelio.camera.view.listener.INativeListener;

public class ICamera {
    static LogUtils logUtils = LogUtils.setLogger(ICamera.class);
    /**
     * Message codes stored in arg1 by sendMessage and matched by the handler's switch; the PIC
     * code carries a Bitmap in obj, the other two an Integer.
     */
    private static final int WIFI_NOTIFY_PIC = 0;
    private static final int WIFI_NOTIFY_STATE = 1;
    private static final int WIFI_BATTERY_STATE = 2;

    public static final int Y_TYPE_MJPEG = 0x00;
    public static final int Y_TYPE_H264  = 0x01;
    public static final int Y_TYPE_H265  = 0x02;

    static {
        // Runs once when the class is initialized, so every library is loaded before any native
        // method below is linked; a library that cannot be found throws UnsatisfiedLinkError and
        // the class fails to initialize.
        System.loadLibrary("Camera");
        System.loadLibrary("yuv");
        System.loadLibrary("jpeg");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("avcodec");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avdevice");
        System.loadLibrary("c++_shared");
    }

    @SuppressLint("HandlerLeak")
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case WIFI_NOTIFY_PIC: {
                    if (nativeListener != null) {
                        // frameAngle is read when the message is handled, not when it was posted,
                        // so it holds the angle from the most recent OnImageRecv call.
                        nativeListener.IWiFiRecvBmp(frameAngle, (Bitmap) msg.obj);
                    }
                }
                break;
                case WIFI_NOTIFY_STATE: {
                    if (nativeListener != null) {
                        nativeListener.IWiFiConState((Integer) msg.obj);
                    }
                }
                break;
                case WIFI_BATTERY_STATE: {
                    if (nativeListener != null) {
                        nativeListener.IWiFiBattery((Integer) msg.obj);
                    }
                }
                break;
            }
        }
    };

    /**
     * The message is queued and handled later; a code other than 0, 1 or 2 is accepted here but
     * matches no case in the handler and is dropped.
     */
    public static void sendMessage(int res, Object obj) {
        if (mHandler != null) {
            Message mg = Message.obtain();
            mg.arg1 = res;
            mg.obj = obj;
            mHandler.sendMessage(mg);
        }
    }

    /**
     * Static, so the last ICamera constructed decides who receives callbacks; while it is null,
     * decoded frames and state changes are discarded by the handler.
     */
    private static INativeListener  nativeListener;
    private static Context mContext;
    public ICamera(INativeListener listener) {
        nativeListener = listener;
    }

    public static final native int  iCameraInit();

    public static final native int  iCameraRecStart(String filename);
    public static final native int  iCameraRecWrite(byte[] data, int size);
    public static final native void iCameraRecStop();
    public static final native int  iCameraRecSetParams(int w, int h, int mbps);

    public static final native int  iCameraEncodeStart(String path, int type);
    public static final native int  iCameraEncodeStop();

    public static final native int  iCameraWritePic(byte[] data, int size);
    public static final native int  iCameraStart();
    public static final native void iCameraStop();
    public static final native int  iCmdStart();
    public static final native void iCmdStop();
    public static final native void iCmdResume();
    public static final native int  iCmdSend(byte[] data, int size);


    public static final native int iCameraSetMode(int mode);

    public static final native int iCameraRoate();

    public static final native int iCameraSwitch();

    public static final native int isEncodingVadio();

    public static final native void     iCameraDeinit();

    public static    native void     iCameraOpenFile(String url);
    public static    native void     iCameraCloseFile();
    public static    native int      iCameraGetTotalFrame();
    public static    native double   iCameraGetTotalTime();
    public static    native byte[]   iCameraGetOneFrame(int nframe);
    public static    native byte[]   iCameraGetOneSecond(double time);

    private static int frameAngle;

    /**
     * A zero-length array used only as a lock, so that swapping mListener and calling it never
     * overlap.
     */
    private static byte[] mlock=new byte[0];
    private static IData mListener;

    /**
     * The raw bytes go to the IData consumer first and on the calling thread, so recording sees
     * every frame even when it cannot be decoded; only a frame that BitmapFactory can decode from
     * its first len bytes reaches the UI listener.
     */
    public static void OnImageRecv(int angle, byte[] data, int len) {
        frameAngle = angle;

        synchronized (mlock) {
            if (mListener != null) {
                mListener.onData(data, len);
            }
        }
        final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, len);
        if (bmp != null) {
            sendMessage(WIFI_NOTIFY_PIC, bmp);
        }
    }
    public static native int  iYuanInit(int w, int h,int outw, int outh, int verticalFlip, int fps, int bit_rate, String path);
    public static native int  iYuanProc(byte[] data, int len);
    public static native int  iYuanRelease();

    /**
     * Sets the static consumer shared by all instances; passing null stops frame delivery.
     */
    public void setOnDatListener(IData listener) {
        synchronized (mlock) {
            mListener = listener;
        }
    }

    /**
     * The int is boxed to an Integer, which the handler casts back before calling IWiFiConState.
     */
    public static void OnWiFiStateChange(int state) {
        sendMessage(WIFI_NOTIFY_STATE, state);
    }

    public static void onBatteryNotify(int value) {
        sendMessage(WIFI_BATTERY_STATE, value);
    }
}
