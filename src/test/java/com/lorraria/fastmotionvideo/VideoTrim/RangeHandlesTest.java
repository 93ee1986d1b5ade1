/*
 * Drags the range bar's thumbs with real touch events and checks the values, labels and player
 * that follow. x repeats RangeSeekBarView's value-to-position mapping so that a drag can aim at a
 * percentage. The tests cover a normal drag, a drag made before loading, the minimum duration and
 * the edge limits of cutout mode.
 */
package com.lorraria.fastmotionvideo.VideoTrim;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.lorraria.fastmotionvideo.LoadedScreen;
import com.lorraria.fastmotionvideo.R;
import com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim.RangeSeekBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeHandlesTest {

    /** The x of a value on the bar: the strip lies one thumb width in from each side. */
    static float x(RangeSeekBarView bar, float percent) {
        int width = bar.thumbs.get(0).width;
        // Example: a 400 px bar with 32 px thumbs puts 25 % at 32 + 25 * 336 / 100 = 116 px.
        return width + percent * (bar.getWidth() - 2 * width) / 100f;
    }

    @Test
    public void draggingTheStartHandleMovesTheStartTimeAndThePlayer() {
        LoadedScreen screen = LoadedScreen.open("content://videos/drag.mp4", 60000);
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        // From 25 % to 12.5 % of 60 s is 7.5 s, so the start label, the player's position and the
        // top bar's progress of 125 thousandths all follow.
        LoadedScreen.drag(bar, x(bar, 25), x(bar, 12.5f));

        assertEquals(12.5f, bar.thumbs.get(0).value, 0.01f);
        assertEquals("00:07.50", screen.text(R.id.textTimeTrimStart));
        assertEquals("00:45.00", screen.text(R.id.textTimeTrimEnd));
        assertEquals(7500, screen.frame.mediaPlayer.getCurrentPosition());
        assertEquals(125, ((SeekBar) screen.activity.findViewById(R.id.trimHandlerTop)).getProgress());

        // Once the surface is gone there is no player, and the handle still moves.
        screen.frame.onSurfaceTextureDestroyed(null);
        // Back at 25 % the start is 15 s, and it is shown even without a player.
        LoadedScreen.drag(bar, x(bar, 12.5f), x(bar, 25));
        assertEquals("00:15.00", screen.text(R.id.textTimeTrimStart));
    }

    @Test
    public void aHandleDraggedWhileTheVideoLoadsLeavesTheLoadedRange() {
        LoadedScreen screen = LoadedScreen.start(LoadedScreen.declareVideo("content://videos/early.mp4", 60000));
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        // This drag happens before loading runs; loading then sets the range anew, so the start
        // shows 15 s and not 30 s.
        LoadedScreen.drag(bar, x(bar, 0), x(bar, 50));

        screen.load();
        assertEquals("00:15.00", screen.text(R.id.textTimeTrimStart));
    }

    @Test
    public void theStartHandleIsHeldTheMinDurationBeforeTheEnd() {
        LoadedScreen screen = LoadedScreen.start(LoadedScreen.declareVideo("content://videos/min.mp4", 60000));
        // Set before loading, so it applies to the loaded range.
        screen.frame.setMinDuration(20000);
        screen.load();
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        // Aims the start at 50 %, past the 41 % that the minimum allows.
        LoadedScreen.drag(bar, x(bar, 25), x(bar, 50));

        // (45000 - 20000) ms of 60000 ms, in whole percent.
        assertEquals(41f, bar.thumbs.get(0).value, 0f);
    }

    @Test
    public void inCutoutModeTheHandlesStayHalfASecondFromTheEdges() {
        LoadedScreen screen = LoadedScreen.start(LoadedScreen.declareVideo("content://videos/edges.mp4", 10000));
        screen.frame.setCutoutMode(true);
        screen.load();
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        // Each thumb is dragged to its edge; 0.5 s of 10 s is 5 %, so the thumbs stop at 5 % and
        // 95 %.
        LoadedScreen.drag(bar, x(bar, 25), x(bar, 0));
        LoadedScreen.drag(bar, x(bar, 75), x(bar, 100));

        assertEquals(5f, bar.thumbs.get(0).value, 0f);
        assertEquals(95f, bar.thumbs.get(1).value, 0f);
    }
}
