/*
 * Static, uninstantiable holder of the range: its start in seconds and its length in both seconds
 * and ms, of which the motion copy reads startSeconds and lengthMillis.
 */
package com;

/**
 * The range chosen for the motion video.
 */
public final class TrimSettings {
    public static float startSeconds;
    public static float lengthSeconds;
    public static int lengthMillis;

    private TrimSettings() {
    }
}
