package com.lorrolin.common;

/**
 * Called by a screen's onResume; a screen keeps one listener at a time.
 */
public interface OnResumeListener {
    void onResume();
}
