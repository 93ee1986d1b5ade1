/*
 * Samples frames from a video into square bitmaps, sized to the view's height, and draws them side
 * by side. setVideo decodes everything synchronously and needs the view laid out, because with a
 * height of 0 it only clears the strip. onDraw places frame i at x = i * height and leaves a gap
 * wherever a frame could not be read.
 */
package com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A strip of the video's frames from its start to its end, as many square frames as fit the
 * view's width at its height.
 */
public class TimeLineView extends View {

    private final List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        frames.clear();
        int size = getHeight();
        if (size > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getContext(), uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration gives 0, so every frame is then requested at time 0.
                long durationMs = duration == null ? 0 : Long.parseLong(duration);
                // Counts whole frames only. Example: a view 600 px wide and 100 px high gets 6
                // frames, and any leftover width stays empty.
                int count = getWidth() / size;
                for (int i = 0; i < count; i++) {
                    // Evenly spaced from the start. Example: 60000 ms in 6 frames → 0, 10000, ... ms.
                    long timeUs = durationMs * i / count * 1000L;
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // A null frame keeps its slot, so the later frames stay at their place in
                    // time; onDraw skips it and shows the background there.
                    frames.add(frame == null ? null : Bitmap.createScaledBitmap(frame, size, size, true));
                }
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // Nothing is left to free.
                }
            }
        }
        // Redraws even when nothing was loaded, so a cleared strip shows as cleared.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = frames.get(i);
            if (frame != null) {
                canvas.drawBitmap(frame, i * getHeight(), 0, null);
            }
        }
    }
}
