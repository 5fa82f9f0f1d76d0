/*
 * Tints a bitmap toward a colour by drawing it through a colour-matrix filter onto a new ARGB_8888
 * bitmap. Each RGB channel becomes in*(1-alpha) + colour*alpha, and source alpha is kept.
 */
package com.lorrolin.makeupmodule.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class Effect {
    /**
     * One static matrix is shared by all calls and reset by setScale on each call.
     */
    private static final ColorMatrix colorMatrix;

    static {
        colorMatrix = new ColorMatrix();
        System.loadLibrary("venus");
    }

    public static Bitmap applyColor(Bitmap original, int color) {
        // Blend strength comes from the colour's own alpha, e.g. alpha 128 gives about 0.5.
        return applyColorWithAlpha(original, color, (float) Color.alpha(color) / 255);
    }

    public static Bitmap applyColorWithAlpha(Bitmap original, int color, float alpha) {
        float bright = 1 - alpha;
        colorMatrix.setScale(bright, bright, bright, 1.0f);
        float[] colorArray = colorMatrix.getArray();
        // Indices 4, 9 and 14 are the offset column of the red, green and blue rows, e.g. red 200
        // at alpha 0.5 turns an input of 100 into 50+100=150.
        colorArray[4] = Color.red(color) * alpha;
        colorArray[9] = Color.green(color) * alpha;
        colorArray[14] = Color.blue(color) * alpha;
        ColorMatrixColorFilter matrixFilter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(matrixFilter);

        Bitmap result = null;
        // A null input gives a null result rather than an empty bitmap.
        if (original != null) {
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(original, 0, 0, paint);
        }
        return result;
    }
}
