package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

/**
 * Stand-in for the image-edit library's native photo filters (not served by the package
 * registries): the two filters that the whiten-skin screen uses, in Java, working in place on a
 * mutable bitmap.
 */
public class PhotoProcessing {
    private static final float SMOOTH_MAX = 500f;
    private static final int WHITEN_MAX = 10;

    /**
     * Blends each pixel toward the mean of its neighbourhood: the higher the level (0 to 500),
     * the wider the neighbourhood and the stronger the blend; 0 leaves the bitmap as it is.
     */
    public static void handleSmooth(Bitmap bitmap, float level) {
        if (level <= 0) {
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = 1 + (int) (level / 100);
        float mix = Math.min(1f, level / SMOOTH_MAX);
        int[] blurred = boxBlur(boxBlur(pixels, width, height, radius, 1, width), height, width, radius, width, 1);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], b = blurred[i];
            pixels[i] = (p & 0xff000000)
                    | blend(p >> 16, b >> 16, mix) << 16 | blend(p >> 8, b >> 8, mix) << 8 | blend(p, b, mix);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Lightens every colour along a log curve: level 1 to 10, stronger with the level; 0 leaves
     * the bitmap as it is.
     */
    public static void handleWhiteSkin(Bitmap bitmap, int level) {
        if (level <= 0) {
            return;
        }
        float beta = 1 + Math.min(level, WHITEN_MAX);
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = Math.round(255 * (float) (Math.log(v / 255f * (beta - 1) + 1) / Math.log(beta)));
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | curve[p >> 16 & 0xff] << 16 | curve[p >> 8 & 0xff] << 8 | curve[p & 0xff];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int blend(int from, int to, float mix) {
        return Math.round((from & 0xff) * (1 - mix) + (to & 0xff) * mix);
    }

    /**
     * Mean over 2 * radius + 1 pixels along one direction: lines of the given count, each pixel
     * step apart, the lines lineStep apart.
     */
    private static int[] boxBlur(int[] in, int lines, int length, int radius, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[line * lineStep + k * step];
                    r += p >> 16 & 0xff;
                    g += p >> 8 & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[line * lineStep + i * step] = 0xff000000 | r / n << 16 | g / n << 8 | b / n;
            }
        }
        return out;
    }
}
