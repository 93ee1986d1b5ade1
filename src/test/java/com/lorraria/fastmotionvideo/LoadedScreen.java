/*
 * Test helper that drives MainActivity through Robolectric. declareVideo registers a URI's
 * duration with both the media player shadow and the metadata retriever shadow, and has to run
 * before the activity starts so that loading finds it. start only builds and sets up the activity,
 * and load then advances the main looper past the frame's delayed work. drag sends a down, a move
 * and an up, then idles the looper so that any posted work runs.
 */
package com.lorraria.fastmotionvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorraria.fastmotionvideo.VideoTrim.VideoTrimFrame;
import com.lorraria.fastmotionvideo.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Opens MainActivity with a video declared to Robolectric's media shadows, as "open with" does.
 */
public final class LoadedScreen {
    public final MainActivity activity;
    public final VideoTrimFrame frame;

    /**
     * Holds the activity and its trim frame, found once by id.
     */
    private LoadedScreen(ActivityController<MainActivity> controller) {
        this.activity = controller.get();
        this.frame = activity.findViewById(R.id.videoTrimFrame);
    }

    public static Uri declareVideo(String uri, int durationMs) {
        Context context = RuntimeEnvironment.getApplication();
        Uri video = Uri.parse(uri);
        DataSource source = DataSource.toDataSource(context, video);
        // MediaInfo(duration, 0) gives the duration in ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The retriever shadow gets the duration too, so that TimeLineView's duration lookup finds
        // it.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        return video;
    }

    /** Starts the screen on the video without letting it load yet. */
    public static LoadedScreen start(Uri video) {
        // ACTION_VIEW with data is how a file gets opened with the app, so MainActivity loads it
        // without the picker.
        return start(new Intent(Intent.ACTION_VIEW, video, RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static LoadedScreen start(Intent intent) {
        // setup runs the activity through create, start, resume and visible.
        return new LoadedScreen(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** Lets the frame load: its 500 ms delay, the prepare, the layout. */
    public LoadedScreen load() {
        // Advances the clock first so that delayed tasks fire, then idles to run whatever those
        // tasks post in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses at fromX, moves to toX and lets go, as a finger does. */
    public static void drag(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // Uses the vertical centre, so the touch lands inside the view.
        float y = view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share the down time; only the down uses fromX, while the move and
            // the up are both at toX.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    action == MotionEvent.ACTION_DOWN ? fromX : toX, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Declares, starts and loads in one step, for tests that need a ready screen.
     */
    public static LoadedScreen open(String uri, int durationMs) {
        return start(declareVideo(uri, durationMs)).load();
    }
}
