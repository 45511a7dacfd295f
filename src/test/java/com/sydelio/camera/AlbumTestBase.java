/*
 * Builds the shared album on external storage and opens the album screen. makeAlbum writes files
 * into PathUtils' Media and shotDir folders and sets each file's modified time from the date in
 * its name. openAlbum starts PhotoListActivity and reads its grid and its mAdapter field by
 * reflection. cell and tap find grid items through the thumbnail view tagged with a file name.
 */
package com.sydelio.camera;

import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.GridView;

import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.presenter.adapter.FilesAdapter;
import com.sydelio.camera.view.vc.PhotoListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An album of two photos and a video with its cover, taken on two days, and the album screen.
 */
public abstract class AlbumTestBase extends CameraTestBase {
    /**
     * Names follow PathUtils' yyyyMMdd_HHmmss_SSS pattern, so descending name order is NEW_PHOTO,
     * VIDEO, OLD_PHOTO: two items on 2026-12-16 and one on 2026-12-15.
     */
    static final String NEW_PHOTO = "20261216_100000_000.jpg";
    static final String VIDEO = "20261216_090000_000.mp4";
    static final String OLD_PHOTO = "20261215_100000_000.jpg";

    protected PhotoListActivity activity;
    protected GridView grid;
    protected FilesAdapter adapter;
    protected ActivityController<PhotoListActivity> albumController;

    /** Two photos and a video with its cover, taken on two days. */
    protected static File[] makeAlbum() throws Exception {
        PathUtils path = new PathUtils();
        File media = path.getPhotoFile();
        File shots = new File(path.vrFile, "shotDir");
        media.mkdirs();
        shots.mkdirs();
        // The cover carries the video's name with .jpg. It is written green first, so the loop's
        // exists check skips it and it doesn't become red.
        File cover = new File(shots, VIDEO.replace(".mp4", ".jpg"));
        Files.write(cover.toPath(), frame(Color.GREEN, Color.GREEN));
        File[] files = {new File(media, NEW_PHOTO), new File(media, VIDEO), new File(media, OLD_PHOTO), cover};
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        for (File file : files) {
            if (!file.exists()) {
                // The video is 64 zero bytes rather than playable data, and the photos are red
                // JPEGs.
                Files.write(file.toPath(), file.getName().endsWith(".mp4") ? new byte[64] : frame(Color.RED, Color.RED));
            }
            // The first 15 characters, for example "20261216_090000", are parsed in the default
            // time zone, dropping the milliseconds part.
            file.setLastModified(format.parse(file.getName().substring(0, 15)).getTime());
        }
        // The shadow retriever answers 125000 ms as the duration for this path; the file itself is
        // never decoded.
        ShadowMediaMetadataRetriever.addMetadata(files[1].getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        return files;
    }

    protected void openAlbum() {
        // setup runs the activity through create, start and resume. idle(100) then lets its posted
        // loading and layout run.
        albumController = Robolectric.buildActivity(PhotoListActivity.class).setup();
        activity = albumController.get();
        grid = activity.findViewById(R.id.asset_grid);
        adapter = ReflectionHelpers.getField(activity, "mAdapter");
        idle(100);
    }

    /** The grid's wrapper of the item that shows the named file. */
    protected View cell(String name) {
        // The tagged view is the thumbnail. Its grandparent is the grid child that
        // getPositionForView and performItemClick expect.
        return (View) grid.findViewWithTag(name).getParent().getParent();
    }

    protected void tap(String name) {
        View cell = cell(name);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

}
