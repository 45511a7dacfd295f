/*
 * Shared Robolectric base. It runs MainActivity through its whole lifecycle, feeds frames through
 * ICamera's static entry points, steps the paused main looper, builds two-colour JPEG frames and
 * compares colours with a tolerance. Background work is awaited by polling while the looper keeps
 * running.
 */
package com.sydelio.camera;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.sydelio.camera.model.ICamera;
import com.sydelio.camera.presenter.YVOPresenter;
import com.sydelio.camera.view.vc.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps: the main screen as the app starts it, camera frames as the camera's library sends
 * them, and the presenter singleton made afresh by each test's YVOApp.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
    protected ActivityController<MainActivity> controller;

    @After
    public void newPresenterForNextApp() {
        // Static fields outlive each test's application, so without this the next test would reuse
        // a presenter holding the old state.
        ReflectionHelpers.setStaticField(YVOPresenter.class, "mInstance", null);
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller.get();
    }

    /**
     * Reports state 1 and delivers one red and blue frame with info 0, so tests start with a frame
     * already shown.
     */
    protected MainActivity startConnected() {
        MainActivity activity = startMain();
        ICamera.OnWiFiStateChange(1);
        sendFrame(0, frame(Color.RED, Color.BLUE));
        return activity;
    }

    /** A 320x240 JPEG frame, left half and right half in two colours. */
    protected static byte[] frame(int left, int right) {
        return frame(320, 240, left, right);
    }

    /**
     * Fills the whole bitmap with the right colour, then clips to the left half and paints the
     * left colour. For 320 px, columns 0–159 take the left colour. At JPEG quality 95 the colours
     * come back close but not exact.
     */
    protected static byte[] frame(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    protected static void sendFrame(int info, byte[] jpeg) {
        // Goes through the same static entry the camera library calls, passing the full array
        // length. idle(0) then runs whatever the frame posted to the main thread.
        ICamera.OnImageRecv(info, jpeg, jpeg.length);
        idle(0);
    }

    protected static void idle(long millis) {
        // On the paused looper, idleFor advances the clock and runs the tasks due within that
        // time. idle(0) runs only those already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a background thread's work, letting the main looper run meanwhile. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes up to 100 tries 50 ms apart, about 5 s in all. On timeout it returns quietly, so
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    protected static boolean isColour(int pixel, int colour) {
        // Each channel must be within 59 of the target, which absorbs JPEG error.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 60 && Math.abs(Color.green(pixel) - Color.green(colour)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 60;
    }

    protected static int pixel(View view, int x, int y) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
