/*
 * A process-wide singleton that decodes image files on one background thread and keeps the bitmaps
 * in an LRU cache keyed by path. loadNativeImage returns a cached bitmap at once. On a miss it
 * returns null, queues a decode, caches any non-null result and posts the callback, even for null,
 * to the main thread. The key ignores the requested size, so a later request for the same path
 * gets whatever size was decoded first.
 */
package com.sydelio.camera.photoList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local pictures scaled down to the asked size off the main thread, and keeps them in a
 * memory cache.
 */
public class NativeImageLoader {
    public interface NativeImageCallBack {
        public void onImageLoader(Bitmap bitmap, String path);
    }

    private static final NativeImageLoader mInstance = new NativeImageLoader();
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * With a single thread, decodes run one at a time in the order they were asked for. Two misses
     * for the same path each decode.
     */
    private final ExecutorService mImageThreadPool = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        // The capacity is one eighth of the maximum heap, counted in bytes because sizeOf returns
        // byte counts. For example, a 256 MB heap gives a 32 MB cache.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * Returns the cached bitmap, or null after starting a load that calls back on the main thread.
     */
    public Bitmap loadNativeImage(final String path, final Point point, final NativeImageCallBack callBack) {
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap == null) {
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = decodeThumbBitmapForFile(path, point.x, point.y);
                    if (decoded != null) {
                        mMemoryCache.put(path, decoded);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onImageLoader(decoded, path);
                        }
                    });
                }
            });
        }
        return bitmap;
    }

    private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. An
        // unreadable file leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still covers the view in both directions.
        // For a 3264x2448 file and a 400x300 view, the size goes 1, 2, 4, 8, then stops because
        // 3264/16 = 204 is under 400, giving about 408x306. A zero view size keeps the full size.
        while (viewWidth > 0 && viewHeight > 0
                && options.outWidth / (sampleSize * 2) >= viewWidth
                && options.outHeight / (sampleSize * 2) >= viewHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
