/*
 * Hosts the trim frame and gives it a video, either from the launching intent's data or from a
 * content picker opened on first creation. Each load sets the maximum selection before the path.
 * The save button hands control to the frame's processTrim, and destroying the activity releases
 * the frame's player.
 */
package com.lorraria.fastmotionvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorraria.fastmotionvideo.R;
import com.lorraria.fastmotionvideo.VideoTrim.VideoTrimFrame;

/**
 * The launcher: trims the video that it is opened with, or one that the user picks.
 */
public class MainActivity extends Activity {

    /** Longest range, in seconds, that the frame selects when a video loads. */
    public static final int MAX_DURATION_SECONDS = 30;

    /**
     * Tags the picker request, so onActivityResult ignores the results of other requests.
     */
    static final int REQUEST_PICK_VIDEO = 1;

    private VideoTrimFrame videoTrimFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        videoTrimFrame = findViewById(R.id.videoTrimFrame);
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoTrimFrame.processTrim();
            }
        });

        Uri video = getIntent().getData();
        if (video != null) {
            loadVideo(video);
        } else if (savedInstanceState == null) {
            // Only on first creation, so recreating the activity does not open the picker again.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            startActivityForResult(pick, REQUEST_PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEO) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            loadVideo(data.getData());
        } else {
            // A cancelled or empty pick closes the screen, since there is no video to trim.
            finish();
        }
    }

    private void loadVideo(Uri video) {
        // Set first, so the maximum already holds when setVideoPath is called.
        videoTrimFrame.setMaxDuration(MAX_DURATION_SECONDS);
        videoTrimFrame.setVideoPath(video.toString());
    }

    @Override
    protected void onDestroy() {
        // Frees the frame's player when the activity goes away.
        videoTrimFrame.releasePlayer();
        super.onDestroy();
    }
}
