/*
 * Opens the speed spinner's popup, picks an entry by index and checks the label, the static
 * playback speed and that playback started. playbackSpeed is static, so the @After step puts 1.0
 * back to keep later tests from seeing this test's speed.
 */
package com.lorraria.fastmotionvideo.VideoTrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListPopupWindow;

import com.lorraria.fastmotionvideo.LoadedScreen;
import com.lorraria.fastmotionvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class SpeedSpinnerTest {

    @After
    public void resetSpeed() {
        VideoTrimFrame.playbackSpeed = 1.0f;
    }

    @Test
    public void pickingASpeedSetsItAndStartsPlayback() {
        LoadedScreen screen = LoadedScreen.open("content://videos/speed.mp4", 60000);
        // Before any pick the spinner shows its prompt.
        assertEquals("Select Video Motion", screen.text(R.id.nice_spinner));

        screen.activity.findViewById(R.id.nice_spinner).performClick();
        // Idles so the popup that the click shows exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        // Checks entry 6 by its text first, so a reordered list fails here and not at the speed
        // check.
        assertEquals("2x Fast", list.getListView().getAdapter().getItem(6));
        list.performItemClick(6);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2x Fast", screen.text(R.id.nice_spinner));
        assertEquals(2.0f, VideoTrimFrame.playbackSpeed, 0f);
        assertTrue(screen.frame.isPlayingVideo());
    }
}
