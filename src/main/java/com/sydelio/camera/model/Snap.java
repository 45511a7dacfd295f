/*
 * Writes still photos as JPEG files in two independent modes that share the photoFile field. For a
 * normal snapshot, snapDown creates a new file and arms bSnapDown; the next takeSnap writes the
 * given bitmap on a background thread, registers it with the media store and disarms. For a video
 * snapshot, videoPrepareSnap sets the target file and arms bVideoSnap; the first videoTakeSnap
 * writes one transformed copy through takePhoto without registering it. Arming one mode replaces
 * the file the other mode would write.
 */
package com.sydelio.camera.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.view.listener.ISnapRecStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Snap {
    private PathUtils mPath = null;
    private File photoFile = null;
    private boolean bSnapDown = false;
    LogUtils logUtils =  LogUtils.setLogger(Snap.class);
    private Context mContext = null;
    private Bitmap gLocalBmp = null;
    private static final String displayName = "earcleaning";
    private boolean bVideoSnap = false;
    /**
     * Reused by every takePhoto call; setScale resets it each time, so an earlier rotation does
     * not accumulate.
     */
    private Matrix matrix = new Matrix();
    private float scaleX = 1;
    private float scaleY = 1;
    private boolean bBmpRotate  = false;
    public Snap(Context context) {
        mPath 	 = new PathUtils();
        mContext = context;
    }

    /**
     * On failure photoFile and bSnapDown keep their earlier values, so a file armed before can
     * still be written.
     */
    public void snapDown() {
        try {
            logUtils.e("###take iSnapDown222");
            photoFile = mPath.createPhotoFile();
            bSnapDown = true;
        }
       catch(IOException e) {
            logUtils.e("###create file failed");
            e.printStackTrace();
        }
    }

    /**
     * Writes at JPEG quality 100 on a new thread and registers the file only after the stream is
     * closed; an IOException skips registration.
     */
    public void startSnap(final Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        // The file armed now is the one written, even if a snapDown comes before the thread runs.
        final File file = photoFile;
        new Thread(new Runnable() {
            public void run() {
                try {
                    logUtils.e("###startSnap" );
                    FileOutputStream fos = new FileOutputStream(file);
                    logUtils.e("###width:"+bitmap.getWidth() +" height:"+bitmap.getHeight());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 压缩
                    fos.flush();
                    fos.close();
                    invalidate(file);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 拍照函数
     */
    public void takeSnap(Bitmap bitmap , ISnapRecStateListener mListener){
        if(photoFile==null||!bSnapDown){
            return;
        }
        //拍照
        startSnap(bitmap);
        if (mListener != null) {
            mListener.OnSnapSuccess();
        }
        bSnapDown = false;
    }

    /**
     * The row is inserted with the file's size as it stands now, then the media scanner is asked
     * to index the same file.
     */
    public void invalidate(File photo) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = getImageContentValues(mContext, photo, System.currentTimeMillis());
        cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        Uri uri = Uri.fromFile(photo);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mContext.sendBroadcast(intent);
    }

    /**
     * 生成图片文件的媒体库信息
     * @param context
     * @param picture
     * @param dateTaken
     * @return
     */
    public ContentValues getImageContentValues(Context context, File picture, long dateTaken) {
        ContentValues values = new ContentValues();
        // Title is the parent directory of the path helper's vrFile, not the photo's own folder.
        values.put(Images.Media.TITLE, mPath.vrFile.getParent());
        values.put(Images.Media.DISPLAY_NAME,picture.getName());
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.DATE_MODIFIED, dateTaken);
        values.put(Images.Media.DATE_ADDED, dateTaken);
        values.put(Images.Media.ORIENTATION, 0);
        values.put(Images.Media.SIZE, picture.length());
        return values;
    }


    /**
     * 视频开始前拍照准备
     */
    public void videoPrepareSnap(int resolution, String photo){
        try {
            photoFile = new File(photo);
            if(!photoFile.exists()){
                photoFile.createNewFile();
            }
            bVideoSnap = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 视频进行中拍照
     */
    public void videoTakeSnap(Bitmap photo){
        // The flag is cleared before the write starts, so the frames that follow within the same
        // recording are ignored.
        if(bVideoSnap){
            logUtils.e("bVideoSnap = true");
            bVideoSnap = false;
            takePhoto(photo);
        }
    }

    /**
     * The target file is captured before the thread starts, so a later change to photoFile does
     * not redirect this write.
     */
    public void takePhoto(final Bitmap srcBmp){
        final File file = photoFile;
        new Thread(new Runnable() {
            public void run() {
                matrix.setScale(scaleX,scaleY);
                if(bBmpRotate){
                    matrix.postRotate(180);
                }
                // With scale 1 and no rotation, as the fields hold in the code shown, the matrix
                // is the identity, and this produces a same-sized filtered copy of the source.
                Bitmap bitmap = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
                if(bitmap != null){
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file);
                        logUtils.e("width:"+bitmap.getWidth()+" height:"+bitmap.getHeight());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 压缩
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
