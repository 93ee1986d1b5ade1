/*
 * Gives Robolectric's retriever one distinct colour for each second of a 60 s video, leaving
 * second 20 without a frame. It then renders the timeline into a bitmap and samples the centre of
 * each slot, which has to show its second's colour, or the background where there is no frame.
 */
package com.lorraria.fastmotionvideo.VideoTrim;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.lorraria.fastmotionvideo.LoadedScreen;
import com.lorraria.fastmotionvideo.R;
import com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim.TimeLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {

    private static int colourAt(int second) {
        // Second s maps to red 4s, green 255 - 4s and blue 128; for seconds 0 to 59 red stays
        // within 0 to 236, so every colour is valid and distinct.
        return Color.rgb(second * 4, 255 - second * 4, 128);
    }

    @Test
    public void theTimelineDrawsFramesFromTheStartToTheEndOfTheLoadedVideo() {
        Uri video = LoadedScreen.declareVideo("content://videos/timeline.mp4", 60000);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video);
        // A frame of its own colour at every whole second but the 20th.
        for (int second = 0; second < 60; second++) {
            if (second == 20) continue;
            Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colourAt(second));
            // Frames are keyed by time in µs, the unit in which TimeLineView requests them.
            ShadowMediaMetadataRetriever.addFrame(source, second * 1000000L, frame);
        }
        TimeLineView timeLine = LoadedScreen.start(video).load().activity.findViewById(R.id.timeLineView);

        Bitmap shown = Bitmap.createBitmap(timeLine.getWidth(), timeLine.getHeight(), Bitmap.Config.ARGB_8888);
        timeLine.draw(new Canvas(shown));

        int size = timeLine.getHeight();
        int count = timeLine.getWidth() / size;
        // The layout is expected to fit six square slots.
        assertEquals(6, count);
        for (int i = 0; i < count; i++) {
            // Uses the same spacing as TimeLineView: slot i of 6 is second 10i, so slot 2 falls on
            // the missing second 20.
            int second = 60 * i / count;
            int expected = second == 20 ? timelineBackground() : colourAt(second);
            // Samples the centre of each slot, away from its edges.
            assertEquals("frame " + i, expected, shown.getPixel(i * size + size / 2, size / 2));
        }
    }

    private static int timelineBackground() {
        return RuntimeEnvironment.getApplication().getColor(R.color.timeline_background);
    }
}
