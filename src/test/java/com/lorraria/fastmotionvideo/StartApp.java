/*
 * Manual runner that opens the screen on a video given by system properties and prints the shown
 * range and speed label instead of asserting them.
 */
package com.lorraria.fastmotionvideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric on a video and prints what the screen shows. Not part of the
 * default test run: mvn -B test -Dtest=StartApp -Dvideo=content://videos/clip.mp4 -DdurationMs=60000
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Both properties fall back to defaults, so the run also works without them; a non-numeric
        // durationMs makes parseInt throw.
        String video = System.getProperty("video", "content://videos/clip.mp4");
        int durationMs = Integer.parseInt(System.getProperty("durationMs", "60000"));
        LoadedScreen screen = LoadedScreen.open(video, durationMs);
        System.out.println("Video: " + video + " (" + durationMs + " ms)");
        System.out.println("Start: " + screen.text(R.id.textTimeTrimStart));
        System.out.println("End:   " + screen.text(R.id.textTimeTrimEnd));
        System.out.println("Speed: " + screen.text(R.id.nice_spinner));
    }
}
