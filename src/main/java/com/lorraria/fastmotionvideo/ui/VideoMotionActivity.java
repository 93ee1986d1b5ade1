/*
 * Acts both as a TrimListener and as the activity that this listener starts. onTrim launches it
 * with the video path as intent data, and onCreate then copies the range on the main thread and
 * shows either the output file's path or the exception's message. makeMotionVideo finds the first
 * video track and seeks to the sync sample at or before the range start. It then writes samples
 * until one passes the end, rebasing their times to the first written sample and dividing them by
 * the speed. Only that one track is copied.
 */
package com.lorraria.fastmotionvideo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.TrimListener;
import com.TrimSettings;
import com.lorraria.fastmotionvideo.VideoTrim.VideoTrimFrame;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Makes the motion video: the range in TrimSettings of the source's video track, copied without
 * re-encoding, its times divided by VideoTrimFrame.playbackSpeed.
 */
public class VideoMotionActivity extends Activity implements TrimListener {

    /**
     * Read buffer size used when the track format gives no KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 1024 * 1024;

    @Override
    public void onTrim(Context context, String videoPath) {
        // Starts through the given context, because the instance this is called on is not itself
        // running.
        context.startActivity(new Intent(context, VideoMotionActivity.class).setData(Uri.parse(videoPath)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView resultText = new TextView(this);
        setContentView(resultText);
        // The copy runs here, synchronously, before onCreate returns.
        try {
            resultText.setText(makeMotionVideo(getIntent().getData()).getPath());
        } catch (IOException | RuntimeException e) {
            resultText.setText(e.getMessage());
        }
    }

    private File makeMotionVideo(Uri source) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(this, source, null);
            int track = -1;
            // Stops at the first track whose MIME type starts with video/; the other tracks are
            // never selected or read.
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) track = i;
            }
            if (track < 0) throw new IOException("No video track in " + source);
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);

            // Named by the current time in ms, so each run writes a new file in the app's private
            // files directory.
            File output = new File(getFilesDir(), "motion_" + System.currentTimeMillis() + ".mp4");
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Reuses the source format as it is, so samples pass through without decoding.
            int outputTrack = muxer.addTrack(format);
            muxer.start();

            // Example: startSeconds 15 and lengthMillis 30000 give a range from 15,000,000 to
            // 45,000,000 µs.
            long startUs = (long) (TrimSettings.startSeconds * 1000000L);
            long endUs = startUs + TrimSettings.lengthMillis * 1000L;
            // Starts on a key frame at or before the start so that the first sample can decode;
            // the output may therefore begin slightly before the chosen start.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_SAMPLE_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // A negative size means no samples remain, and a sample past endUs ends the copy;
                // a sample exactly at endUs is still written.
                if (size < 0 || timeUs > endUs) break;
                // The first written sample's time becomes 0 in the output.
                if (firstUs < 0) firstUs = timeUs;
                // The sync flag of MediaExtractor has the same value as MediaCodec's key frame flag.
                info.set(0, size, (long) ((timeUs - firstUs) / VideoTrimFrame.playbackSpeed), extractor.getSampleFlags());
                muxer.writeSampleData(outputTrack, buffer, info);
                extractor.advance();
            }
            // Finishes the file; when an exception escapes this is skipped, and the finally block
            // still releases both objects.
            muxer.stop();
            return output;
        } finally {
            // The muxer stays null if setup failed before it was created, so only a muxer that
            // exists is released.
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    /**
     * The trim frame calls this on the instance that it made with new, which was never started:
     * only a started activity calls through to Activity.onStop().
     */
    @Override
    public void onStop() {
        if (getApplication() != null) {
            super.onStop();
        }
    }
}
