/*
 * Drives the main screen's photo and video capture from click to saved file. Each test starts the
 * activity, clicks the snap or record buttons and feeds frames with sendFrame. It then checks the
 * files under PathUtils' vrFile, the media-store rows the app inserts and the on-screen notices. A
 * file and its row can appear after the click returns, so tests poll with waitFor until both exist
 * before asserting. framesTaken reads the presenter's recorder queue by reflection, so each frame
 * is consumed before the next one is sent or the recording is stopped.
 */
package com.sydelio.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.model.ICamera;
import com.sydelio.camera.model.Recoder;
import com.sydelio.camera.presenter.YVOPresenter;
import com.sydelio.camera.view.vc.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;

/**
 * Jobs 7 and 8: photos and videos of the camera's frames.
 */
public class CaptureTest extends CameraTestBase {

    /**
     * listFiles returns null when the folder does not exist yet, as before the first capture. The
     * empty array lets callers compare lengths without a null check.
     */
    private static File[] media(String folder) {
        File[] files = new File(new PathUtils().vrFile, folder).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Robolectric's shadow resolver records inserts in call order, so index 0 is the row of the
     * first saved file.
     */
    private static List<ShadowContentResolver.InsertStatement> inserts(MainActivity activity) {
        return shadowOf(activity.getContentResolver()).getInsertStatements();
    }

    /** The media-store rows of a file, found by its name as the app deletes them. */
    static int rows(MainActivity activity, Uri uri, File file) {
        // try-with-resources closes the cursor on every path. The count is 0 when no row carries
        // that display name.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, "_display_name=?", new String[]{file.getName()}, null)) {
            return cursor.getCount();
        }
    }

    /** The recorder's writer has taken every queued frame; stopping joins it, so they reach the file. */
    private static boolean framesTaken() {
        // mInstance is the presenter's static instance and mRecord its recorder. These private
        // fields are read by name, so renaming either breaks this check at run time, not at
        // compile time.
        Recoder recoder = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(YVOPresenter.class, "mInstance"), "mRecord");
        // An empty mList means the writer has drained the queue. waitFor polls this after each
        // frame, so frames never pile up.
        return ((Queue<?>) ReflectionHelpers.getField(recoder, "mList")).isEmpty();
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        // ISO-8859-1 maps each byte 0..255 to exactly one char, so a substring match on the
        // decoded strings is an exact byte-sequence match. For example, 0xFF becomes U+00FF
        // instead of the replacement char that UTF-8 decoding would give.
        String latin = new String(haystack, StandardCharsets.ISO_8859_1);
        return latin.contains(new String(needle, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void snapSavesTheNextFrameOnce() throws Exception {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.imgSnap).performClick();
        // The shutter sound plays on the click itself, before any frame has arrived.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        sendFrame(0, frame(Color.GREEN, Color.GREEN));
        // A second frame follows, so the expected count of exactly one photo shows the snap takes
        // only the next frame.
        sendFrame(0, frame(Color.GREEN, Color.GREEN));
        // Both the file and its media-store row must exist, since the row can land after the file
        // is written.
        waitFor(() -> media("Media").length == 1 && rows(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media("Media")[0]) == 1);

        File[] photos = media("Media");
        assertEquals(1, photos.length);
        byte[] jpeg = Files.readAllBytes(photos[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the frame was encoded as JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        ShadowContentResolver.InsertStatement insert = inserts(activity).get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(1, rows(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos[0]));

        View notice = activity.findViewById(R.id.lySnapNotice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Photo saved to the album", ((TextView) activity.findViewById(R.id.tvRecordSnapNotice)).getText().toString());
        // The saved notice hides itself within 1500 ms of looper time.
        idle(1500);
        assertEquals(View.INVISIBLE, notice.getVisibility());

        // The landscape snap button also takes a photo. Waiting for a second insert shows it adds
        // a new file and does not replace the first.
        activity.findViewById(R.id.imgSnap_lan).performClick();
        sendFrame(0, frame(Color.GREEN, Color.GREEN));
        waitFor(() -> inserts(activity).size() == 2);
        assertEquals(2, media("Media").length);
    }

    @Test
    public void snapAndRecordNeedTheCamera() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.imgSnap).performClick();
        // Without a camera connection the snap is refused with a toast and nothing is saved.
        assertEquals("Please join the camera's Wi-Fi first", ShadowToast.getTextOfLatestToast());
        // With no camera, the record click must not start a recorder. The frame sent after it
        // writes nothing, and the recording indicator stays hidden.
        activity.findViewById(R.id.imgRecord).performClick();
        sendFrame(0, frame(Color.GREEN, Color.GREEN));
        assertEquals(0, media("Media").length);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyRec).getVisibility());
    }

    @Test
    public void recordWritesTheFramesIntoAnMp4WithACover() throws Exception {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.imgRecord).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyRec).getVisibility());
        // The three frames have different colour pairs, so each one's bytes can be found in the
        // MP4 separately.
        byte[][] frames = {frame(Color.RED, Color.GREEN), frame(Color.GREEN, Color.BLUE), frame(Color.BLUE, Color.RED)};
        for (byte[] frame : frames) {
            sendFrame(0, frame);
            waitFor(CaptureTest::framesTaken);
        }
        // One second of looper time moves the recording clock to 00:01.
        idle(1000);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.tvRecordTime)).getText().toString());
        // The cover JPEG is written into shotDir during the recording. A length above zero means
        // it has content, not just that it was created.
        waitFor(() -> media("shotDir").length == 1 && media("shotDir")[0].length() > 0);

        // The landscape record button stops the recording that the portrait button started.
        activity.findViewById(R.id.imgRecord_lan).performClick();
        File[] videos = media("Media");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        byte[] mp4 = Files.readAllBytes(videos[0].toPath());
        // Bytes 4 to 7 of an MP4 hold the type of its first box, which must be ftyp.
        assertEquals("ftyp", new String(mp4, 4, 4, StandardCharsets.US_ASCII));
        for (byte[] frame : frames) {
            // Every frame's bytes appear verbatim in the file, so frames are stored as sent.
            assertTrue(contains(mp4, frame));
        }
        // The cover shares the video's base name; for example, X.mp4 pairs with X.jpg in shotDir.
        assertEquals(videos[0].getName().replace(".mp4", ".jpg"), media("shotDir")[0].getName());
        assertEquals(1, rows(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos[0]));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyRec).getVisibility());
        assertEquals("Video saved to the album", ((TextView) activity.findViewById(R.id.tvRecordSnapNotice)).getText().toString());
    }

    @Test
    public void lostCameraStopsTheRecordingAndKeepsTheFile() throws Exception {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.imgRecord).performClick();
        byte[] frame = frame(Color.RED, Color.BLUE);
        sendFrame(0, frame);
        waitFor(CaptureTest::framesTaken);
        // 0 reports the camera's Wi-Fi as lost; idle(0) runs whatever that posted to the main
        // looper.
        ICamera.OnWiFiStateChange(0);
        idle(0);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyRec).getVisibility());
        File[] videos = media("Media");
        assertEquals(1, videos.length);
        // The frame taken before the loss is still in the kept file, and the video still got its
        // media-store row.
        assertTrue(contains(Files.readAllBytes(videos[0].toPath()), frame));
        assertEquals(1, rows(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos[0]));
    }
}
