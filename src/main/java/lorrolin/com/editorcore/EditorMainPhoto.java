/*
 * Runs the photo editor screen: it loads one picture, shows it in a zoomable center view, and
 * hosts editing modules in swappable bottom and middle fragment containers. The static start
 * methods reset shared state in Utils and StoreManager, then launch this activity with intent
 * extras. onCreate reads those extras and picks the image source, then loads, scales and stores
 * the image and displays it. The options menu and toolbar switch between a save mode and a module
 * accept mode. The menu item title ("done" or the save string) and the toolbar tag ("back" or
 * "close") record the mode, and the back, accept and close dialogs all branch on them.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorrolin.common.AppSettings;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.OnResumeListener;
import com.lorrolin.common.Settings;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.io.File;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.editormodulecommon.ImageViewTouch;
import lorrolin.com.editormodulecommon.ImageViewTouchBase;

/**
 * Implements the editor host interface that modules call to swap the bitmap, fragments, menu mode
 * and progress display, and the resume-listener interface used to relay onResume.
 */
public class EditorMainPhoto extends AppCompatActivity implements IEditorMainPhoto, LZActivityOnResume {
    /**
     * Longest edge, in pixels, used when decoding and scaling the picture. It is static, so
     * setting it to 816 in onCreate or onResume changes it for every user in the process.
     */
    public static int IMAGE_SIZE = 1200;
    private static String WORKING_IMAGE_NAME = "temp";
    /**
     * Main menu fragment placed in the bottom container by setInitialFragments; its current module
     * is what accept and close act on.
     */
    EditorMainFragment mainMenuFragment;
    /**
     * Working bitmap shown in the center view; changeMainBitmap recycles the previous one before
     * replacing it.
     */
    public Bitmap bitmap;
    ImageViewTouch imageViewCenter;
    private File photoPath;
    private File photoPathWorking;
    /**
     * Stays null until onCreateOptionsMenu runs; item 0 is the post action whose title flips
     * between the save string and "done". Every method that uses it checks for null first.
     */
    private Menu menuG;
    /**
     * Hidden by setInitialFragments and shown again only through setControlLineVisible.
     */
    View controlLine;
    ProgressBar progressBar;
    LinearLayout controlArea;
    Toolbar toolbar;
    /**
     * Alias for this, used from the anonymous dialog listeners, where this would mean the listener
     * itself.
     */
    EditorMainPhoto outer = this;
    /**
     * Single listener called from onResume; null means nothing is relayed.
     */
    OnResumeListener onResumeListener = null;
    ImageView imageBackground;
    Button whatsappSaveButton;
    /**
     * Set only by closeFromModule when a target module is given, and cleared by a plain accept;
     * acceptFinished opens a module only while it is true.
     */
    private boolean callAcceptFinished = false;
    int index = 0;
    /**
     * Clears all per-image shared state (blur/splash caches, crop bitmaps, PNG flag), records the
     * file path and clears the stored media id. It marks the image as new so showTakenPicture
     * saves it as the original. The caller is finished, so back does not return to it.
     */
    public static void startFromCamera(Activity activty, String picturePath) {
        Utils.unBlurImage=null;
        Utils.unSplashImage=null;

        Utils.isNewImage = true;
        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;
        Utils.savePicturePath2(activty,picturePath);
        Utils.savePictureID2(activty,null);
        StoreManager.setCurrentCropedBitmap(activty,null);
        StoreManager.setCurrentCroppedMaskBitmap(activty,null);
        Utils.isImagePNG = false;
        final Intent intent = new Intent(activty, EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", picturePath);
        intent.putExtra("arg_is_camera", true);
        activty.startActivity(intent);
        activty.finish();
    }
    /**
     * Resets only the blur and splash caches, keeping the current bitmaps for editing. With
     * CLEAR_TOP, an existing instance in the task is brought forward and the activities above it
     * are closed. The caller is not finished, so back() can return to it.
     */
    public static void startFromCollage(Activity activty,boolean isCamera,boolean isComeFromCollage) {
        Utils.unBlurImage=null;
        Utils.unSplashImage=null;

        final Intent intent = new Intent(activty, EditorMainPhoto.class);
        intent.putExtra("arg_is_camera", isCamera);
        intent.putExtra("from_collage", isComeFromCollage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activty.startActivity(intent);
    }
    /**
     * Same reset as startFromCamera, but it stores the media id (as a string) and clears the path,
     * so onCreate takes the MediaStore branch.
     */
    public static void startFromHome(Activity activty, Long pictureId) {
        Utils.unBlurImage=null;
        Utils.unSplashImage=null;
        Utils.isNewImage = true;
        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;
        Utils.savePicturePath2(activty,null);
        Utils.savePictureID2(activty,""+pictureId);
        StoreManager.setCurrentCropedBitmap(activty,null);
        StoreManager.setCurrentCroppedMaskBitmap(activty,null);
        Utils.isImagePNG = false;
        final Intent intent = new Intent(activty, EditorMainPhoto.class);
        intent.putExtra("arg_picture_id", pictureId);
        intent.putExtra("arg_is_camera", false);
        activty.startActivity(intent);
        activty.finish();
    }

    /**
     * Unlike startFromCamera and startFromHome, it leaves isNewImage and the crop caches
     * untouched, so the stored original is replaced only if a flag is already set.
     */
    public static void startFromHome2(Activity activty,String picturePath,boolean cameraUsed) {
        Utils.unBlurImage=null;
        Utils.unSplashImage=null;
        final Intent intent = new Intent(activty, EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", picturePath);
        intent.putExtra("arg_is_camera", cameraUsed);
        activty.startActivity(intent);
        activty.finish();
    }

    /**
     * Reopens the editor on the stored bitmaps, passing the camera flag through and finishing the
     * caller.
     */
    public static void startFromImageActivity(Activity activty,boolean isCamera, boolean fromEditImageActivity) {
        Utils.unBlurImage=null;
        Utils.unSplashImage=null;
        final Intent intent = new Intent(activty, EditorMainPhoto.class);
        intent.putExtra("arg_is_camera", isCamera);
        intent.putExtra("from_edit_image_activity", fromEditImageActivity);
        activty.startActivity(intent);
        activty.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps all of the setup, so a failure at any step ends onCreate early, with whatever
        // views were already set up.
        try {
            setContentView(R.layout.editor_main_photo);
            imageViewCenter = findViewById(R.id.imageViewCenter);
            // For this package the working size drops from 1200 to 816 before any decoding, so
            // every scale below uses the smaller edge.
            if("lorrolin.dispersion.pixel.effect".equals(getPackageName())){
                IMAGE_SIZE = 816;
            }

            controlLine = findViewById(R.id.control_line);
            progressBar = findViewById(R.id.progress_bar_edit);
            toolbar = findViewById(R.id.postToolbar);
            controlArea = findViewById(R.id.control_area);
            imageBackground = findViewById(R.id.imageBackground);
            // The background view is made visible in all three branches. The sticker packages also
            // get a one-shot layout listener that only unregisters itself on the first layout
            // pass.
            if ("com.lorrolin.auto.background.changer".equals(getPackageName()) ||
                    "com.leapzip.auto.background.changer.paid".equals(getPackageName())
            ) {
                imageBackground.setVisibility(View.VISIBLE);
            } else if (
                    "com.leapzip.whatsapp.sticker.maker.status.video".equals(getPackageName()) ||
                    "com.leapzip.whatsapp.sticker.maker".equals(getPackageName())
            ) {
                imageBackground.setVisibility(View.VISIBLE);
                imageViewCenter.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // removeOnGlobalLayoutListener exists from API 16 onward; older
                                // versions only have the deprecated removeGlobalOnLayoutListener.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    imageViewCenter.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    @SuppressWarnings("deprecation")
                                    ViewTreeObserver obs = imageViewCenter.getViewTreeObserver();
                                    obs.removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
            }else{
                imageBackground.setVisibility(View.VISIBLE);
            }
        whatsappSaveButton = findViewById(R.id.whatsapp_save_button);
        // for whatsapp apps
        if ("com.leapzip.whatsapp.sticker.maker.status.video".equals(getPackageName())) {
            controlArea.setBackgroundColor(Color.WHITE);

            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.whatsapp_arrow_back_black_24_2));
            whatsappSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Utils.setStickerId(EditorMainPhoto.this, 1);
                        // The activity class is looked up by name at run time. If it is not in the
                        // app, ClassNotFoundException is only printed and the editor stays open.
                        Intent i = new Intent(EditorMainPhoto.this, Class.forName("com.leapzip.whatsappcommon.activity.AllPacksActivity"));
                        startActivity(i);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            whatsappSaveButton.setVisibility(View.GONE);
            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        }
            // onbtnBackClick reads this tag: "back" means leave the editor, "close" (set by
            // changeMenuToAccept) means a module is open.
            toolbar.setTag("back");
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onbtnBackClick();
                }
            });

            String pictuePath = getIntent().getStringExtra("arg_picture_path");
            // -1 is the "no id" marker checked below; startFromHome is the only starter here that
            // puts a real id.
            Long pictureId = getIntent().getLongExtra("arg_picture_id", -1);

            // The fragment is created and told whether this is a collage session before
            // setInitialFragments puts it in the bottom container.
            mainMenuFragment = EditorMainFragment.newInstance(this);
            if (getIntent().getBooleanExtra("from_collage", false)) {
                mainMenuFragment.showForCollage(true);
            } else {
                mainMenuFragment.showForCollage(false);
            }
            setInitialFragments();

            // The image source is chosen in this order: gallery flag, collage, media id, missing
            // or unreadable path, readable path. Each branch leaves the bitmap to display in
            // bitmap2.
            Bitmap bitmap2 = null;
            if (getIntent().getBooleanExtra("arg_is_gallery", false)) {
                bitmap2 = StoreManager.getCurrentBitmap(this);
            } else if (getIntent().getBooleanExtra("from_collage", false)) {
                    // Collage sessions get a fresh output file as photoPath and keep editing the
                    // stored current bitmap.
                    this.photoPath = Utils.getOutputMediaFile();
                bitmap2 = StoreManager.getCurrentBitmap(this);
            } else if (pictureId != -1) {
                // Builds the content URI for the id, for example id 42 gives the external images
                // URI with /42 appended. The file extension is saved first so the later save can
                // keep the format.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.toString(pictureId));
                String fileName = Utils.getFileName(this,uri);
                String extension = Utils.getExtension(fileName);
                Log.d("extension=",extension+"");
                Utils.saveFileExt(getBaseContext(),extension);
                this.bitmap = Utils.decodeSampledBitmapFromUri(this,uri, IMAGE_SIZE , IMAGE_SIZE);
                // If decoding fails, onCreate returns here and the center view shows nothing.
                if (this.bitmap == null) {
                    return;
                }
                bitmap2 = Utils.scaleDown2(this.bitmap, IMAGE_SIZE, true);
            StoreManager.setCurrentBitmap(this, bitmap2);
            StoreManager.setCurrentEffecdedBitmap(this, bitmap2);
            } else if (pictuePath == null || BitmapFactory.decodeFile(pictuePath) == null) {
                bitmap2 = StoreManager.getCurrentEffecdedBitmap(this);
            } else {
                    // The stored bitmaps are cleared before the new file is decoded, so a failed
                    // decode below cannot leave the previous picture's data in place.
                    StoreManager.setCurrentBitmap(this,null);
                    StoreManager.setCurrentEffecdedBitmap(this,null);
                    this.photoPath = new File(pictuePath);
                    String extension = Utils.getExtension(pictuePath);
                    Utils.saveFileExt(this,extension);
                    this.bitmap = Utils.decodeSampledBitmapFromResource(this.photoPath, IMAGE_SIZE, IMAGE_SIZE);

                    if (this.bitmap != null) {
                        bitmap2 = Utils.scaleDown2(this.bitmap, IMAGE_SIZE, true);
                        StoreManager.setCurrentBitmap(this,bitmap2);
                    }else {
                        bitmap2 = Utils.scaleDown2(BitmapFactory.decodeFile(pictuePath), IMAGE_SIZE, true);
                        StoreManager.setCurrentBitmap(this,bitmap2);
                    }
                StoreManager.setCurrentEffecdedBitmap(this, bitmap2);
            }

            // showTakenPicture ignores a null or recycled bitmap, so every failed branch ends with
            // an empty view.
            showTakenPicture(bitmap2);
        }catch (Exception e){

        }
    }

    /**
     * Scales the bitmap to IMAGE_SIZE and shows it. Only when a starter has set isNewImage does it
     * also store the result as the original, and it then clears the flag so rotations and re-shows
     * do not overwrite it.
     */
    private void showTakenPicture( final Bitmap originalBitmap) {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            boolean isFromCamera = getIntent().getBooleanExtra("arg_is_camera", false);
            this.bitmap = Utils.scaleDown2(originalBitmap, IMAGE_SIZE, true);

            if(Utils.isNewImage){
                StoreManager.setCurrentOriginalBitmap(this,bitmap);
                Utils.isNewImage = false;
            }
            imageViewCenter.setImageBitmap(
                    this.bitmap
           );
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("rrrrrrrrrrrrrr", "ooooooooooooo");
        onbtnBackClick();
    }

    /**
     * Used by modules to commit an edited image. The argument must be a different object from the
     * held bitmap, because the held one is recycled first. Both the current and effected copies in
     * StoreManager point to the new bitmap, and the view is reset to fit the screen.
     */
    @Override
    public void changeMainBitmap(Bitmap bitmap) {
        if(this.bitmap!=null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        StoreManager.setCurrentBitmap(this,bitmap);
        StoreManager.setCurrentEffecdedBitmap(this,bitmap);
        imageViewCenter.setImageBitmap(this.bitmap);
        imageViewCenter.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    /**
     * Item 0 is the post action. For one package, item 1 is given a new icon and then hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);

        this.menuG = menu;
        if ("com.leapzip.whatsapp.sticker.maker.status.video".equals(getPackageName())) {
            menu.getItem(1).setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_right_arrow_in_circle_black));
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The post item has two meanings, set by its title. Any title other than "done" (normally
        // the save string) saves or forwards; "done" accepts the open module.
        if (!"done".equals(item.getTitle())  && item.getItemId() == R.id.action_post) {
            acceptForward();
            return true;
        }

        if ("done".equals(item.getTitle()) && item.getItemId() == R.id.action_post) {
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if(module!=null) {
                // Clears the flag so that a later acceptFinished does not open a module after a
                // plain accept.
                callAcceptFinished = false;
                module.onAcceptClick(this);
                // After the module applies its change, the UI returns to save mode and the main
                // menu.
                changeMenuToSave();
                setInitialFragments();
            }
        }else if (item.getItemId() == R.id.action_rotate) {
            // postRotate(-90) turns the image a quarter turn counterclockwise, with the true flag
            // enabling filtering; a 1200x900 bitmap becomes 900x1200.
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The original is rotated with the same matrix so it stays aligned with the working
            // image. The crop and mask caches are cleared because they no longer match the new
            // orientation.
            Bitmap extractedBitmap = StoreManager.getCurrentOriginalBitmap(this);
            extractedBitmap = Bitmap.createBitmap(extractedBitmap, 0, 0, extractedBitmap.getWidth(), extractedBitmap.getHeight(), matrix, true); // rotating bitmap

            StoreManager.setCurrentOriginalBitmap(this,extractedBitmap);
            StoreManager.setCurrentBitmap(this,bitmap);
            StoreManager.setCurrentEffecdedBitmap(this,bitmap);
            StoreManager.setCurrentCropedBitmap(this,null);
            StoreManager.setCurrentCroppedMaskBitmap(this,null);
            // isNewImage is already false here, so showTakenPicture does not overwrite the rotated
            // original set just above.
            showTakenPicture(bitmap);
        }
        return true;
    }

    /**
     * Enters module-editing mode: the post item becomes a "done" check and the back arrow becomes
     * a close icon tagged "close". If the menu is not yet created, neither the menu nor the
     * toolbar is changed.
     */
    @Override
    public void changeMenuToAccept() {
        if(menuG!=null) {
            menuG.getItem(0).setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp));
            menuG.getItem(0).setTitle("done");

            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.close_black_24dp));
            toolbar.setTag("close");
        }
    }

    /**
     * Undoes changeMenuToAccept: clears the icon, restores the save title and the back arrow, and
     * puts back the "back" tag.
     */
    @Override
    public void changeMenuToSave() {
        if(menuG!=null) {
            menuG.getItem(0).setIcon(null);
            menuG.getItem(0).setTitle(R.string.text_action_save);

            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            toolbar.setTag("back");
        }
    }

    /**
     * Collage sessions return to the caller with the edited bitmap left in StoreManager; all
     * others go to the save flow.
     */
    private void acceptForward() {
            if (getIntent().getBooleanExtra("from_collage", false)) {
                back();
            } else {
                startSave();
            }
    }

    private void back() {
        // Calls the superclass directly, because the overridden onBackPressed would show the save
        // prompt again.
        super.onBackPressed();
    }

    /**
     * Holds the last save prompt built by backButtonAlertBuilder.
     */
    AlertDialog saveImageAlert;
    /**
     * Asks whether to save before leaving. Yes runs acceptForward, Cancel only closes the dialog,
     * and No leaves without saving by a route that depends on the package.
     */
    private void backButtonAlertBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the message shown in the alert
        builder.setMessage( getResources().getString(R.string.text_save_image_question));

        builder.setCancelable(true);

        // Set the positive button with yes name, DialogInterface.OnClickListener is method is called when positive button is clicked.
        builder.setPositiveButton(getResources().getString(R.string.answer_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                acceptForward();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicks on Cancel.
            }
        });

        // Set the Negative button, it is also with the DialogInterface.OnClickListener,
        // it is called when user click no on Alert Dialog Box.
        builder.setNegativeButton(getResources().getString(R.string.answer_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // For this package, when isPackOnline is not 1 the pack details activity opens for
                // the stored pack id and the editor finishes. Any exception there ends the handler
                // with no navigation.
                if("com.leapzip.whatsapp.sticker.maker.status.video".equals(getPackageName())) {
                    if(Utils.isPackOnline(getApplicationContext())!=1){
                        try {
                            int packId = Utils.getPackId(EditorMainPhoto.this);

                            Intent i = new Intent(EditorMainPhoto.this, Class.forName("com.leapzip.whatsappcommon.whatsapp_api.StickerPackDetailsActivity3"));
                            i.putExtra("show_up_button",true);
                            i.putExtra("extra_pack_id", packId);
                            i.putExtra("show_plus_button",true);
                            i.putExtra("back_to_home", "home");
                            startActivity(i);
                            finish();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                }else  if("com.leapzip.whatsapp.sticker.maker".equals(getPackageName())) {
                    // goes straight to the home page below
                }else{
                    // For other packages the home page opens directly. An IllegalStateException
                    // falls through to the single retry below.
                    try {
                        Utils.openHomePage(EditorMainPhoto.this);
                        return;
                    } catch (IllegalStateException e) {
                    }
                }
                // Reached for the online-pack case, for the second sticker package, and after an
                // IllegalStateException from the first attempt.
                Utils.openHomePage(EditorMainPhoto.this);
            }
        });

        // Create the Alert dialog
        saveImageAlert = builder.create();

        // Show the Alert Dialog box
        saveImageAlert.show();
    }

    /**
     * Back and the toolbar arrow both come here. "back" either returns to the collage or asks
     * about saving, while "close" asks whether to keep the open module's change, with no target
     * module.
     */
    public void onbtnBackClick() {

        if("back".equals(toolbar.getTag())) {
                if (getIntent().getBooleanExtra("from_collage", false)) {
                    back();
                }else {
                    backButtonAlertBuilder();
                }
            }else if("close".equals(toolbar.getTag())) {
                closeFromModule(null);
            }
    }

    @Override
    public void acceptFinished() {
        if(callAcceptFinished){
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if(module!=null) {
                module.onIconClick(outer);
            }
        }
    }

    /**
     * Asks whether to keep the open module's change before closing it. A non-null module is one to
     * open next, and it is recorded in callAcceptFinished so acceptFinished can open it.
     */
    @Override
    public void closeFromModule(IEditorModule module) {
        if(module!=null){
            callAcceptFinished = true;
        }else{
            callAcceptFinished = false;
        }

        String message = getResources().getString(R.string.text_save_image_question_from_module);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the message shown in the alert
        builder.setMessage(message);

        builder.setCancelable(true);

        // Set the positive button with yes name, DialogInterface.OnClickListener is method is called when positive button is clicked.
        builder.setPositiveButton( getResources().getString(R.string.answer_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // currentModule is read before the field is reassigned. The accept therefore
                // applies to the module that was open, while the fragment's field now names the
                // requested module.
                IEditorModule currentModule = mainMenuFragment.getCurrentModule();
                if(currentModule!=null) {
                    if(module!=null){
                        mainMenuFragment.currentModule = module;
                    }
                    currentModule.onAcceptClick(outer);
                    changeMenuToSave();
                    setInitialFragments();
                }
            }
        });
        // Cancel leaves the module open and the menu in accept mode.
        builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicks on Cancel.
            }
        });

        // Set the Negative button, it is also with the DialogInterface.OnClickListener,
        // it is called when user click no on Alert Dialog Box.
        builder.setNegativeButton(getResources().getString(R.string.answer_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Same swap as the Yes branch, but the open module discards its change through
                // onCloseClick.
                IEditorModule currentModule = mainMenuFragment.getCurrentModule();
                if(currentModule!=null) {
                    if(module!=null){
                        mainMenuFragment.currentModule = module;
                    }
                    currentModule.onCloseClick(outer);
                    changeMenuToSave();
                    setInitialFragments();
                    // Only in this branch is the requested module opened at once. In the Yes
                    // branch, opening waits for acceptFinished to be called while the flag is
                    // still set.
                    if(module!=null){
                        acceptFinished();
                    }
                }
            }
        });

        // Create the Alert dialog
        AlertDialog saveImageAlert = builder.create();

        // Show the Alert Dialog box
        saveImageAlert.show();
    }

    @Override
    public void changeBottomFragment(Fragment fragment) {

        // Replaces whatever is in the bottom container. commit() runs asynchronously and throws
        // IllegalStateException if called after the activity saved its state.
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.controls_container, fragment);

        ft.commit();
    }

    @Override
    public void changeMiddleFragment(Fragment fragment) {
        // Same replace-and-commit as changeBottomFragment, but for the preview container above the
        // controls.
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.preview_container, fragment);

        ft.commit();
    }

    /**
     * The sticker packages go to the pack list with sticker id 1. All others open an ad activity
     * that then forwards to the configured save/share activity, and the editor finishes. If the
     * target class is missing, the exception is printed and the editor stays open.
     */
    private void startSave() {
        if ("com.leapzip.whatsapp.sticker.maker.status.video".equals(getPackageName()) || "com.leapzip.whatsapp.sticker.maker".equals(getPackageName())) {
            try {
                Utils.setStickerId(EditorMainPhoto.this, 1);
                Intent i = new Intent(EditorMainPhoto.this, Class.forName("com.leapzip.whatsappcommon.activity.AllPacksActivity"));
                startActivity(i);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Settings settings = AppSettings.getInstance(this);
                // 1 when no rewarded ad unit is configured
                int showToAd = "-1".equals(settings.currentAdInfo.adMobRewardedAdUnit) || "0".equals(settings.currentAdInfo.adMobRewardedAdUnit) ? 1 : 0;
                Intent i = new Intent(this, Class.forName("com.lorrolin.socialnetwork.activity.AdActivity"));
                i.putExtra("arg_activity_path_to_ad", settings.saveShareImageActivityPath);
                i.putExtra("arg_activity_show_to_ad", showToAd);
                startActivity(i);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the screen to its base layout: main menu at the bottom, control line hidden, and an
     * empty fragment in the preview area that replaces any module preview.
     */
    @Override
    public void setInitialFragments() {
        changeBottomFragment(mainMenuFragment);
        controlLine.setVisibility(View.GONE);
        changeMiddleFragment(new Fragment());
    }

    @Override
    public void setControlLineVisible() {
        controlLine.setVisibility(View.VISIBLE);
    }

    @Override
    public ImageViewTouch getImageViewCenter() {
        return imageViewCenter;
    }

    /**
     * Resolves the string resource through the given context and delegates to the String overload.
     */
    @Override
    public Dialog getLoadingDialog(Context context, int loadingText, boolean cancelable) {
        return getLoadingDialog(context, context.getString(loadingText), cancelable);
    }
    public Dialog getLoadingDialog(Context context,String loadingText, boolean cancelable) {

        // The dialog is only built here; showing and dismissing it are up to the caller.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(loadingText);

        return dialog;
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isFromCamera() {
        // Read from the intent on each call. startFromCamera puts true, startFromHome puts false,
        // and the other starters pass their argument through.
        return getIntent().getBooleanExtra("arg_is_camera", false);
    }

    @Override
    public boolean isAcceptExist() {
        // True only in accept mode, that is, after changeMenuToAccept set the post item's title to
        // "done".
        return menuG!=null
                && "done".equals(menuG.getItem(0).getTitle());
    }


    @Override
    protected void onResume() {
        super.onResume();
            // Reapplies the reduced size for that package on every resume before relaying the
            // event to the registered listener.
            if ("lorrolin.dispersion.pixel.effect".equals(getPackageName())) {
                IMAGE_SIZE = 816;
            }
            if (onResumeListener != null) {
                onResumeListener.onResume();
            }
    }
    @Override
    public void setOnResumeListener(OnResumeListener onResumeListener) {
        this.onResumeListener = onResumeListener;
    }
}
