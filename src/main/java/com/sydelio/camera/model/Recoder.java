/*
 * Records the incoming frame stream to an MP4 and runs an image classifier on occasional frames.
 * Frames arrive through onData; while mRun is set, they are queued and a single worker thread
 * drains the queue into the native iYuanProc encoder. prepareRecord must come first: it creates
 * the video file, arms a one-time snapshot for the video's thumbnail photo, initializes the native
 * encoder and starts the worker. stopRecord ends the worker, releases the encoder and registers
 * the finished file with the media store. Classification runs independently of recording, one
 * frame at a time, gated by the mDetectProc flag that the Rx observer clears.
 */
package com.sydelio.camera.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.common.yuan.IData;
import com.sydelio.camera.view.listener.ISnapRecStateListener;
import com.sydelio.camera.view.vc.MainActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class Recoder implements IData {
    private Context mContext = null;
    private Thread mthread=null;
    private Observable mObsv;
    private int modehand		= -1;
    private float val 			= 0;
    private volatile boolean mRun 		= false;
    private Thread  mThread 	= null;
    private PathUtils mPathUtils= null;
    private String mVideoPath 	= "";
    LogUtils logUtils =  LogUtils.setLogger(Recoder.class);
    private Snap mPhoto 		= null;
    private int resolution 		= 0;
    /**
     * Unbounded queue holding the frame arrays themselves, filled by onData and drained by the
     * worker in startYuanRecord.
     */
    private LinkedBlockingQueue<byte[]> mList = new LinkedBlockingQueue<byte[]>();//缓存块

    private String mode = null;
    public Recoder(Context context) {
        mContext = context;
        mPathUtils = new PathUtils();
        mPhoto = new Snap(mContext);
    }

    /**
     * mRun is set before the thread check so onData starts queuing at once; if a worker is still
     * alive it is reused rather than a second one being started.
     */
    private void startYuanRecord() {
        mRun = true;

        if (mthread==null || !mthread.isAlive()) {
            mthread = new Thread(new Runnable() {
                public void run() {
                    while(mRun) {
                        // poll does not wait, so an empty queue yields null, which is skipped;
                        // when mRun turns false the loop exits even if frames remain, and
                        // stopRecord clears them.
                        byte[] buffer = mList.poll();
                        if (buffer != null) {
                            logUtils.e("### write data:" + buffer.length);
                            ICamera.iYuanProc(buffer, buffer.length);
                        }
                    }
                }
            });
            mthread.start();
        }
    }

    /**
     * A mismatch between len and the array length is only logged; the whole array is queued, and
     * the worker encodes buffer.length bytes.
     */
    public void onData(byte[] data, int len) {
        if (len != data.length) {
            Log.e("MJPEG","---------------------------->"+len+"---->"+data.length);
        }
        if (!mDetectProc) {
            detect(data, len);
        }

        if (mRun) {
            // The array is queued by reference, while detect works on its own clone.
            mList.offer(data);
        }
    }

    private byte[] mdat;
    /**
     * The flag is set before any async work so later frames skip detection until the observer or a
     * failed decode clears it; the clone keeps mdat stable for the computation thread that decodes
     * it later.
     */
    private void detect(byte[] data,int len){
        if (MainActivity.classifier == null || mDetectProc) {
            return;
        }
        mDetectProc = true;
        mdat = data.clone();
        // The Observable is built once; each later subscribe runs the body again on the
        // computation scheduler, because in RxJava the subscribeOn nearest the source wins.
        if (mObsv == null) {
            mObsv = Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList<String>> observableEmitter) throws Exception {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(mdat, 0,
                            mdat.length);

                    // No item is emitted on this path, so the observer never runs and the flag
                    // must be cleared here or detection would stop for good.
                    if (bitmap == null) {
                        mDetectProc = false;
                        return;
                    }

                    cnt ++;
                    SpannableStringBuilder textToShow = new SpannableStringBuilder();

                    // The decoded frame is cut down to a 224 by 224 thumbnail before being handed
                    // to the classifier, which writes its result text into textToShow.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 224, 224);

                    MainActivity.classifier.classifyFrame(thumbnail, textToShow);
                    thumbnail.recycle();
                    bitmap.recycle();

                    Log.e("amlan",textToShow.toString());

                    // Logs the label part of a result written as label:score, the text before the
                    // first colon.
                    if (textToShow.toString().indexOf(":")!=-1){
                        Log.e("token",textToShow.toString().substring(0,textToShow.toString().indexOf(":")));
                    }
                    ArrayList<String> strs = new ArrayList<String>();
                    strs.add(textToShow.toString());
                    observableEmitter.onNext(strs);
                }
            }).subscribeOn(Schedulers.computation()).subscribeOn(AndroidSchedulers.mainThread());
        }
        mObsv.subscribe(mobserver);
    }


     /**
      * Any callback that follows an emission clears mDetectProc, so the next frame that arrives
      * may start a new classification.
      */
     private Observer<ArrayList<String>> mobserver = new Observer<ArrayList<String>>() {
         @Override
         public void onSubscribe(Disposable disposable) {

         }

         @Override
         public void onNext(ArrayList<String> strings) {
            mDetectProc = false;
         }

         @Override
         public void onError(Throwable throwable) {
             mDetectProc = false;
         }

         @Override
         public void onComplete() {
             mDetectProc = false;
         }
     };
    private boolean mDetectProc = false;
    private long cnt = 0;
    /**
     * 介绍 用于准备录像
     * @param w
     * @param h
     */
    public void prepareRecord(int w,int h){
        try{
            mVideoPath = mPathUtils.createVideoFile();
            // Derives the snapshot path from the video path, for example /sdcard/Media/v1.mp4
            // becomes /sdcard/shotDir/v1.jpg; replace acts on every occurrence of each substring
            // in the path.
            String strPhoto = mVideoPath.replace(".mp4", ".jpg")
                    .replace("Media", "shotDir");
            mPhoto.videoPrepareSnap(resolution, strPhoto);
            // Input and output size are both w by h, with no vertical flip, 20 fps and a bit rate
            // of 4*1024*1024 = 4194304.
            ICamera.iYuanInit(w,h,w,h,0, 20,4*1024*1024, mVideoPath);
            startYuanRecord();
        }
        catch(IOException e) {
            // If the video file cannot be created, neither the encoder nor the worker is started,
            // so later frames are not queued.
            e.printStackTrace();
        }
    }

    /**
     * 介绍 录像时拍照
     * @param bit_photo
     */
    public void videoTakeSnap(Bitmap bit_photo){
        if (mPhoto != null) {
            mPhoto.videoTakeSnap(bit_photo);
        }
    }

    /**
     * 介绍 停止录制视频
     * @param mListener
     */
    public void stopRecord(ISnapRecStateListener mListener){
        // Clearing mRun and joining the worker ensures no iYuanProc call is still running when
        // iYuanRelease is called below.
        mRun = false;
        if (mthread != null) {
            try {
                mthread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mthread = null;
        }
        mList.clear();
        if (mListener != null) {
            // The listener hears of success before the encoder is released and before the file is
            // registered.
            mListener.OnRecordSuccess();
        }
        ICamera.iYuanRelease();
        invalidate(new File(mVideoPath));
    }

    /**
     * 生成视频文件的媒体库信息
     *
     * @param context
     * @param video
     * @param dateTaken
     * @return
     */
    public ContentValues getVideoContentValues(Context context, File video, long dateTaken) {
        // Name and duration come from mVideoPath, while the size comes from the File argument.
        ContentValues values = new ContentValues();
        values.put(Video.Media.TITLE, mPathUtils.vrFile.getParent());
        // The display name is the file's name, which clearing the album deletes the row by.
        String strFileName = new File(mVideoPath).getName();
        values.put(Video.Media.DISPLAY_NAME, strFileName);
        values.put(Video.Media.MIME_TYPE, "video/mp4");
        values.put(Video.Media.DATE_TAKEN, dateTaken);
        values.put(Video.Media.DATE_MODIFIED, dateTaken);
        values.put(Video.Media.DATE_ADDED, dateTaken);
        values.put(Video.Media.SIZE, video.length());
        // Duration is read back from the finished file and is 0 when it cannot be read.
        values.put(Video.Media.DURATION, getLocalVideoDuration(mVideoPath));
        return values;
    }

    /**
     * 将视频加入媒体库并通知扫描
     */
    public void invalidate(File video) {

        // Inserts a media-store row from the file's current size and duration, then asks the media
        // scanner to index the same file.
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = getVideoContentValues(mContext, video, System.currentTimeMillis());
        cr.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
        // The scan is asked for the video file itself.
        Uri uri = Uri.fromFile(video);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mContext.sendBroadcast(intent);
    }

    /**
     * 获取视频时长
     *
     * @param path
     * @return
     */
    public static int getLocalVideoDuration(String path) {
        // The duration metadata is a millisecond count stored as text; any failure, including an
        // unreadable path or a missing value that parseInt rejects, returns 0, and the retriever
        // is released in every case.
        int duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Set video source
                retriever.setDataSource(path);// 文件绝对路径
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Integer.parseInt(time);
            } finally {
                retriever.release();
            }
        } catch (final Exception ignore) {
            ignore.printStackTrace();
        }
        return duration;
    }
}
