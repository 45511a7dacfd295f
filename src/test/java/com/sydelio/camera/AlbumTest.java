/*
 * Robolectric tests of the album screen on the fixture album from the base class. They cover list
 * order and day headers, the video cell's duration, play icon and cover, the empty state, files
 * added while the screen was away, selection in edit mode, and deletion after confirming. Edit
 * mode is entered by clicking btnCancel, whose label then becomes "Cancel", and idle(100) lets the
 * screen settle before tapping.
 */
package com.sydelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.camera.view.dialog.AlartDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jobs 12 and 13: the album list, its edit mode and deleting.
 */
public class AlbumTest extends AlbumTestBase {

    /**
     * The select icon is the fourth child of the cell that holds the tagged thumbnail. The
     * drawable's source resource id tells file_select_down (selected) from file_select_up.
     */
    private int selectIcon(String name) {
        ImageView icon = (ImageView) ((ViewGroup) grid.findViewWithTag(name).getParent()).getChildAt(3);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * For example, "Selected: 1 files".
     */
    private String selected() {
        return ((TextView) activity.findViewById(R.id.SelectNum)).getText().toString();
    }

    /**
     * Only the three Media files are listed, not the cover in shotDir. Sorting by name descending
     * gives 20261216_100000, then 20261216_090000, then 20261215_100000, so the first two share a
     * header.
     */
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
        // The 125000 ms duration from the fixture metadata is 2 min 5 s, shown as "02:05".
        assertEquals("02:05", ((TextView) video.findViewById(R.id.video_time)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgplay).getVisibility());
        assertEquals(View.INVISIBLE, cell(NEW_PHOTO).findViewById(R.id.imgplay).getVisibility());
        ImageView thumb = (ImageView) grid.findViewWithTag(VIDEO);
        // The thumbnail decodes on a background thread, so this polls for it. The cover is green
        // while the photos are red and the video is zero bytes, so a green centre proves the cover
        // from shotDir is shown.
        waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
        Bitmap cover = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertTrue(isColour(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2), Color.GREEN));
    }

    /**
     * Each header must equal the day of its file's last-modified time in the default time zone,
     * not a day read from the file name.
     */
    private void assertEachFileUnderItsDay(int count) {
        assertEquals(count, adapter.getCount());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < count; i++) {
            assertEquals(day.format(new Date(((File) adapter.getItem(i)).lastModified())),
                    ((TextView) adapter.getHeaderView(i, null, grid)).getText().toString());
        }
    }

    /**
     * zz.jpg copies the newer photo but is dated 2026-12-15 10:00:01, one second after the old
     * photo. Its name sorts out of date order, yet it must sit under its own day. Tapping it must
     * delete exactly that file, leaving three correctly headed items.
     */
    @Test
    public void fileNamedOutOfDateOrderStaysUnderItsDayAndIsTheOneDeleted() throws Exception {
        File[] files = makeAlbum();
        File odd = new File(files[0].getParentFile(), "zz.jpg");
        Files.copy(files[0].toPath(), odd.toPath());
        odd.setLastModified(files[2].lastModified() + 1000);
        openAlbum();
        assertEachFileUnderItsDay(4);

        activity.findViewById(R.id.btnCancel).performClick();
        idle(100);
        tap(odd.getName());
        activity.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertFalse(odd.exists());
        assertEachFileUnderItsDay(3);
    }

    /**
     * With no files, the no-file text shows and the edit button is hidden.
     */
    @Test
    public void emptyAlbumShowsTheNoFileText() {
        openAlbum();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoFilePlist).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnCancel).getVisibility());
    }

    /**
     * The album opens empty, is stopped, gets files, and comes back. The list must reload to three
     * items with the newest day first, and the no-file text must hide.
     */
    @Test
    public void albumThatOpenedEmptyListsFilesAddedWhileAway() throws Exception {
        openAlbum();
        albumController.pause().stop();
        makeAlbum();
        albumController.restart().start().resume();
        idle(100);
        assertEquals(3, adapter.getCount());
        assertEquals("2026-12-16", ((TextView) adapter.getHeaderView(0, null, grid)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.NoFilePlist).getVisibility());
    }

    /**
     * A tap toggles one file and a long press selects one. Select all selects all three, then
     * clears all, switching its label each time.
     */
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
        // Called through the grid's listener with the cell's position, as a real long press would
        // deliver it.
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

    /**
     * With nothing chosen, delete only shows a toast. Cancelling the dialog keeps the files.
     * Confirming removes the video, its cover in shotDir (files[3]) and the old photo, keeps the
     * new photo, and resets the count.
     */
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
