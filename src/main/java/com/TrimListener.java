/*
 * Two callbacks: onTrim receives a context and a path, and onStop takes nothing.
 */
package com;

import android.content.Context;

/**
 * Takes the trimmed range of a video over, and is told when trimming stops.
 */
public interface TrimListener {
    void onTrim(Context context, String videoPath);

    void onStop();
}
