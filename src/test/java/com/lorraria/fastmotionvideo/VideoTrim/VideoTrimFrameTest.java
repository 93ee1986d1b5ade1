/*
 * Exercises VideoTrimFrame through a loaded screen. The tests cover play and pause within the
 * range, the trim head seek bar in normal mode, in cutout mode and on a long video, cutout
 * playback skipping the cut, stop telling the trim listener, the reset of the two static strings
 * and hour formatting. Time passes only through the main looper, so idleFor is what moves playback
 * along.
 */
package com.lorraria.fastmotionvideo.VideoTrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.ConfigHelper;
import com.LibraryInit;
import com.TrimListener;
import com.lorraria.fastmotionvideo.LoadedScreen;
import com.lorraria.fastmotionvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimFrameTest {

    /**
     * Advances the main looper's clock by the given ms and runs the tasks that fall due in that
     * time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static LoadedScreen openInCutoutMode(String uri) {
        LoadedScreen screen = LoadedScreen.start(LoadedScreen.declareVideo(uri, 60000));
        // Cutout mode is set before loading, so the loaded range and controls use it.
        screen.frame.setCutoutMode(true);
        return screen.load();
    }

    /** Drags the trim head from its place to the middle or the end of its track. */
    private static void dragHead(SeekBar head, float toFraction) {
        float left = head.getPaddingLeft();
        float track = head.getWidth() - left - head.getPaddingRight();
        // Maps progress to x along the track inside the padding, x = left + track * progress /
        // max, so the drag starts on the thumb.
        LoadedScreen.drag(head, left + track * head.getProgress() / head.getMax(), left + track * toFraction);
    }

    @Test
    public void playStartsAtTheRangeStartATapPausesAndPlaybackPausesAtTheEnd() {
        LoadedScreen screen = LoadedScreen.open("content://videos/play.mp4", 60000);
        VideoTrimFrame frame = screen.frame;
        View play = screen.activity.findViewById(R.id.icon_video_play);
        // Moved outside the range, so play is expected to restart from the range start.
        frame.seekToPosition(5000);
        idleFor(0);

        play.performClick();
        idleFor(0);
        assertTrue(frame.isPlayingVideo());
        // Playing from the range's start, not from 5000 ms.
        assertTrue(frame.mediaPlayer.getCurrentPosition() >= 15000);
        assertTrue(frame.mediaPlayer.getCurrentPosition() < 16000);
        assertFalse(play.getVisibility() == View.VISIBLE);

        // Tapping the video area pauses playback and shows the play icon again.
        screen.activity.findViewById(R.id.videoContainer).performClick();
        assertFalse(frame.isPlayingVideo());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        // 31 s is past the 30 s range, so playback has reached the end and paused within 100 ms of
        // 45 s.
        idleFor(31000);
        assertFalse(frame.isPlayingVideo());
        assertTrue(frame.mediaPlayer.getCurrentPosition() >= 45000);
        assertTrue(frame.mediaPlayer.getCurrentPosition() < 45100);
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void theTrimHeadIsHeldAtTheEndOrJumpsOverTheCutout() {
        LoadedScreen normal = LoadedScreen.open("content://videos/head.mp4", 60000);
        SeekBar head = normal.activity.findViewById(R.id.trimHandlerTop);
        // Dragged to the track's end in normal mode, the head is held at the range end: 750 of
        // 1000 is 45 s of 60 s.
        dragHead(head, 1f);
        assertEquals(750, head.getProgress());
        assertEquals(45000, normal.frame.mediaPlayer.getCurrentPosition());

        LoadedScreen cutout = openInCutoutMode("content://videos/head-cutout.mp4");
        head = cutout.activity.findViewById(R.id.trimHandlerTop);
        // In cutout mode the middle from 15 s to 45 s is left out, so aiming at 50 % puts the head
        // past the cut, at 45 s.
        dragHead(head, 0.5f);
        assertEquals(750, head.getProgress());
        assertEquals(45000, cutout.frame.mediaPlayer.getCurrentPosition());

        // Two hours: duration times progress no longer fits in an int.
        LoadedScreen hours = LoadedScreen.open("content://videos/head-hours.mp4", 7200000);
        head = hours.activity.findViewById(R.id.trimHandlerTop);
        dragHead(head, 0.5f);
        assertEquals(500, head.getProgress());
        // 500 of 1000 on 7,200,000 ms has to seek to exactly 3,600,000 ms.
        assertEquals(3600000, hours.frame.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void cutoutModeMarksTheMiddleHalfHidesTheSpeedsAndPlaybackSkipsIt() {
        LoadedScreen screen = openInCutoutMode("content://videos/cutout.mp4");
        assertEquals("00:15.00", screen.text(R.id.textTimeTrimStart));
        assertEquals("00:45.00", screen.text(R.id.textTimeTrimEnd));
        // dReverseFunction has a height of 0, which hides the speed controls in cutout mode.
        assertEquals(0, screen.activity.findViewById(R.id.dReverseFunction).getLayoutParams().height);

        screen.activity.findViewById(R.id.icon_video_play).performClick();
        // 14 s in, playback is still before the cut at 15 s.
        idleFor(14000);
        assertTrue(screen.frame.mediaPlayer.getCurrentPosition() < 15000);
        // Two more seconds cross 15 s, and playback must have landed at or after 45 s while still
        // playing.
        idleFor(2000);
        assertTrue(screen.frame.isPlayingVideo());
        assertTrue(screen.frame.mediaPlayer.getCurrentPosition() >= 45000);
    }

    @Test
    public void stopStopsPlaybackAndTellsTheTrimListener() {
        LoadedScreen screen = LoadedScreen.open("content://videos/stop.mp4", 60000);
        // An array, so the anonymous listener can set a flag that the test reads.
        final boolean[] stopped = {false};
        screen.frame.setOnTrimVideoListener(new TrimListener() {
            @Override
            public void onTrim(Context context, String videoPath) {
            }

            @Override
            public void onStop() {
                stopped[0] = true;
            }
        });
        screen.activity.findViewById(R.id.icon_video_play).performClick();

        // stop has to pause the player and call onStop on the listener.
        screen.frame.stop();

        assertFalse(screen.frame.mediaPlayer.isPlaying());
        assertTrue(stopped[0]);
    }

    @Test
    public void clearLibraryStateEmptiesBothStrings() {
        LibraryInit.init("library");
        ConfigHelper.setup("config");

        // Checks that the values set through init and setup are reset.
        VideoTrimFrame.clearLibraryState();

        assertEquals("", LibraryInit.value);
        assertEquals("", ConfigHelper.config);
    }

    @Test
    public void timesOfAnHourOrMoreShowTheHours() {
        LoadedScreen screen = LoadedScreen.open("content://videos/two-hours.mp4", 7200000);
        // Times under an hour print as mm:ss.hh, and times of an hour or more as h:mm:ss.hh.
        assertEquals("58:48.00", screen.text(R.id.textTimeTrimStart));
        assertEquals("1:00:00.00", screen.text(R.id.textTimeTrimEnd));
    }
}
