/*
 * Builds synthetic test inputs and measurements for the Robolectric tests. It makes bitmaps filled
 * with a fixed background, with or without an oval of skin colour, and counts differing pixels to
 * check where an edit changed a photo. It also builds multi-pointer touch events for gesture tests
 * and PNG bytes for decoding tests.
 */
package com.lorrolin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;

/**
 * Test photos: a skin-coloured face on a blue background, or the background alone.
 */
public class Photos {
    public static final int BACKGROUND = Color.rgb(40, 80, 160);
    public static final int SKIN = Color.rgb(224, 172, 138);

    public static Bitmap face(int width, int height) {
        Bitmap photo = plain(width, height);
        Paint skin = new Paint();
        skin.setColor(SKIN);
        // The oval spans 30 to 70 percent of the width and 10 to 90 percent of the height; for
        // 400x300 that is x 120 to 280 and y 30 to 270.
        new Canvas(photo).drawOval(width * 0.3f, height * 0.1f, width * 0.7f, height * 0.9f, skin);
        return photo;
    }

    public static Bitmap plain(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BACKGROUND);
        return photo;
    }

    /** Number of pixels that differ between two bitmaps of one size, inside the rectangle. */
    public static int changed(Bitmap a, Bitmap b, Rect inside) {
        int count = 0;
        // The loops clamp the rectangle to a's bounds, so a box padded past the edge only counts
        // pixels inside the photo. b must be at least as large as a, or getPixel throws.
        for (int y = Math.max(0, inside.top); y < Math.min(a.getHeight(), inside.bottom); y++) {
            for (int x = Math.max(0, inside.left); x < Math.min(a.getWidth(), inside.right); x++) {
                count += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return count;
    }

    /** A touch event with one pointer per pair of coordinates. */
    public static MotionEvent touch(int action, float... xy) {
        // Pointer ids run from 0 to n-1 in argument order; an odd trailing coordinate is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and decoding gives back the exact
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
