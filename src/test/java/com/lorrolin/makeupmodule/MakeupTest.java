/*
 * Drives the makeup screen and the Makeup algorithm under Robolectric on a 400x300 synthetic face.
 * Each test stores a photo in StoreManager, builds MakeupActivity and presses part buttons, tabs
 * and option views. It then compares the shown bitmap with the photo, or with a result built
 * directly through Makeup, using Photos.changed inside boxes around detected landmarks. AsyncTask
 * work runs on the calling thread and the main looper is idled after each action, so a render has
 * finished before its result is read.
 */
package com.lorrolin.makeupmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.Photos;
import com.lorrolin.common.StoreManager;
import com.lorrolin.makeupmodule.activity.MakeupActivity;
import com.lorrolin.makeupmodule.activity.WhitenSkinActivity;
import com.lorrolin.makeupmodule.algorithm.Feature;
import com.lorrolin.makeupmodule.algorithm.Makeup;
import com.lorrolin.makeupmodule.state.DecodeOptions;
import com.lorrolin.socialnetwork.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.editormodulecommon.ImageViewTouch;

@RunWith(RobolectricTestRunner.class)
public class MakeupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap photo = Photos.face(400, 300);
    /**
     * The 29 face landmarks detected on photo before each test; the box helpers index into them.
     */
    private PointF[] points;

    @Before
    public void runTasksInline() {
        // Running AsyncTask work inline makes each render finish during the click that starts it;
        // one test swaps in a queueing executor to hold renders back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        points = Feature.detectFaces(context, photo, "");
    }

    /**
     * The bitmap must be stored before the activity is built, because the screen reads it during
     * setup; with none stored, it shows an error and finishes.
     */
    private MakeupActivity start(Bitmap current) {
        StoreManager.setCurrentBitmap(context, current);
        return Robolectric.buildActivity(MakeupActivity.class).setup().get();
    }

    private static void click(MakeupActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper delivers work the click posted, such as a finished render, before
        // the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup options(MakeupActivity screen) {
        return screen.findViewById(ViewIds.optionContainer);
    }

    /**
     * Child 0 of a colour strip is the none choice, so colour i sits at child i + 1.
     */
    private static void pick(MakeupActivity screen, int child) {
        options(screen).getChildAt(child).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(MakeupActivity screen) {
        // Expects the image view to hold a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(ViewIds.makeupImage)).getDrawable()).getBitmap();
    }

    /** The box of the given landmarks, grown by pad pixels. */
    private Rect box(int pad, int... indices) {
        // Starting from a zero-size box at the first landmark keeps the origin out of the union,
        // which an empty RectF at (0, 0) would pull in.
        RectF box = new RectF(points[indices[0]].x, points[indices[0]].y, points[indices[0]].x, points[indices[0]].y);
        for (int i : indices) {
            box.union(points[i].x, points[i].y);
        }
        // Adding 1 to right and bottom includes the last landmark's pixel, since those Rect edges
        // are exclusive and the casts truncate. For example, a landmark at x 150.7 with pad 2
        // gives left 148 and right 153, covering pixels 148 to 152.
        return new Rect((int) box.left - pad, (int) box.top - pad, (int) box.right + pad + 1, (int) box.bottom + pad + 1);
    }

    private Rect eyes() {
        // Landmarks 8 to 15 padded by 4, which these tests use as the eye region.
        return box(4, 8, 9, 10, 11, 12, 13, 14, 15);
    }

    private Rect lips() {
        // Landmarks 22 to 25 padded by 2, which these tests use as the lip region.
        return box(2, 22, 23, 24, 25);
    }

    private static Rect whole(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void faceGoesOnNoFaceOrNoPhotoReturnHome() {
        // The detector is expected to find 29 landmarks on the face photo, and the opening strip
        // holds three options.
        assertEquals(29, points.length);
        MakeupActivity screen = start(photo);
        assertFalse(screen.isFinishing());
        assertEquals(3, options(screen).getChildCount());

        // A photo without the skin oval: the screen shows the no-face error, starts HomeActivity
        // and finishes.
        MakeupActivity noFace = start(Photos.plain(400, 300));
        assertEquals(context.getString(StringIds.errorNoFace), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(noFace).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noFace.isFinishing());

        // With no stored photo, the screen shows the no-image error and finishes.
        StoreManager.setCurrentBitmap(context, null);
        MakeupActivity noPhoto = Robolectric.buildActivity(MakeupActivity.class).setup().get();
        assertEquals(context.getString(StringIds.errorNoImage), ShadowToast.getTextOfLatestToast());
        assertTrue(noPhoto.isFinishing());
    }

    @Test
    public void partButtonsRebuildTheOptionStrip() {
        MakeupActivity screen = start(photo);
        TabLayout tabs = screen.findViewById(ViewIds.tabLayout);
        click(screen, ViewIds.eyeShadowButton);
        assertEquals(3, options(screen).getChildCount());
        // Selecting tab 0 switches the eye-shadow strip from styles to colour sets.
        tabs.getTabAt(0).select();
        // "none" and one row of three swatches per eye-shadow set
        assertEquals(4, options(screen).getChildCount());
        assertEquals(ViewIds.shadowItem, options(screen).getChildAt(1).getId());
        // The second set's row is tagged 3, the index in eyeShadowColors where its three swatches
        // start, as the swatch test checks with colours 3 to 5.
        assertEquals(3, options(screen).getChildAt(2).getTag());

        click(screen, ViewIds.lipButton);
        assertEquals(6, options(screen).getChildCount());
        // With lips current, tab 1 of the tab strip is expected to be unclickable; with iris
        // current, tab 0 is.
        assertFalse(((ViewGroup) tabs.getChildAt(0)).getChildAt(1).isClickable());

        click(screen, ViewIds.irisButton);
        // "none" and the three iris styles
        assertEquals(4, options(screen).getChildCount());
        // The first iris option after none shows the first iris thumbnail.
        assertEquals(R.drawable.iris_thumb_0, shadowOf(((ImageView) options(screen).getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertFalse(((ViewGroup) tabs.getChildAt(0)).getChildAt(0).isClickable());

        click(screen, ViewIds.blushButton);
        assertEquals(3, options(screen).getChildCount());
        // Choosing spinner item 1 lists none plus one swatch per blush colour.
        screen.<android.widget.Spinner>findViewById(ViewIds.styleSpinner).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 + context.getResources().getIntArray(ArrayIds.blushColors).length, options(screen).getChildCount());
    }

    private static int centre(Drawable swatch) {
        // The swatch is drawn into a 30x30 bitmap and its middle pixel is read, so a border or
        // rounded corners do not affect the compared colour.
        Bitmap drawn = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        swatch.setBounds(0, 0, 30, 30);
        swatch.draw(new Canvas(drawn));
        return drawn.getPixel(15, 15);
    }

    /** The button's background, drawn, left of its text. */
    private static int background(View button) {
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        // Sampling inside the left padding at mid height reads the background rather than text
        // glyphs.
        return drawn.getPixel(button.getPaddingLeft() / 2, button.getHeight() / 2);
    }

    @Test
    public void swatchesShowTheirOwnColoursAndPartButtonsStayReadable() {
        MakeupActivity screen = start(photo);
        click(screen, ViewIds.lipButton);
        int[] lipColors = context.getResources().getIntArray(ArrayIds.lipColors);
        for (int i = 0; i < lipColors.length; i++) {
            // Swatch i of the lip strip must draw lipColors[i], since child 0 is none.
            assertEquals(lipColors[i], centre(((ImageView) options(screen).getChildAt(i + 1)).getDrawable()));
        }
        click(screen, ViewIds.eyeShadowButton);
        screen.<TabLayout>findViewById(ViewIds.tabLayout).getTabAt(0).select();
        int[] shadowColors = context.getResources().getIntArray(ArrayIds.eyeShadowColors);
        ViewGroup row = (ViewGroup) options(screen).getChildAt(2);
        for (int k = 0; k < 3; k++) {
            // The row at child 2 must show colours 3, 4 and 5 of the eye-shadow list.
            assertEquals(shadowColors[3 + k], centre(((ImageView) row.getChildAt(k)).getDrawable()));
        }

        View shadow = screen.findViewById(ViewIds.eyeShadowButton);
        ViewGroup parts = (ViewGroup) shadow.getParent();
        int selected = background(shadow);
        for (int i = 0; i < parts.getChildCount(); i++) {
            Button part = (Button) parts.getChildAt(i);
            int drawn = background(part);
            // Every part button's text must contrast at least 3 to 1 with its drawn background,
            // and every other part must look different from the selected eye-shadow button.
            assertTrue(ColorUtils.calculateContrast(part.getCurrentTextColor(), drawn) >= 3);
            if (part != shadow) {
                assertNotEquals(selected, drawn);
            }
        }
    }

    @Test
    public void eachChoiceRebuildsTheFaceWherePartIs() {
        MakeupActivity screen = start(photo);
        click(screen, ViewIds.lipButton);
        pick(screen, 1);
        Bitmap lipped = shown(screen);
        // Lip colour 1 must change more than 50 pixels in the lip box and none in the eye box.
        assertTrue(Photos.changed(photo, lipped, lips()) > 50);
        assertEquals(0, Photos.changed(photo, lipped, eyes()));

        click(screen, ViewIds.eyeBrowButton);
        pick(screen, 2);
        Bitmap browed = shown(screen);
        // Brow style 2 must change more than 20 pixels around landmarks 0 to 7 and leave the lips
        // as they were.
        assertTrue(Photos.changed(lipped, browed, box(3, 0, 1, 2, 3, 4, 5, 6, 7)) > 20);
        assertEquals(0, Photos.changed(lipped, browed, lips()));

        // a weaker slider position on release gives a lighter brow
        SeekBar slider = screen.findViewById(ViewIds.intensitySeekBar);
        slider.setProgress(30);
        // Only the release is reported to the listener, and the test expects the brow to be redone
        // at 30, so the pixel at landmark 1 must then differ.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap lighter = shown(screen);
        assertNotEquals(browed.getPixel((int) points[1].x, (int) points[1].y), lighter.getPixel((int) points[1].x, (int) points[1].y));
        assertEquals(0, Photos.changed(lipped, lighter, lips()));

        // "none" removes the lips only
        click(screen, ViewIds.lipButton);
        // Picking none under lips must restore the lip box to the photo while the eye region of
        // the previous result stays.
        pick(screen, 0);
        Bitmap noLips = shown(screen);
        assertEquals(0, Photos.changed(photo, noLips, lips()));
        assertEquals(0, Photos.changed(lighter, noLips, eyes()));
    }

    /** The photo with one eye-shadow style in the colour set that starts at firstColor. */
    private Bitmap shadowed(int style, int firstColor) {
        // Builds the expected result straight from Makeup. The masks for style s are the three
        // drawables starting at eyeShadowTextureFirst + 3s, so style 2 uses offsets 6, 7 and 8.
        // The colours are three consecutive entries starting at firstColor.
        int[] colors = context.getResources().getIntArray(ArrayIds.eyeShadowColors);
        Bitmap[] masks = new Bitmap[3];
        for (int k = 0; k < 3; k++) {
            masks[k] = mask(DrawableIds.eyeShadowTextureFirst + style * 3 + k);
        }
        Makeup makeup = new Makeup(photo, points);
        makeup.applyEyeShadow(masks, new int[]{colors[firstColor], colors[firstColor + 1], colors[firstColor + 2]}, 1);
        return makeup.getResultBitmap();
    }

    @Test
    public void eyeShadowAndBlushKeepTheirStyleAndColourAcrossChoices() {
        MakeupActivity screen = start(photo);
        TabLayout tabs = screen.findViewById(ViewIds.tabLayout);
        click(screen, ViewIds.eyeShadowButton);
        // Child k of the style strip gives style k; with no set chosen yet, the first set, colours
        // 0 to 2, is used.
        pick(screen, 2);
        // no colour set chosen yet: the first set
        assertEquals(0, Photos.changed(shadowed(2, 0), shown(screen), whole(photo)));
        tabs.getTabAt(0).select();
        // In the colour strip, child 2 is the set starting at colour 3, and the style chosen
        // earlier, 2, is kept.
        pick(screen, 2);
        assertEquals(0, Photos.changed(shadowed(2, 3), shown(screen), whole(photo)));

        // a lip colour, undone while eye shadow is the current part, then another shadow style
        click(screen, ViewIds.lipButton);
        pick(screen, 2);
        click(screen, ViewIds.eyeShadowButton);
        // Undo is pressed while eye shadow is the current part; it removes the lips, which were
        // applied last, leaving the shadow alone.
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.actionUndo));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Photos.changed(shadowed(2, 3), shown(screen), whole(photo)));
        tabs.getTabAt(1).select();
        pick(screen, 0);
        // Back on the style tab, style 0 keeps the chosen colour set that starts at 3.
        assertEquals(0, Photos.changed(shadowed(0, 3), shown(screen), whole(photo)));

        // blush style 0 (its stored id is 0) stays when a colour is picked
        MakeupActivity blushed = start(photo);
        click(blushed, ViewIds.blushButton);
        pick(blushed, 0);
        blushed.<TabLayout>findViewById(ViewIds.tabLayout).getTabAt(0).select();
        // After picking blush style 0, child 2 of the colour strip is blush colour 1.
        pick(blushed, 2);
        Makeup round = new Makeup(photo, points);
        // The mask keeps the colour bits and only the top alpha bit, so an opaque colour is
        // applied with alpha 0x80.
        round.applyBlush(Makeup.BlushTexture.values()[0], context.getResources().getIntArray(ArrayIds.blushColors)[1] & 0x80FFFFFF, 1);
        assertEquals(0, Photos.changed(round.getResultBitmap(), shown(blushed), whole(photo)));
    }

    @Test
    public void aStyleTappedWhileARenderWaitsIsTheOneShown() {
        // Two screens make the same choices. On the second, the renders for lash styles 2 and 1
        // are queued instead of run, then run in order afterwards. It must still match the first
        // screen, which shows style 1, so the later tap wins.
        MakeupActivity[] screens = {start(photo), start(photo)};
        List<Runnable> waiting = new ArrayList<>();
        for (MakeupActivity screen : screens) {
            pick(screen, 0);
            click(screen, ViewIds.eyeShadowButton);
            pick(screen, 0);
            click(screen, ViewIds.eyeLashButton);
            if (screen == screens[1]) {
                ShadowPausedAsyncTask.overrideExecutor(waiting::add);
                pick(screen, 2);
            }
            pick(screen, 1);
        }
        waiting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Photos.changed(shown(screens[0]), shown(screens[1]), whole(photo)));
    }

    @Test
    public void undoRemovesTheLastPartAndResultShowsTheResult() {
        MakeupActivity screen = start(photo);
        click(screen, ViewIds.lipButton);
        // Lip colour 3 then lash style 1; the lashes must change the eye region.
        pick(screen, 3);
        click(screen, ViewIds.eyeLashButton);
        pick(screen, 1);
        Bitmap both = shown(screen);
        assertTrue(Photos.changed(photo, both, eyes()) > 0);

        // Undo removes the lashes, the last part applied, and must leave the lips untouched.
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.actionUndo));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap undone = shown(screen);
        assertEquals(0, Photos.changed(photo, undone, eyes()));
        assertEquals(0, Photos.changed(both, undone, lips()));

        click(screen, ViewIds.resultButton);
        // The result button must show exactly the undone bitmap.
        assertEquals(0, Photos.changed(undone, shown(screen), whole(undone)));
    }

    @Test
    public void applyStoresTheResultAndCloseLeavesWithoutIt() {
        MakeupActivity screen = start(photo);
        click(screen, ViewIds.blushButton);
        pick(screen, 0);
        // Apply stores the shown bitmap as current and starts EditorMainPhoto. The effected bitmap
        // must differ from the photo in a box padded by 30 around landmarks 20 and 21.
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.actionApply));
        Bitmap stored = StoreManager.getCurrentBitmap(context);
        assertEquals(0, Photos.changed(shown(screen), stored, whole(stored)));
        assertTrue(Photos.changed(photo, StoreManager.getCurrentEffecdedBitmap(context), box(30, 20, 21)) > 100);
        assertEquals(EditorMainPhoto.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        MakeupActivity closing = start(photo);
        click(closing, ViewIds.eyeBrowButton);
        pick(closing, 0);
        // Back asks for confirmation; after the positive button, the editor opens and the stored
        // photo carries no brow.
        closing.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorMainPhoto.class.getName(), shadowOf(closing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Photos.changed(photo, StoreManager.getCurrentBitmap(context), whole(photo)));
    }

    @Test
    public void whitenSkinOpensItsScreenAndHairColourIsSwallowed() {
        MakeupActivity screen = start(photo);
        click(screen, ViewIds.hairColorButton);
        // The hair colour button starts nothing and leaves the screen open; whiten skin hands over
        // to its own screen and finishes this one.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        click(screen, ViewIds.whitenSkinButton);
        assertEquals(WhitenSkinActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dragAndPinchMoveAndZoomFromTheFittedMatrix() {
        MakeupActivity screen = start(photo);
        ImageView view = screen.findViewById(ViewIds.makeupImage);
        Matrix fitted = screen.<ImageViewTouch>findViewById(ViewIds.touchImage).getImageViewMatrix();
        // The makeup image starts from the fitted matrix of the touch view; a one-finger drag from
        // (10, 10) to (30, 40) adds a (20, 30) translation.
        assertEquals(fitted, view.getImageMatrix());

        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_DOWN, 10, 10));
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_MOVE, 30, 40));
        Matrix dragged = new Matrix(fitted);
        dragged.postTranslate(20, 30);
        assertEquals(dragged, view.getImageMatrix());

        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_UP, 30, 40));
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger lands 100 pixels right of the first; spreading them to 200 about the
        // same centre (150, 100) doubles the zoom on top of the drag.
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        screen.onImageTouch(view, Photos.touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        dragged.postScale(2, 2, 150, 100);
        float[] expected = new float[9], actual = new float[9];
        dragged.getValues(expected);
        view.getImageMatrix().getValues(actual);
        for (int i = 0; i < 9; i++) {
            // Compared within 1e-3 because the scale is computed in floats.
            assertEquals(expected[i], actual[i], 1e-3);
        }
    }

    @Test
    public void countedDrawablesHaveConsecutiveIds() {
        // Each run lists a drawable prefix and its count. The ids from the first one upward must
        // be named prefix_0, prefix_1 and so on, because shadowed reaches them by adding style * 3
        // + k.
        String[][] runs = {{"eyebrow_texture", "3"}, {"eyelash_texture", "3"}, {"eyeshadow_texture", "9"}, {"iris_texture", "6"},
                {"eyebrow_thumb", "3"}, {"eyelash_thumb", "3"}, {"eyeshadow_thumb", "3"}, {"iris_thumb", "3"}, {"blush_thumb", "3"}};
        int[] firsts = {DrawableIds.eyeBrowTextureFirst, DrawableIds.eyeLashTextureFirst, DrawableIds.eyeShadowTextureFirst,
                DrawableIds.irisTextureFirst, DrawableIds.eyeBrowThumbFirst, DrawableIds.eyeLashThumbFirst,
                DrawableIds.eyeShadowThumbFirst, DrawableIds.irisThumbFirst, DrawableIds.blushThumbFirst};
        for (int r = 0; r < runs.length; r++) {
            for (int k = 0; k < Integer.parseInt(runs[r][1]); k++) {
                assertEquals(runs[r][0] + "_" + k, context.getResources().getResourceEntryName(firsts[r] + k));
            }
        }
        assertEquals(DrawableIds.eyeBrowThumbFirst + 2, DrawableIds.eyeBrowThumbLast);
        assertEquals(DrawableIds.irisThumbFirst + 2, DrawableIds.irisThumbLast);
        assertEquals(Makeup.BlushTexture.values().length, 3);
        // Eye-shadow colours come in sets of three, so their count must divide by 3.
        assertEquals(0, context.getResources().getIntArray(ArrayIds.eyeShadowColors).length % 3);
    }

    @Test
    public void setSingleElementReusesOnlyOneElementArrays() throws Exception {
        // setSingleElement is private and static, so it is reached through reflection with a null
        // receiver.
        Method set = MakeupActivity.class.getDeclaredMethod("setSingleElement", int[].class, int.class);
        set.setAccessible(true);
        int[] single = {4};
        // A one-element array is reused and overwritten, while a longer array or null gives a new
        // one-element array.
        assertSame(single, set.invoke(null, single, 7));
        assertEquals(7, single[0]);
        int[] triple = {1, 2, 3};
        int[] fresh = (int[]) set.invoke(null, triple, 9);
        assertEquals(1, fresh.length);
        assertEquals(9, fresh[0]);
        assertEquals(1, ((int[]) set.invoke(null, null, 5)).length);
    }

    private Bitmap mask(int id) {
        // Masks are decoded with the shared alpha options from DecodeOptions.
        return BitmapFactory.decodeResource(context.getResources(), id, DecodeOptions.alphaOptions);
    }

    @Test
    public void eachMakeupPartChangesPixelsInItsOwnRegionOnly() {
        // The expected region for each part: brows, lashes, brows and eyes together for shadow,
        // the tight eye box for iris, a box padded by 40 around landmarks 20 and 21 for blush, and
        // lips.
        Rect[] regions = {box(6, 0, 1, 2, 3, 4, 5, 6, 7), box(6, 8, 9, 10, 11, 12, 13, 14, 15),
                box(6, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), box(1, 8, 9, 10, 11, 12, 13, 14, 15), box(40, 20, 21), lips()};
        int color = 0xFF802040;
        for (int part = 0; part < regions.length; part++) {
            Makeup makeup = new Makeup(photo, points);
            switch (part) {
                case 0: makeup.applyEyeBrow(mask(DrawableIds.eyeBrowTextureFirst), color, 1); break;
                case 1: makeup.applyEyeLash(mask(DrawableIds.eyeLashTextureFirst), color, 1); break;
                case 2: makeup.applyEyeShadow(new Bitmap[]{mask(DrawableIds.eyeShadowTextureFirst),
                        mask(DrawableIds.eyeShadowTextureFirst + 1), mask(DrawableIds.eyeShadowTextureFirst + 2)},
                        new int[]{color, 0xFF204080, 0xFF408020}, 1); break;
                case 3: makeup.applyIris(BitmapFactory.decodeResource(context.getResources(), DrawableIds.irisTextureFirst), color, 1); break;
                case 4: makeup.applyBlush(Makeup.BlushTexture.values()[0], color, 1); break;
                default: makeup.applyLip(color, 1);
            }
            makeup.apply();
            Bitmap result = makeup.getResultBitmap();
            int inside = Photos.changed(photo, result, regions[part]);
            assertTrue("part " + part, inside > 10);
            // Finding the same count over the whole photo as inside the region means nothing
            // outside the region changed.
            assertEquals("part " + part, inside, Photos.changed(photo, result, whole(photo)));
            makeup.reset();
            // After reset, the preview must equal the photo again.
            assertEquals(0, Photos.changed(photo, makeup.getPreviewBitmap(), whole(photo)));
        }
    }
}
