/*
 * Callbacks follow one handle drag in order: start once on touch, changed on each move, and end
 * once on release or cancel.
 */
package com;

/**
 * Told when a range handle is touched, moved and released. index 0 is the start handle and 1 the
 * end handle; value is the handle's place as a percentage (0..100) of the video.
 */
public interface RangeChangeListener {
    void onRangeChanged(int index, float value);

    void onRangeStart(int index, float value);

    void onRangeEnd(int index, float value);
}
