/*
 * When an image is picked, the picker result records the file extension and clears the previous
 * image's edit state held in Utils and StoreManager. It then stores a decoded copy, passing 1200
 * as the bound to the decode and scale helpers, and opens the main editing activity named in the
 * settings. The back button and a cancelled pick lead to the home screen activity, also named in
 * the settings. Other screens enter through startAllPhotosActivity.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.common.AppSettings;
import com.lorrolin.common.Settings;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;

/**
 * Opens the system image picker on create. A picked image goes to startFromGallery; cancel or
 * any other result opens the home screen.
 */
public class AllPhotosActivity extends AppCompatActivity {
    Toolbar toolbar;
    public RecyclerView rvUserProfile;
    public TextView noPhotoYet;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_photos_activity);

        rvUserProfile =  findViewById(R.id.rvUserProfile);
        noPhotoYet =  findViewById(R.id.noPhotoYet);
        progressBar =  findViewById(R.id.progressBar);
        toolbar =  findViewById(R.id.toolbarPhotos);

        showGallery();
    }

    /**
     * Looks up the home screen class by name from the settings; if the class is not found the
     * error is logged and this activity stays open.
     */
    private void openHomePage() {
        try {
            Log.d("ffffffffffffff","00000000000");
            Settings settings = AppSettings.getInstance(this);
            Class<?> cls = Class.forName(settings.homeScreenActivityPath);
            Intent intent = new Intent(this, cls);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            Log.d("ffffffffffffff","1111111111"+e.toString());
            e.printStackTrace();
        }
    }

    public void showGallery(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("image/*");

        // Request code 18 is the value onActivityResult matches to handle the picked image.
        startActivityForResult(Intent.createChooser(intent, "Select picture using"), 18);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code also falls back to the home screen.
        switch (requestCode) {
            case 18:
                // A null result intent is treated the same as a cancel.
                if (resultCode == RESULT_OK && null != data) {
                    startFromGallery(data);
                } else {
                    openHomePage();
                }
                break;

            default:
                openHomePage();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        openHomePage();
    }

    protected void startFromGallery(Intent data){
        String tmpExt = Utils.getFileName(this,data.getData());
        // Keeps the extension with its dot, e.g. "photo.jpg" gives ".jpg"; a name without a dot
        // has none.
        tmpExt = Utils.getExtension(tmpExt);
        Log.d("extension=","" + tmpExt);
        Utils.saveFileExt(getBaseContext(),tmpExt);

        // Resets flags and cached images from an earlier image so the editor treats this one as
        // new.
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Utils.isNewImage = true;
        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;

        // The previous image's cropped bitmap and mask are cleared before the new bitmap is
        // stored.
        StoreManager.setCurrentCropedBitmap(this, null);
        StoreManager.setCurrentCroppedMaskBitmap(this, null);

        Bitmap bm = Utils.decodeSampledBitmapFromUri(this,data.getData(), 1200, 1200);
        // If decoding returns null, no new current bitmap is stored, but the editor is still
        // opened.
        if (bm != null){
            StoreManager.setCurrentBitmap(this, Utils.scaleDown2(bm, 1200, true));
        }

        try {
            Settings settings = AppSettings.getInstance(this);
            // These four extras mark a plain gallery start, the same values AdActivity sends.
            Intent i = new Intent(this, Class.forName(settings.mainCoreActivity));
            i.putExtra("from_collage", false);
            i.putExtra("arg_is_camera", false);
            i.putExtra("contain_sticker", false);
            i.putExtra("arg_is_gallery", true);
            startActivity(i);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets isHomeActivityOpened and finishes the calling activity right after the launch.
     */
    public static void startAllPhotosActivity(Activity activity) {
        Intent intent = new Intent(activity, AllPhotosActivity.class);
        activity.startActivityForResult(intent,10);
        Utils.isHomeActivityOpened = true;
        activity.finish();
    }
}
