/*
 * Finds the newest file in the shared recording folder by sorting the folder by modification time.
 * It then hands that file's Uri to the VideoView. Playback waits for the prepared callback, which
 * turns looping on and starts the video once the player is ready.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Plays the newest recording in LF_VideoBackgroundActivity.myDirectory, looping. "My work" opens
 * LF_View_Image; back returns to the video background screen below.
 */
public class LF_SaveVideoActivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_save_video);
        videoView = (VideoView) findViewById(R.id.videoView);

        // listFiles() gives null when the folder is missing or can't be read, and the length check
        // also skips an empty folder. In either case no Uri is set and nothing plays.
        File[] files = LF_VideoBackgroundActivity.myDirectory.listFiles();
        if (files != null && files.length > 0) {
            // LASTMODIFIED_REVERSE puts the latest time first, so files[0] is the newest. For
            // example, files modified at times 100, 300 and 200 sort as 300, 200, 100.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            videoView.setVideoURI(Uri.fromFile(files[0]));
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });

        findViewById(R.id.img_my_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LF_SaveVideoActivity.this, LF_View_Image.class));
            }
        });
        findViewById(R.id.img_back_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
