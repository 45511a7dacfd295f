/*
 * Follows the album into the photo viewer and, from its video page, into playback. A file tapped
 * in the album yields an intent, which is fed to a freshly built PhotoPlayer. A video page's click
 * intent is likewise fed to VideoViewPlay. The album, its named files and the tap helper come from
 * AlbumTestBase. Rotation is read two ways: turnAfter samples the pager's running animation, and
 * ConfigUtils holds the rotation remembered across viewer launches.
 */
package com.sydelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.VideoView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sydelio.camera.common.utils.ConfigUtils;
import com.sydelio.camera.view.vc.PhotoPlayer;
import com.sydelio.camera.view.vc.VideoViewPlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/**
 * Jobs 14 and 15: the viewer as the album opens it, and video playback as the viewer opens it.
 */
public class ViewerTest extends AlbumTestBase {

    private Intent tapInAlbum(String name) {
        tap(name);
        // Returns the intent the album started for the tapped file.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PhotoPlayer openViewer(Intent intent) {
        PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class, intent).setup().get();
        // idle(100) lets the pager lay out its pages before callers read them.
        idle(100);
        return player;
    }

    private static float turnAfter(View view, long millis) {
        Animation animation = view.getAnimation();
        // Fixing the start time at 0 and asking for the state at millis gives the turn at that
        // moment, with no looper running.
        animation.setStartTime(0);
        Transformation turn = new Transformation();
        animation.getTransformation(millis, turn);
        float[] values = new float[9];
        turn.getMatrix().getValues(values);
        // For a rotation matrix values[0] is cos and values[3] is sin, so atan2 yields the angle.
        // At 180 degrees cos is -1 and sin is about 0, giving 180, or -180 when sin is slightly
        // negative.
        return (float) Math.toDegrees(Math.atan2(values[3], values[0]));
    }

    @Test
    public void viewerOpensOnTheTappedFileAndPages() throws Exception {
        makeAlbum();
        openAlbum();
        Intent intent = tapInAlbum(VIDEO);
        assertEquals(PhotoPlayer.class.getName(), intent.getComponent().getClassName());
        ViewPager pager = openViewer(intent).findViewById(R.id.imgViewPager);
        // Tapping VIDEO opens the viewer on page 1, with three pages present.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void videoPageShowsItsCoverAndPlaysTheVideo() throws Exception {
        File[] files = makeAlbum();
        openAlbum();
        PhotoPlayer player = openViewer(tapInAlbum(OLD_PHOTO));
        ViewPager pager = player.findViewById(R.id.imgViewPager);
        ViewGroup videoPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // A page with two children is the video page, its picture plus an overlay icon; the
            // last match is kept.
            if (page.getChildCount() == 2) {
                videoPage = page;
            }
        }
        // The overlay on the video page is the alarm_pause_btn image.
        assertEquals(R.mipmap.alarm_pause_btn, shadowOf(((ImageView) videoPage.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Clicking the page's picture starts the playback activity.
        videoPage.getChildAt(0).performClick();
        Intent play = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoViewPlay.class.getName(), play.getComponent().getClassName());

        VideoViewPlay playback = Robolectric.buildActivity(VideoViewPlay.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) playback.findViewById(R.id.videoView));
        // Playback receives the full path of the second file makeAlbum returned.
        assertEquals(files[1].getAbsolutePath(), video.getVideoPath());
        // The video is started as soon as the activity is set up.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        playback.findViewById(R.id.btnReturnVideo).performClick();
        assertTrue(playback.isFinishing());
    }

    @Test
    public void rotateTurnsThePicturesAndIsRemembered() throws Exception {
        makeAlbum();
        openAlbum();
        Intent intent = tapInAlbum(NEW_PHOTO);
        PhotoPlayer player = openViewer(intent);
        View pager = player.findViewById(R.id.imgViewPager);
        assertEquals(0f, pager.getRotation(), 0.01f);
        player.findViewById(R.id.btnRotatePhoto).performClick();
        // After 500 ms the animation has turned the pager by 180 degrees, and 1 is stored as the
        // rotation.
        assertEquals(180f, turnAfter(pager, 500), 0.01f);
        assertEquals(1, ConfigUtils.getPlayBackRotateCfg(player));

        // Opening again with the same intent starts the pager at the stored 180 degrees.
        player = openViewer(intent);
        pager = player.findViewById(R.id.imgViewPager);
        assertEquals(180f, pager.getRotation(), 0.01f);
        player.findViewById(R.id.btnRotatePhoto).performClick();
        // The animation now turns back by 180 from the stored 180, so the two add up to 0 and the
        // stored value returns to 0.
        assertEquals(0f, pager.getRotation() + turnAfter(pager, 500), 0.01f);
        assertEquals(0, ConfigUtils.getPlayBackRotateCfg(player));
    }
}
