/*
 * Acts as one shared presenter linking the camera model, the snapshot and recording helpers and a
 * single capture view. The camera is built with this object as its native listener, so connection,
 * frame and battery callbacks arrive here. They are passed on to whichever view is attached, or
 * dropped when none is. attachView registers the recorder for camera data and starts the camera,
 * and disattachView undoes both. A capture goes to Snap and also plays SnapMedia, saving a
 * snapshot goes to Snap, and recording calls go to Recoder.
 */
package com.sydelio.camera.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.model.ICamera;
import com.sydelio.camera.model.Recoder;
import com.sydelio.camera.model.Snap;
import com.sydelio.camera.model.SnapMedia;
import com.sydelio.camera.view.listener.ICaptureView;
import com.sydelio.camera.view.listener.INativeListener;
import com.sydelio.camera.view.listener.ISnapRecStateListener;

public class YVOPresenter implements INativeListener {

    /*
     * 此类是应用程序单例
     * */
    private static YVOPresenter mInstance = null;
    private Context mContext = null;
    private Recoder mRecord = null;
    private ICamera mCamera = null;
    private ICaptureView mCaptureView = null;
    private Snap mSnap = null;
    private PathUtils mPath = null;
    private SnapMedia snapMedia = null;

    protected YVOPresenter(Context context) {
        mContext = context;
        mCamera = new ICamera(this);
        mSnap = new Snap(context);
        mRecord = new Recoder(context);
        mPath = new PathUtils();
        snapMedia = new SnapMedia(context);
    }

    /**
     * The first caller's Context is kept for the life of the instance; later calls return the same
     * object and ignore their argument. The null check and the creation both run under the class
     * lock, so two threads cannot build two instances.
     */
    public static YVOPresenter getInstance(Context context) {
        synchronized (YVOPresenter.class) {
            if (mInstance == null) {
                mInstance = new YVOPresenter(context);
            }
        }

        return mInstance;
    }


    /**
     * 挂载view
     */
    public void attachView(final ICaptureView captureView) {
        mCaptureView = captureView;
        if (mCamera != null) {
            // The recorder is registered as the data listener before the static start call, and
            // disattachView clears it before the stop call.
            mCamera.setOnDatListener(mRecord);
        }
        ICamera.iCameraStart();
    }

    /**
     * 卸载view
     */
    public void disattachView() {
        mCaptureView = null;
        if (mCamera != null) {
            mCamera.setOnDatListener(null);
        }
        ICamera.iCameraStop();
    }

    //抓拍
    public void iSnapDown() {
        if (mSnap != null) {
            mSnap.snapDown();
        }
        if (snapMedia != null) {
            snapMedia.play();
        }
    }

    //保存抓拍
    public void iSnapTake(Bitmap bitmap, ISnapRecStateListener snapRecStateListener) {
        if (mSnap != null) {
            mSnap.takeSnap(bitmap, snapRecStateListener);
        }
    }

    //开始录像
    public void iCameraRecStart(int width,int height){
        if (mRecord != null) {
            mRecord.prepareRecord(width,height);
        }
    }

    //录像抓拍
    public void iCameraVideoTakeSnap(Bitmap bitmap){
        if (mRecord != null) {
            mRecord.videoTakeSnap(bitmap);
        }
    }

    //录像结束
    public void iCameraRecStop(ISnapRecStateListener snapRecStateListener){
        if (mRecord != null) {
            mRecord.stopRecord(snapRecStateListener);
        }
    }


    @Override
    public void iFaceDector() {

    }

    @Override
    public void IWiFiConState(int state) {
        // Any state other than DISCONNECT is reported as connected, not only CONNECT.
        if (mCaptureView == null) {
            return;
        }

        if (state == YVOPresenter.DISCONNECT) {
            mCaptureView.disconnected();
        } else {
            mCaptureView.connected();
        }

    }

    @Override
    public void IWiFiRecvBmp(int angle, Bitmap bmp) {


        if (mCaptureView != null) {
            mCaptureView.reciveBitmap(angle, bmp);
        }

    }

    @Override
    public void IWiFiBattery(int batt) {
        if (mCaptureView != null) {
            mCaptureView.nBatteryPercent(batt);
        }
    }


    /**
     * Values compared against the state passed to IWiFiConState.
     */
    public static final int DISCONNECT = 0;
    public static final int CONNECT = DISCONNECT + 1;

}
