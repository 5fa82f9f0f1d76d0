package com.lorrolin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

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
        new Canvas(photo).drawOval(width * 0.3f, height * 0.1f, width * 0.7f, height * 0.9f, skin);
        return photo;
    }

    public static Bitmap plain(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BACKGROUND);
        return photo;
    }

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
