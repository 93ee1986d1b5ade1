package com.lorraria.fastmotionvideo.VideoTrim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lorraria.fastmotionvideo.LoadedScreen;
import com.lorraria.fastmotionvideo.R;
import com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim.RangeSeekBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeHandlesTest {

    /** Presses at fromX, moves to toX and lets go, as a finger does. */
    static void drag(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    action == MotionEvent.ACTION_DOWN ? fromX : toX, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The x of a value on the bar: the strip lies one thumb width in from each side. */
    static float x(RangeSeekBarView bar, float percent) {
        int width = bar.thumbs.get(0).width;
        return width + percent * (bar.getWidth() - 2 * width) / 100f;
    }

    @Test
    public void draggingTheStartHandleMovesTheStartTimeAndThePlayer() {
        LoadedScreen screen = LoadedScreen.open("content://videos/drag.mp4", 60000);
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        drag(bar, x(bar, 25), x(bar, 12.5f));

        assertEquals(12.5f, bar.thumbs.get(0).value, 0.01f);
        assertEquals("00:07.50", screen.text(R.id.textTimeTrimStart));
        assertEquals("00:45.00", screen.text(R.id.textTimeTrimEnd));
        assertEquals(7500, screen.frame.mediaPlayer.getCurrentPosition());
        assertEquals(125, ((SeekBar) screen.activity.findViewById(R.id.trimHandlerTop)).getProgress());
    }

    @Test
    public void theStartHandleIsHeldTheMinDurationBeforeTheEnd() {
        LoadedScreen screen = LoadedScreen.start(LoadedScreen.declareVideo("content://videos/min.mp4", 60000));
        screen.frame.setMinDuration(20000);
        screen.load();
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        drag(bar, x(bar, 25), x(bar, 50));

        // (45000 - 20000) ms of 60000 ms, in whole percent.
        assertEquals(41f, bar.thumbs.get(0).value, 0f);
    }

    @Test
    public void inCutoutModeTheHandlesStayHalfASecondFromTheEdges() {
        LoadedScreen screen = LoadedScreen.start(LoadedScreen.declareVideo("content://videos/edges.mp4", 10000));
        screen.frame.setCutoutMode(true);
        screen.load();
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);

        drag(bar, x(bar, 25), x(bar, 0));
        drag(bar, x(bar, 75), x(bar, 100));

        assertEquals(5f, bar.thumbs.get(0).value, 0f);
        assertEquals(95f, bar.thumbs.get(1).value, 0f);
    }
}
