/*
 * Plays one video picked from the intent: the path list under m_filelist_videolist at index
 * m_filelist_cur, which defaults to 0. Only the return button is registered for clicks, and a
 * click finishes the screen.
 */
package com.sydelio.camera.view.vc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.sydelio.camera.R;

import java.util.List;

/**
 * Plays the video at m_filelist_cur of m_filelist_videolist.
 */
public class VideoViewPlay extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_video_play);
        findViewById(R.id.btnReturnVideo).setOnClickListener(this);

        // The list extra must be present and the index must be in range; otherwise get throws and
        // the screen cannot start.
        List<String> pathList = getIntent().getStringArrayListExtra("m_filelist_videolist");
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(pathList.get(getIntent().getIntExtra("m_filelist_cur", 0)));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
