package com.sydelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.presenter.adapter.FilesAdapter;
import com.sydelio.camera.view.dialog.AlartDialog;
import com.sydelio.camera.view.vc.PhotoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Jobs 12 and 13: the album list, its edit mode and deleting.
 */
public class AlbumTest extends CameraTestBase {
    static final String NEW_PHOTO = "20261216_100000_000.jpg";
    static final String VIDEO = "20261216_090000_000.mp4";
    static final String OLD_PHOTO = "20261215_100000_000.jpg";

    protected PhotoListActivity activity;
    protected GridView grid;
    protected FilesAdapter adapter;

    /** Two photos and a video with its cover, taken on two days. */
    protected static File[] makeAlbum() throws Exception {
        PathUtils path = new PathUtils();
        File media = path.getPhotoFile();
        File shots = new File(path.vrFile, "shotDir");
        media.mkdirs();
        shots.mkdirs();
        File cover = new File(shots, VIDEO.replace(".mp4", ".jpg"));
        Files.write(cover.toPath(), frame(Color.GREEN, Color.GREEN));
        File[] files = {new File(media, NEW_PHOTO), new File(media, VIDEO), new File(media, OLD_PHOTO), cover};
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        for (File file : files) {
            if (!file.exists()) {
                Files.write(file.toPath(), file.getName().endsWith(".mp4") ? new byte[64] : frame(Color.RED, Color.RED));
            }
            file.setLastModified(format.parse(file.getName().substring(0, 15)).getTime());
        }
        ShadowMediaMetadataRetriever.addMetadata(files[1].getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        return files;
    }

    protected void openAlbum() {
        activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        grid = activity.findViewById(R.id.asset_grid);
        adapter = ReflectionHelpers.getField(activity, "mAdapter");
        idle(100);
    }

    /** The grid's wrapper of the item that shows the named file. */
    private View cell(String name) {
        return (View) grid.findViewWithTag(name).getParent().getParent();
    }

    private void tap(String name) {
        View cell = cell(name);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    private int selectIcon(String name) {
        ImageView icon = (ImageView) ((ViewGroup) grid.findViewWithTag(name).getParent()).getChildAt(3);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private String selected() {
        return ((TextView) activity.findViewById(R.id.SelectNum)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstUnderOneHeaderPerDay() throws Exception {
        makeAlbum();
        openAlbum();
        assertEquals(3, adapter.getCount());
        String[] order = {NEW_PHOTO, VIDEO, OLD_PHOTO};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((File) adapter.getItem(i)).getName());
        }
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));
        assertEquals("2026-12-16", ((TextView) adapter.getHeaderView(1, null, grid)).getText().toString());
        assertEquals("2026-12-15", ((TextView) adapter.getHeaderView(2, null, grid)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.NoFilePlist).getVisibility());

        View video = cell(VIDEO);
        assertEquals("02:05", ((TextView) video.findViewById(R.id.video_time)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgplay).getVisibility());
        assertEquals(View.INVISIBLE, cell(NEW_PHOTO).findViewById(R.id.imgplay).getVisibility());
        ImageView thumb = (ImageView) grid.findViewWithTag(VIDEO);
        waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
        Bitmap cover = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertTrue(isColour(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2), Color.GREEN));
    }

    @Test
    public void emptyAlbumShowsTheNoFileText() {
        openAlbum();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoFilePlist).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void editSelectsByTapLongPressAndSelectAll() throws Exception {
        makeAlbum();
        openAlbum();
        activity.findViewById(R.id.btnCancel).performClick();
        idle(100);
        assertEquals("Cancel", ((TextView) activity.findViewById(R.id.btnCancel)).getText().toString());
        tap(VIDEO);
        assertEquals(R.drawable.file_select_down, selectIcon(VIDEO));
        assertEquals("Selected: 1 files", selected());
        tap(VIDEO);
        assertEquals(R.drawable.file_select_up, selectIcon(VIDEO));
        assertEquals("Selected: 0 files", selected());

        View cell = cell(OLD_PHOTO);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
        assertEquals("Selected: 1 files", selected());

        TextView selectAll = activity.findViewById(R.id.btnSelectAll);
        selectAll.performClick();
        assertEquals("Selected: 3 files", selected());
        assertEquals("Deselect all", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("Selected: 0 files", selected());
        assertEquals("Select all", selectAll.getText().toString());
    }

    @Test
    public void deleteRemovesTheChosenFilesAfterConfirming() throws Exception {
        File[] files = makeAlbum();
        openAlbum();
        View delete = activity.findViewById(R.id.btnDelete);
        activity.findViewById(R.id.btnCancel).performClick();
        idle(100);
        delete.performClick();
        assertEquals("Please choose files first", ShadowToast.getTextOfLatestToast());

        tap(VIDEO);
        tap(OLD_PHOTO);
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AlartDialog);
        confirm.findViewById(R.id.tvCancel).performClick();
        assertTrue(files[1].exists());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertFalse(files[1].exists() || files[2].exists() || files[3].exists());
        assertTrue(files[0].exists());
        assertEquals(1, adapter.getCount());
        assertEquals("Selected: 0 files", selected());
    }
}
