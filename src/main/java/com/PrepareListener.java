package com;

/**
 * Kept by the trim frame for when a video has been prepared.
 */
public interface PrepareListener {
}
