/*
 * Checks the main activity's slider menu and the album actions it offers. The size row sums the
 * bytes of the photo folder and of shotDir, and the other rows open the album and a version
 * dialog. The disconnect icon forgets the app's saved network only after confirm. The clear item,
 * at position 5, deletes every album file and its media-store row unless a recording is running.
 * Files are written before the activity starts; idle(400) lets the menu's open and close
 * animations finish before views are read.
 */
package com.sydelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.view.review.SliderViews;
import com.sydelio.camera.view.vc.MainActivity;
import com.sydelio.camera.view.vc.PhotoListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4, 10 and 11: forgetting the network, the slider menu and clearing the album.
 */
public class SliderTest extends CameraTestBase {

    private static File write(File dir, String name, int size) throws Exception {
        // The folders may not exist in a fresh run. The file holds size zero bytes, so its length
        // is exactly size.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView menu = activity.findViewById(R.id.lSliderMenu);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers
        // open the menu and idle first.
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sliderOpensWithTheAlbumSizeAndCloses() throws Exception {
        PathUtils path = new PathUtils();
        // 3000 bytes in the photo folder plus 2000 in shotDir: the size row must show 5000 bytes.
        write(path.getPhotoFile(), "a.jpg", 3000);
        write(new File(path.vrFile, "shotDir"), "b.jpg", 2000);
        MainActivity activity = startMain();
        SliderViews slider = activity.findViewById(R.id.ly_slier);

        activity.findViewById(R.id.btnSliderMenu).performClick();
        idle(400);
        assertTrue(slider.getSliderOc());
        assertEquals(View.VISIBLE, slider.getVisibility());
        TextView size = row(activity, 1).findViewById(R.id.tvSliderSize);
        // Formatting with Formatter keeps the expected text in the same units the device locale
        // uses.
        assertEquals(Formatter.formatFileSize(activity, 5000), size.getText().toString());

        // Tapping the background view closes the menu.
        activity.findViewById(R.id.imgSliderBg).performClick();
        idle(400);
        assertFalse(slider.getSliderOc());
        assertEquals(View.INVISIBLE, slider.getVisibility());

        activity.findViewById(R.id.btnSliderMenu).performClick();
        idle(400);
        // With the menu open, back closes only the menu and the activity keeps running, unlike
        // back with no menu open.
        activity.onBackPressed();
        idle(400);
        assertFalse(slider.getSliderOc());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rowsOpenTheAlbumAndShowTheVersion() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.btnSliderMenu).performClick();
        idle(400);
        row(activity, 0).performClick();
        // Row 0 starts the album activity.
        assertEquals(PhotoListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first click's looper work runs before the next row is clicked.
        idle(100);
        row(activity, 1).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 opens an alert whose message is the version string.
        assertEquals("V1.1", shadowOf(info).getMessage().toString());
    }

    @Test
    public void forgetNetworkRemovesItOnConfirmOnly() {
        MainActivity activity = startMain();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"EarCam\"";
        // Adding the same config twice gives two networks, ids 0 and 1 in the shadow manager. The
        // app holds the second id, so removing the right one leaves id 0.
        wifi.addNetwork(config);
        activity.getApp().networkID = wifi.addNetwork(config);

        activity.findViewById(R.id.imgDiscIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves both networks in place.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, wifi.getConfiguredNetworks().size());

        activity.findViewById(R.id.imgDiscIcon).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Confirm removes only the app's network and saves the configuration.
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals(0, wifi.getConfiguredNetworks().get(0).networkId);
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
    }

    @Test
    public void clearDeletesEveryFileAndItsRow() throws Exception {
        PathUtils path = new PathUtils();
        File photo = write(path.getPhotoFile(), "a.jpg", 10);
        File video = write(path.getPhotoFile(), "b.mp4", 10);
        File cover = write(new File(path.vrFile, "shotDir"), "b.jpg", 10);
        MainActivity activity = startMain();
        // Position 5 is the clear item; calling the handler directly skips opening the menu.
        activity.OnItemClick(5);
        View spinner = activity.findViewById(R.id.dlgProcess);
        // A spinner shows while clearing runs and is hidden once it finishes within 500 ms of
        // looper time.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idle(500);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertFalse(photo.exists() || video.exists() || cover.exists());
        List<String> deletes = new ArrayList<>();
        for (ShadowContentResolver.Statement statement : shadowOf(activity.getContentResolver()).getStatements()) {
            // The cast expects every recorded statement to be a delete; any other statement would
            // fail the test here.
            ShadowContentResolver.DeleteStatement delete = (ShadowContentResolver.DeleteStatement) statement;
            deletes.add(delete.getUri() + " " + delete.getWhere() + " " + delete.getSelectionArgs()[0]);
        }
        // Rows are deleted by display name under the URI of their kind: both .jpg files, the cover
        // b.jpg included, under images and the .mp4 under video.
        assertTrue(deletes.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _display_name=? a.jpg"));
        assertTrue(deletes.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _display_name=? b.jpg"));
        assertTrue(deletes.contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " _display_name=? b.mp4"));
    }

    @Test
    public void clearIsRefusedWhileRecording() throws Exception {
        File photo = write(new PathUtils().getPhotoFile(), "a.jpg", 10);
        MainActivity activity = startConnected();
        // startConnected is needed so the record click really starts recording.
        activity.findViewById(R.id.imgRecord).performClick();
        activity.OnItemClick(5);
        idle(600);
        assertEquals("Stop the recording first", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
        // The second click stops the recording so it does not outlive the test.
        activity.findViewById(R.id.imgRecord).performClick();
    }
}
