/*
 * Stores each named bitmap as a PNG file in the cache folder and decodes it back on request, so
 * screens pass images through files rather than memory. Each setter overwrites or deletes one
 * file, and each getter decodes whatever is on disk at that moment.
 */
package com.lorrolin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the working bitmaps from one screen to the next. Each one is kept as a PNG file in the
 * app's cache folder, so a getter returns a fresh copy; setting null clears it.
 */
public class StoreManager {
    /**
     * Each name maps to one file, e.g. CURRENT to store_current.png in the cache folder.
     */
    private static final String CURRENT = "current", EFFECTED = "effected", ORIGINAL = "original",
            CROPPED = "cropped", CROPPED_MASK = "cropped_mask";

    private static File file(Context context, String name) {
        return new File(context.getCacheDir(), "store_" + name + ".png");
    }

    /**
     * A null bitmap deletes the file, so the matching getter then returns null; a failed write
     * throws instead of returning quietly.
     */
    private static void set(Context context, String name, Bitmap bitmap) {
        File file = file(context, name);
        if (bitmap == null) {
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot store " + name, e);
        }
    }

    private static Bitmap get(Context context, String name) {
        File file = file(context, name);
        // Null when nothing is stored; decodeFile also gives null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static Bitmap getCurrentBitmap(Context context) { return get(context, CURRENT); }

    public static void setCurrentBitmap(Context context, Bitmap bitmap) { set(context, CURRENT, bitmap); }

    public static Bitmap getCurrentEffecdedBitmap(Context context) { return get(context, EFFECTED); }

    public static void setCurrentEffecdedBitmap(Context context, Bitmap bitmap) { set(context, EFFECTED, bitmap); }

    public static Bitmap getCurrentOriginalBitmap(Context context) { return get(context, ORIGINAL); }

    public static void setCurrentOriginalBitmap(Context context, Bitmap bitmap) { set(context, ORIGINAL, bitmap); }

    public static void setCurrentCropedBitmap(Context context, Bitmap bitmap) { set(context, CROPPED, bitmap); }

    public static void setCurrentCroppedMaskBitmap(Context context, Bitmap bitmap) { set(context, CROPPED_MASK, bitmap); }
}
