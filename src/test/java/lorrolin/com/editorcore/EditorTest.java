/*
 * Robolectric tests for the photo editor. They cover how EditorMainPhoto is entered from camera,
 * home, gallery, collage and image screens, which photo it shows and what it stores, and how
 * rotate, save, back and the module menu behave. Helpers write PNGs with a red top-left pixel to
 * the cache folder, call the static start methods on a bare host activity, and rebuild the editor
 * from the intent that host started. StoreManager keeps current, original and effected bitmaps,
 * and Utils keeps the file extension and isNewImage, between one editor and the next, so tests
 * first set whatever they read. Dialog buttons are pressed on the latest AlertDialog, and the main
 * looper is idled so their handlers run.
 */
package lorrolin.com.editorcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.lorrolin.common.Photos;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.lorrolin.makeupmodule.MakeupModule;
import com.lorrolin.makeupmodule.activity.MakeupActivity;
import com.lorrolin.socialnetwork.activity.AdActivity;
import com.lorrolin.socialnetwork.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A photo with a red top-left corner, written as a file. */
    private File photoFile(String name, int width, int height) throws Exception {
        Bitmap photo = Photos.face(width, height);
        // The red pixel at (0, 0) lets the rotate test see where that corner ends up.
        photo.setPixel(0, 0, Color.RED);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Photos.png(photo));
        }
        return file;
    }

    /**
     * A plain activity serves only as the caller of the static start methods, so the intent they
     * start can be read from its shadow.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static EditorMainPhoto open(Intent intent) {
        return Robolectric.buildActivity(EditorMainPhoto.class, intent).setup().get();
    }

    /**
     * Starts the editor as the camera flow does and builds it from the intent the caller started.
     */
    private EditorMainPhoto fromCamera(String name, int width, int height) throws Exception {
        Activity camera = host();
        EditorMainPhoto.startFromCamera(camera, photoFile(name, width, height).getPath());
        return open(next(camera));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the center view holds a BitmapDrawable; its bitmap is what the tests measure.
     */
    private static Bitmap shown(EditorMainPhoto editor) {
        return ((BitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap();
    }

    private static Menu menu(EditorMainPhoto editor) {
        // The looper is idled before the toolbar menu is read, so pending menu setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        return editor.toolbar.getMenu();
    }

    /**
     * Presses a button on the most recently shown dialog, then idles so work the listener posted
     * runs too.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraPhotoIsShownScaledAndKeptAsOriginal() throws Exception {
        Activity camera = host();
        // startFromCamera finishes its caller.
        EditorMainPhoto.startFromCamera(camera, photoFile("camera.png", 1600, 1200).getPath());
        assertTrue(camera.isFinishing());
        EditorMainPhoto editor = open(next(camera));

        // 1600×1200 is shown at 1200×900 (scale 1200 / 1600 = 0.75), and the same scaled photo is
        // kept as original and effected, with extension .png and isNewImage false.
        assertEquals(1200, shown(editor).getWidth());
        assertEquals(900, shown(editor).getHeight());
        assertEquals(900, StoreManager.getCurrentOriginalBitmap(context).getHeight());
        assertEquals(1200, StoreManager.getCurrentEffecdedBitmap(context).getWidth());
        assertEquals(".png", Utils.getFileExt(context));
        assertFalse(Utils.isNewImage);

        // a later photo of the same session is no new image: the original stays
        Activity home = host();
        // With false, the 400-wide photo is shown but the original stays at 1200 wide.
        EditorMainPhoto.startFromHome2(home, photoFile("second.png", 400, 800).getPath(), false);
        assertEquals(400, shown(open(next(home))).getWidth());
        assertEquals(1200, StoreManager.getCurrentOriginalBitmap(context).getWidth());
    }

    /** The media store as far as the editor asks it: the display name of one picture. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, projection and selection and always returns one row with the display name,
         * from which the editor takes its .jpg extension.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"holiday.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void mediaStorePhotoIsDecodedByItsId() throws Exception {
        // Registered under the media store authority so the display-name query reaches it; the
        // image bytes for the id uri come from the shadow resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        byte[] png = Photos.png(Photos.face(2600, 1300));
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        // Cleared first so the assertion below shows that startFromHome sets it.
        Utils.isNewImage = false;

        Activity home = host();
        EditorMainPhoto.startFromHome(home, 42L);
        assertTrue(Utils.isNewImage);
        EditorMainPhoto editor = open(next(home));

        // sampled by 2 to 1300x650, then scaled down to 1200 wide
        assertEquals(1200, shown(editor).getWidth());
        // 1300×650 scaled to 1200 wide: 650 × 1200 / 1300 = 600.
        assertEquals(600, shown(editor).getHeight());
        assertEquals(".jpg", Utils.getFileExt(context));
        assertEquals(600, StoreManager.getCurrentOriginalBitmap(context).getHeight());
    }

    @Test
    public void sourcesAreTakenInOrderGalleryCollageIdPath() throws Exception {
        // Each source has its own width (current 300, effected 500, file 100), so the shown width
        // tells which one the editor used.
        StoreManager.setCurrentBitmap(context, Photos.plain(300, 200));
        StoreManager.setCurrentEffecdedBitmap(context, Photos.plain(500, 100));
        String path = photoFile("file.png", 100, 100).getPath();
        Intent intent = new Intent(context, EditorMainPhoto.class).putExtra("arg_picture_path", path);

        // Gallery together with from_collage takes the current bitmap even though a readable path
        // is given.
        assertEquals(300, shown(open(new Intent(intent).putExtra("arg_is_gallery", true).putExtra("from_collage", true))).getWidth());
        // no usable path: the last effected photo
        assertEquals(500, shown(open(new Intent(context, EditorMainPhoto.class).putExtra("arg_picture_path", "/no/such.png"))).getWidth());
        // A readable path with no gallery flag shows the file, 100 wide.
        assertEquals(100, shown(open(intent)).getWidth());

        Activity imageScreen = host();
        // The image-screen entry shows a 100-wide photo, the width of the file opened just before.
        EditorMainPhoto.startFromImageActivity(imageScreen, false, true);
        assertEquals(100, shown(open(next(imageScreen))).getWidth());
    }

    @Test
    public void collageOpensTheStoredPhotoAndBackReturnsAtOnce() {
        StoreManager.setCurrentBitmap(context, Photos.plain(300, 200));
        Activity collage = host();
        // Unlike the camera start, startFromCollage leaves its caller running.
        EditorMainPhoto.startFromCollage(collage, false, true);
        assertFalse(collage.isFinishing());
        EditorMainPhoto editor = open(next(collage));
        assertEquals(200, shown(editor).getHeight());

        // Opened from a collage, back finishes the editor without a confirm dialog.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // saving a collage returns to it as well
        EditorMainPhoto again = open(new Intent(context, EditorMainPhoto.class).putExtra("from_collage", true));
        // From a collage, action_post finishes the editor and starts nothing.
        again.onOptionsItemSelected(menu(again).findItem(R.id.action_post));
        assertTrue(again.isFinishing());
        assertNull(next(again));
    }

    @Test
    public void rotateTurnsPhotoAndOriginalAQuarterCounterClockwise() throws Exception {
        EditorMainPhoto editor = fromCamera("rotate.png", 400, 300);

        editor.onOptionsItemSelected(menu(editor).findItem(R.id.action_rotate));
        Bitmap photo = shown(editor);
        // Width and height swap, 400×300 to 300×400, so the bottom-left pixel is (0, 399).
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
        // the top-left corner turns to the bottom-left
        assertEquals(Color.RED, photo.getPixel(0, 399));
        Bitmap original = StoreManager.getCurrentOriginalBitmap(context);
        // The original is turned the same way, and the current bitmap also becomes 400 tall.
        assertEquals(Color.RED, original.getPixel(0, 399));
        assertEquals(400, StoreManager.getCurrentBitmap(context).getHeight());
    }

    @Test
    public void saveGoesThroughTheAdToTheSaveScreenWhichWritesThePhoto() throws Exception {
        EditorMainPhoto editor = fromCamera("save.png", 400, 300);

        // Saving starts AdActivity aimed at SaveShareImageActivity with show flag 1, and finishes
        // the editor.
        editor.onOptionsItemSelected(menu(editor).findItem(R.id.action_post));
        Intent ad = next(editor);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(SaveShareImageActivity.class.getName(), ad.getStringExtra("arg_activity_path_to_ad"));
        assertEquals(1, ad.getIntExtra("arg_activity_show_to_ad", 0));
        assertTrue(editor.isFinishing());

        // The ad activity hands on to the save screen, which writes savedFile when set up.
        Intent save = next(Robolectric.buildActivity(AdActivity.class, ad).setup().get());
        SaveShareImageActivity saved = Robolectric.buildActivity(SaveShareImageActivity.class, save).setup().get();
        assertTrue(saved.savedFile.getName().endsWith(".png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved.savedFile)) {
            in.read(head);
        }
        // The first four bytes must be the PNG signature, 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // The save screen shows the photo at its 400 width, unscaled.
        assertEquals(400, ((BitmapDrawable) ((android.widget.ImageView) saved.findViewById(R.id.savedImage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backDialogYesSavesCancelStaysNoOpensHome() throws Exception {
        StoreManager.setCurrentEffecdedBitmap(context, Photos.plain(300, 200));
        Intent intent = new Intent(context, EditorMainPhoto.class);
        // Back (round 0) or the toolbar's first child (later rounds) opens the same dialog.
        // Neutral starts nothing and keeps the editor open, positive saves through AdActivity,
        // negative opens home; the last two finish the editor.
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        String[] targets = {null, AdActivity.class.getName(), HomeActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            EditorMainPhoto editor = open(intent);
            if (i == 0) {
                editor.onBackPressed();
            } else {
                editor.toolbar.getChildAt(0).performClick();
            }
            click(buttons[i]);
            Intent next = next(editor);
            // next is null in the neutral round, so class names are compared through a null check.
            assertEquals(targets[i], next == null ? null : next.getComponent().getClassName());
            assertEquals(i != 0, editor.isFinishing());
        }
    }

    @Test
    public void bottomMenuOpensMakeupWhoseAppliedResultTheEditorShows() throws Exception {
        EditorMainPhoto editor = fromCamera("makeup.png", 400, 500);

        // The makeup button makes MakeupModule the current module, starts MakeupActivity and
        // finishes the editor.
        editor.findViewById(R.id.makeupModuleButton).performClick();
        assertTrue(editor.mainMenuFragment.getCurrentModule() instanceof MakeupModule);
        assertTrue(editor.isFinishing());
        Intent makeupIntent = next(editor);
        assertEquals(MakeupActivity.class.getName(), makeupIntent.getComponent().getClassName());

        // AsyncTasks run on the calling thread, so makeup work is done before the apply step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MakeupActivity makeup = Robolectric.buildActivity(MakeupActivity.class, makeupIntent).setup().get();
        // Lip button, then the second option, then apply, which leaves the result as the effected
        // bitmap.
        makeup.findViewById(com.lorrolin.makeupmodule.ViewIds.lipButton).performClick();
        ((android.view.ViewGroup) makeup.findViewById(com.lorrolin.makeupmodule.ViewIds.optionContainer)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        makeup.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.lorrolin.makeupmodule.ViewIds.actionApply));
        Bitmap result = StoreManager.getCurrentEffecdedBitmap(context);

        // The editor opened from the makeup screen's intent shows that result, which differs from
        // the original.
        EditorMainPhoto back = open(next(makeup));
        assertTrue(shown(back).sameAs(result));
        assertFalse(shown(back).sameAs(StoreManager.getCurrentOriginalBitmap(context)));
    }

    @Test
    public void moduleApiSwitchesMenuAndReopensTheModule() {
        StoreManager.setCurrentEffecdedBitmap(context, Photos.plain(300, 200));
        EditorMainPhoto editor = open(new Intent(context, EditorMainPhoto.class));
        Menu menu = menu(editor);
        // A module is set directly so the accept-mode calls have one to act on.
        editor.mainMenuFragment.currentModule = new MakeupModule();

        // Accept mode sets the toolbar tag "close"; action_post then returns the tag to "back" and
        // the first title to "Save", and starts nothing.
        editor.changeMenuToAccept();
        assertTrue(editor.isAcceptExist());
        assertEquals("close", editor.toolbar.getTag());
        editor.onOptionsItemSelected(menu.findItem(R.id.action_post));
        assertFalse(editor.isAcceptExist());
        assertEquals("back", editor.toolbar.getTag());
        assertEquals("Save", menu.getItem(0).getTitle().toString());
        assertNull(next(editor));

        // closing the module with "No" reopens the module that closeFromModule was given
        editor.changeMenuToAccept();
        // Back in accept mode asks first, and "No" here starts nothing.
        editor.onBackPressed();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(editor));
        editor.changeMenuToAccept();
        // After closeFromModule with a MakeupModule, "No" leaves accept mode and starts
        // MakeupActivity.
        editor.closeFromModule(new MakeupModule());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isAcceptExist());
        assertEquals(MakeupActivity.class.getName(), next(editor).getComponent().getClassName());
    }
}
