/*
 * Keeps the source bitmap plus two mutable ARGB_8888 copies: a working image and a result image.
 * apply makes a new copy of the result the working image, and reset rebuilds both copies from the
 * source. Both getters return the result image.
 */
package com.lorrolin.makeupmodule.algorithm;

import android.graphics.Bitmap;

class BitmapBuffer {
    protected final Bitmap source;
    protected Bitmap workBitmap;
    protected Bitmap resultBitmap;

    protected BitmapBuffer(Bitmap source) {
        this.source = source;
        workBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void apply() {
        // a copy, so that further edits to the result leave the working image as it was
        workBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return resultBitmap;
    }

    /**
     * Drops all edits, including ones already applied to the working image.
     */
    public void reset() {
        workBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
