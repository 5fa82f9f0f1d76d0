package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: why an ad did not load.
 */
public class LoadAdError extends AdError {
    /** The code of an answer without an ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
