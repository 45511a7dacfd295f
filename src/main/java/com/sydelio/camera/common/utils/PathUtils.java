package com.sydelio.camera.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Album folders: vrFile is the root (DCIM/earcleaning), Media holds photos and videos and shotDir
 * holds the video covers. Files are named by date and time, so name order is time order.
 */
public class PathUtils {
    public File vrFile = new File(Environment.getExternalStorageDirectory(), "DCIM/earcleaning");

    public PathUtils() {
    }

    public PathUtils(Context context) {
    }

    public File getPhotoFile() {
        return new File(vrFile, "Media");
    }

    public File createPhotoFile() throws IOException {
        return newMediaFile(".jpg");
    }

    public String createVideoFile() throws IOException {
        return newMediaFile(".mp4").getAbsolutePath();
    }

    private File newMediaFile(String ext) throws IOException {
        for (File dir : new File[]{getPhotoFile(), new File(vrFile, "shotDir")}) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(getPhotoFile(), name + ext);
    }
}
