/*
 * Robolectric tests for handing a trimmed range from the loaded screen to VideoMotionActivity, and
 * for what that activity shows after it extracts the video. The save button stores the range in
 * the static TrimSettings fields and starts VideoMotionActivity with the video's URI.
 * VideoMotionActivity reads TrimSettings and the intent's URI, copies the video track into a file
 * in the app's files directory, and shows that file's path or an error text. Because TrimSettings
 * is static, the extraction tests set it themselves before building the activity.
 */
package com.lorraria.fastmotionvideo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TrimSettings;
import com.lorraria.fastmotionvideo.LoadedScreen;
import com.lorraria.fastmotionvideo.R;
import com.lorraria.fastmotionvideo.VideoTrim.ViewsTrim.RangeSeekBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoMotionActivityTest {

    @Test
    public void saveHandsTheRangeAndTheVideoToVideoMotionActivity() {
        // The duration is in milliseconds, so the handles that are never moved give a 15 s start
        // and a 30 s length (30000 ms) over this 60000 ms video.
        LoadedScreen screen = LoadedScreen.open("content://videos/save.mp4", 60000);

        screen.activity.findViewById(R.id.buttonSave).performClick();

        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(VideoMotionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("content://videos/save.mp4"), started.getData());
        // The range is checked in the static TrimSettings after the click, not in the intent,
        // because the intent carries only the URI.
        assertEquals(15f, TrimSettings.startSeconds, 0f);
        assertEquals(30f, TrimSettings.lengthSeconds, 0f);
        assertEquals(30000, TrimSettings.lengthMillis);
        // stop() after a save reaches the VideoMotionActivity that was never started.
        screen.frame.stop();
    }

    @Test
    public void saveWidensARangeShorterThanASecondAtTheEndOrElseAtTheStart() {
        LoadedScreen screen = LoadedScreen.open("content://videos/short-range.mp4", 60000);
        RangeSeekBarView bar = screen.activity.findViewById(R.id.timeLineBar);
        // The end handle to one px past the start handle (25 % of 288 px): 15000..15208 ms.
        LoadedScreen.drag(bar, bar.thumbs.get(1).position, bar.thumbs.get(0).position + 1);
        screen.activity.findViewById(R.id.buttonSave).performClick();
        assertEquals(15f, TrimSettings.startSeconds, 0f);
        // The start stays at 15 s and the length becomes 1000 ms, so the 208 ms range grows at its
        // end to 15000..16000 ms.
        assertEquals(1000, TrimSettings.lengthMillis);

        // A range that ends at the video's end grows at its start instead.
        LoadedScreen.drag(bar, bar.thumbs.get(1).position, bar.getWidth());
        LoadedScreen.drag(bar, bar.thumbs.get(0).position, bar.getWidth());
        screen.activity.findViewById(R.id.buttonSave).performClick();
        // An end cannot pass 60000 ms, so the start moves back one second: 60000 - 1000 = 59000
        // ms.
        assertEquals(59f, TrimSettings.startSeconds, 0f);
        assertEquals(1000, TrimSettings.lengthMillis);
    }

    @Test
    public void itCopiesTheVideoTrackIntoANewFileAndShowsItsPath() throws Exception {
        Uri video = Uri.parse("content://videos/motion.mp4");
        // The DataSource is keyed by the same URI that the intent carries, so the shadow extractor
        // serves these tracks to the activity.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video);
        byte[] audio = {9, 9, 9};
        byte[] frames = {1, 2, 3, 4, 5, 6, 7, 8};
        // The audio track is added first, so the video track is not track 0. The output must hold
        // only the frames, never these audio bytes.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), audio);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), frames);
        // The static range is set by hand because no save click runs in this test to fill it.
        TrimSettings.startSeconds = 0f;
        TrimSettings.lengthMillis = 1000;

        VideoMotionActivity activity = Robolectric.buildActivity(VideoMotionActivity.class,
                new Intent(Intent.ACTION_VIEW, video)).setup().get();

        // The shown text is taken as the output file's path.
        File output = new File(shownText(activity));
        assertEquals(activity.getFilesDir(), output.getParentFile());
        // The file must hold exactly the video track's sample bytes.
        assertArrayEquals(frames, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void withoutAVideoTrackItShowsTheError() {
        Uri video = Uri.parse("content://videos/sound.mp4");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[] {9});

        VideoMotionActivity activity = Robolectric.buildActivity(VideoMotionActivity.class,
                new Intent(Intent.ACTION_VIEW, video)).setup().get();

        // The error text is the fixed message followed by the URI string.
        assertEquals("No video track in " + video, shownText(activity));
    }

    /**
     * This relies on the activity's content view having a TextView as its first child. Any other
     * view there makes the cast throw ClassCastException.
     */
    private static String shownText(VideoMotionActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
