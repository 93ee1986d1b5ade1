/*
 * Single-method callback whose implementors receive each position update as an int.
 */
package com;

/**
 * Told the playback position, in ms, while a video plays.
 */
public interface PositionListener {
    void onPositionChanged(int position);
}
