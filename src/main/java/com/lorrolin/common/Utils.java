package com.lorrolin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by the screens of one editing session, the picture's saved details and bitmap
 * helpers.
 */
public class Utils {
    public static Bitmap unBlurImage;
    public static Bitmap unSplashImage;
    public static boolean isNewImage;
    public static boolean isNewImageForAuto;
    public static boolean isAddedBackground;
    public static boolean isImagePNG;
    public static boolean isChanged;
    public static boolean isFaceDetected;
    public static boolean isHomeActivityOpened;

    private static final String PREFERENCES = "editor";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void savePicturePath2(Context context, String path) {
        preferences(context).edit().putString("picture_path", path).apply();
    }

    public static void savePictureID2(Context context, String id) {
        preferences(context).edit().putString("picture_id", id).apply();
    }

    /**
     * The extension of the picture being edited, with its dot (".jpg"); the save screen writes in
     * that format.
     */
    public static void saveFileExt(Context context, String extension) {
        preferences(context).edit().putString("file_ext", extension).apply();
    }

    public static String getFileExt(Context context) {
        return preferences(context).getString("file_ext", ".jpg");
    }

    public static void setStickerId(Context context, int stickerId) {
        preferences(context).edit().putInt("sticker_id", stickerId).apply();
    }

    public static int isPackOnline(Context context) {
        return preferences(context).getInt("pack_online", 0);
    }

    public static int getPackId(Context context) {
        return preferences(context).getInt("pack_id", 0);
    }

    /**
     * The name's extension with its dot (".jpg"), or "" when the name has no dot.
     */
    public static String getExtension(String name) {
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
    }

    /**
     * A new file in the pictures folder, named by the time, without extension.
     */
    public static File getOutputMediaFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, "IMG_" + stamp);
    }

    /**
     * The display name that the content provider gives, else the uri's last path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The largest power of two that keeps both sides at least as large as asked.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Scales the bitmap so that its longer side is at most maxSize, keeping its proportions; a
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap scaleDown2(Bitmap bitmap, float maxSize, boolean filter) {
        float ratio = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(ratio * bitmap.getWidth()));
        int height = Math.max(1, Math.round(ratio * bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens settings.homeScreenActivityPath and closes the caller.
     */
    public static void openHomePage(Activity activity) {
        try {
            Intent intent = new Intent(activity, Class.forName(AppSettings.getInstance(activity).homeScreenActivityPath));
            activity.startActivity(intent);
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
