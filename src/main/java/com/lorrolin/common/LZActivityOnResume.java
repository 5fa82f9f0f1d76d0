package com.lorrolin.common;

/**
 * Marks the screens whose onResume the editor's modules may rely on.
 */
public interface LZActivityOnResume {
}
