/*
 * Tests the whiten-skin screen under Robolectric on a face with striped skin. Results are scored
 * by roughness, the summed red difference between vertically adjacent pixels, and by brightness,
 * the summed RGB channels. Each test stores the original and opens the screen through
 * restartWhitenActivity on an unstarted MakeupActivity. It then drives the two sliders, the done
 * action, or back with confirmation, and reads the views and StoreManager.
 */
package com.lorrolin.makeupmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrolin.common.Photos;
import com.lorrolin.common.StoreManager;
import com.lorrolin.makeupmodule.activity.MakeupActivity;
import com.lorrolin.makeupmodule.activity.WhitenSkinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import lorrolin.com.editormodulecommon.ImageViewTouch;

@RunWith(RobolectricTestRunner.class)
public class WhitenSkinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A face whose skin is striped, so that smoothing shows. */
    private static Bitmap stripedFace() {
        Bitmap photo = Photos.face(200, 160);
        // Every even row of skin is darkened, so neighbouring rows differ by 24 in red (224
        // against 200). Only pixels exactly equal to SKIN change, so blended oval edges keep their
        // colour.
        for (int y = 0; y < photo.getHeight(); y += 2) {
            for (int x = 0; x < photo.getWidth(); x++) {
                if (photo.getPixel(x, y) == Photos.SKIN) {
                    photo.setPixel(x, y, Color.rgb(200, 150, 120));
                }
            }
        }
        return photo;
    }

    /** Sum of the differences between pixels and the ones below them. */
    private static long roughness(Bitmap bitmap) {
        long sum = 0;
        // Stops one row early because each row is compared with the one below; only the red
        // channel is summed, which is enough because the stripes differ in red.
        for (int y = 0; y + 1 < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                sum += Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x, y + 1)));
            }
        }
        return sum;
    }

    private static long brightness(Bitmap bitmap) {
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                sum += Color.red(p) + Color.green(p) + Color.blue(p);
            }
        }
        return sum;
    }

    private WhitenSkinActivity open(Bitmap original) {
        StoreManager.setCurrentOriginalBitmap(context, original);
        // The activity is built but not created; restartWhitenActivity records an intent on it,
        // and that intent is replayed to build the screen under test.
        MakeupActivity makeup = Robolectric.buildActivity(MakeupActivity.class).get();
        WhitenSkinActivity.restartWhitenActivity(makeup);
        return Robolectric.buildActivity(WhitenSkinActivity.class, shadowOf(makeup).getNextStartedActivity()).setup().get();
    }

    private static Bitmap shown(WhitenSkinActivity screen, int view) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(view)).getDrawable()).getBitmap();
    }

    /** A drag to progress: its first step resets the other bar, whose listener resets this one. */
    private static void release(SeekBar bar, int progress) {
        // SeekBar reports a change only when the value differs, so stepping to 1 first makes a
        // drag to 0 still reach the listener.
        bar.setProgress(1);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void opensWithTheStrongestSmoothingOnBothViews() {
        Bitmap original = stripedFace();
        WhitenSkinActivity screen = open(original);
        Bitmap smooth = shown(screen, ViewIds.imageView);
        // Both views are expected to share one bitmap instance. The opening smoothing must cut
        // roughness below a quarter of the original, with its label showing 500.
        assertSame(smooth, shown(screen, ViewIds.imageViewTouch));
        assertTrue(roughness(smooth) * 4 < roughness(original));
        assertEquals("500", ((TextView) screen.findViewById(ViewIds.smoothValueText)).getText().toString());
    }

    @Test
    public void eachSliderResetsTheOtherAndRedoesThePhotoFromTheOriginal() {
        Bitmap original = stripedFace();
        WhitenSkinActivity screen = open(original);
        SeekBar smooth = screen.findViewById(ViewIds.smoothSeekBar);
        SeekBar whiten = screen.findViewById(ViewIds.whitenSeekBar);

        release(whiten, 10);
        // Whitening resets the smooth bar and its label to 0.
        assertEquals(0, smooth.getProgress());
        assertEquals("0", ((TextView) screen.findViewById(ViewIds.smoothValueText)).getText().toString());
        Bitmap lighter = shown(screen, ViewIds.imageView);
        // Whitening must raise brightness by more than 10 percent. The next line requires the
        // striped original, whose roughness is above 0, to keep more than half its roughness, so
        // whitening alone does not smooth the stripes.
        assertTrue(brightness(lighter) > brightness(original) * 11 / 10);
        assertEquals(roughness(original) > 0, roughness(lighter) > roughness(original) / 2);

        release(smooth, 100);
        assertEquals(0, whiten.getProgress());
        Bitmap smoother = shown(screen, ViewIds.imageViewTouch);
        // Smoothing at 100 must fall between the original and the opening strength, which a
        // freshly opened screen shows, and change brightness by under 1 percent.
        assertTrue(roughness(smoother) < roughness(original));
        assertTrue(roughness(smoother) > roughness(shown(open(original), ViewIds.imageView)));
        assertTrue(Math.abs(brightness(smoother) - brightness(original)) < brightness(original) / 100);

        release(smooth, 0);
        // Smoothing at 0 must reproduce the original exactly, which holds only if each change is
        // redone from the original rather than from the last result.
        assertEquals(0, Photos.changed(original, shown(screen, ViewIds.imageView), new android.graphics.Rect(0, 0, 200, 160)));
    }

    @Test
    public void doneStoresThePhotoAndBackLeavesWithoutIt() {
        Bitmap original = stripedFace();
        WhitenSkinActivity screen = open(original);
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.actionDone));
        // Done stores the shown bitmap as current and a smoothed effected bitmap, then returns to
        // MakeupActivity.
        assertEquals(0, Photos.changed(shown(screen, ViewIds.imageView), StoreManager.getCurrentBitmap(context), new android.graphics.Rect(0, 0, 200, 160)));
        assertTrue(roughness(StoreManager.getCurrentEffecdedBitmap(context)) < roughness(original));
        assertEquals(MakeupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The current bitmap is reset to the original, so the back path can be seen to leave it as
        // it was after the discard is confirmed.
        StoreManager.setCurrentBitmap(context, original);
        WhitenSkinActivity leaving = open(original);
        leaving.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MakeupActivity.class.getName(), shadowOf(leaving).getNextStartedActivity().getComponent().getClassName());
        assertEquals(roughness(original), roughness(StoreManager.getCurrentBitmap(context)));
    }

    @Test
    public void dragAndPinchMoveAndZoomFromTheFittedMatrix() {
        WhitenSkinActivity screen = open(stripedFace());
        ImageView view = screen.findViewById(ViewIds.imageView);
        Matrix expected = screen.<ImageViewTouch>findViewById(ViewIds.imageViewTouch).getImageViewMatrix();
        assertEquals(expected, view.getImageMatrix());

        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_DOWN, 0, 0));
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0));
        // Pointers at 0 and 100 move to 0 and 300, so the span triples and the zoom is about the
        // starting midpoint (50, 0).
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_MOVE, 0, 0, 300, 0));
        expected.postScale(3, 3, 50, 0);
        assertEquals(expected, view.getImageMatrix());
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 300, 0));
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_DOWN, 10, 10));
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_MOVE, 5, 30));
        // After the second pointer lifts, a new one-finger drag from (10, 10) to (5, 30)
        // translates by (-5, 20) on top of the zoom.
        expected.postTranslate(-5, 20);
        assertEquals(expected, view.getImageMatrix());
    }
}
