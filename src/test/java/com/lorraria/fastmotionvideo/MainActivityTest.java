/*
 * Checks how MainActivity gets and loads a video. The first test compares the range shown for a 60
 * s video and a 10 s video against the 30 s maximum. The second follows the picker path, once with
 * an accepted result and once with a cancelled one.
 */
package com.lorraria.fastmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorraria.fastmotionvideo.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadCentresTheMaxDurationOnALongVideoAndSelectsAllOfAShortOne() {
        // A 60 s video with a 30 s maximum gets a centred range, from 15 s to 45 s.
        LoadedScreen longVideo = LoadedScreen.open("content://videos/long.mp4", 60000);
        assertEquals("00:15.00", longVideo.text(R.id.textTimeTrimStart));
        assertEquals("00:45.00", longVideo.text(R.id.textTimeTrimEnd));

        // Shorter than the maximum, so the whole 0 to 10 s is selected.
        LoadedScreen shortVideo = LoadedScreen.open("content://videos/short.mp4", 10000);
        assertEquals("00:00.00", shortVideo.text(R.id.textTimeTrimStart));
        assertEquals("00:10.00", shortVideo.text(R.id.textTimeTrimEnd));
    }

    @Test
    public void withoutAVideoItLoadsThePickedOneOrFinishesWhenNoneIsPicked() {
        Uri video = LoadedScreen.declareVideo("content://videos/picked.mp4", 10000);
        // The intent carries no data, so onCreate opens the picker instead of loading.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

        LoadedScreen picked = LoadedScreen.start(launch);
        ShadowActivity shadow = shadowOf(picked.activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        // Delivering the picked URI runs onActivityResult, which loads it, and load lets the
        // loading finish.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(video));
        picked.load();
        assertEquals("00:10.00", picked.text(R.id.textTimeTrimEnd));

        // The first request intent is reused to deliver the result, since the second activity
        // starts the same picker.
        LoadedScreen cancelled = LoadedScreen.start(launch);
        shadowOf(cancelled.activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled pick has to finish the activity.
        assertTrue(cancelled.activity.isFinishing());
    }
}
