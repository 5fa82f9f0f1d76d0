/*
 * Lets the user put makeup on the face in the current stored bitmap, one face part at a time, and
 * then either save the result or go back to the main screen. onCreate detects face points, builds
 * a Makeup renderer and wires up the part buttons, tabs, spinner and seek bar. A part button
 * rebuilds the option strip through setupOptions, and each style or color tap fills the shared
 * resourceIds and colors fields and starts runMakeup. runMakeup records the pick in makeupState,
 * resets the renderer and redraws every stored part in a background task, eyebrows first;
 * refreshMakeup removes one record and redraws the rest the same way. The pick handlers and the
 * background renders both write resourceIds and colors, so they lock on the activity.
 */
package com.lorrolin.makeupmodule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrolin.common.AppSettings;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.Settings;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.lorrolin.makeupmodule.ArrayIds;
import com.lorrolin.makeupmodule.DrawableIds;
import com.lorrolin.makeupmodule.MakeupDrawableIds;
import com.lorrolin.makeupmodule.MakeupLayoutIds;
import com.lorrolin.makeupmodule.MakeupStyleIds;
import com.lorrolin.makeupmodule.StringIds;
import com.lorrolin.makeupmodule.ViewIds;
import com.lorrolin.makeupmodule.algorithm.Feature;
import com.lorrolin.makeupmodule.algorithm.FacePart;
import com.lorrolin.makeupmodule.algorithm.Makeup;
import com.lorrolin.makeupmodule.state.ColorArrayLoader;
import com.lorrolin.makeupmodule.state.DecodeOptions;
import com.lorrolin.makeupmodule.state.DrawableUtils;
import com.lorrolin.makeupmodule.state.FaceFeature;
import com.lorrolin.makeupmodule.state.FeatureMap;

import lorrolin.com.editormodulecommon.ImageViewTouch;

/**
 * Acts as the click listener for the part buttons and the result button through onClick.
 */
public class MakeupActivity extends BaseActivity implements View.OnClickListener, LZActivityOnResume {
    private static final String logTag = MakeupActivity.class.getSimpleName();

    /**
     * One LayoutParams object, 30 by 30 dp with 5 dp margins on every side (set by the static
     * block below), which setupOptions hands to several icons at once.
     */
    static final LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(30), Utils.dpToPx(30));

    static {
        int margin = Utils.dpToPx(5);
        iconLayoutParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * Shows the makeup image; onImageTouch drives its matrix, and it starts from touchImageView's
     * matrix.
     */
    private ImageView imageView;

    /**
     * The part whose options are on screen; picks, tab switches and "none" taps all act on it. It
     * stays null until the eyelash click at the end of onCreate.
     */
    private FacePart makeupType;
    /**
     * Resource entries for the current pick: one drawable id for brow and lash, three consecutive
     * ids for eye shadow, two for iris, and a plain style index for blush and lip. applyResource
     * fills it, and applyMakeup reads it directly for eye shadow.
     */
    private int[] resourceIds;
    /**
     * Colors for the current pick: one adjusted color for most parts, or the three raw colors of
     * an eye shadow triple. applyColor fills it.
     */
    private int[] colors;
    private Makeup makeup;
    private LinearLayout optionLayout;
    /**
     * A value of 0 puts style thumbnails in the option strip and 1 puts color swatches there; the
     * tab listener maps tab positions onto these values.
     */
    private int spinnerPosition = 0;

    ProgressBar progressBar;
    /**
     * Per-part record of every applied pick (texture, color, rate and indices); each render
     * redraws all of it, and undo removes entries from it.
     */
    private FeatureMap makeupState = new FeatureMap();
    /**
     * Color arrays indexed by FacePart ordinal. The table is shared by all instances and filled by
     * loadColorTable; slots for parts not loaded there stay null.
     */
    private static final int[][] colorTable = new int[FacePart.values().length][];
    /**
     * Scale of the seek bar: progress divided by this gives the render rate, so a progress of 100
     * maps to 1.0.
     */
    private static int progressMax = 100;
    /**
     * Progress used for the first render after onCreate; most part buttons also set the bar to it.
     */
    private static int defaultIntensity = 100;
    private FirebaseAnalytics analytics;

    /**
     * Compute the mid-point of the two fingers
     *
     * @param point PointF
     * @param event MotionEvent
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        // Average of the first two pointers. For example, (100,200) and (300,400) give (200,300),
        // which serves as the pinch pivot.
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
                .getY(1)) / 2);
    }

    /**
     * Computes the distance between the first two pointers.
     *
     * @param event MotionEvent
     * @return float
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; an offset of 30 by 40 gives 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Pans with one finger and pinch-zooms with two. Each move rebuilds workMatrix from
     * savedMatrix plus the change since the gesture began, so successive moves don't compound.
     * touchMode is 0 for idle, 1 for drag and 2 for zoom.
     */
    public boolean onImageTouch(View v, MotionEvent m) {
        ImageView view = (ImageView) v;
        // workMatrix becomes the same object as imageMatrix, the matrix captured from
        // touchImageView after its first layout, so gestures edit that matrix in place.
        if (this.workMatrix == null) {
            this.workMatrix = this.imageMatrix;
        }
        if (this.savedMatrix == null) {
            this.savedMatrix = new Matrix();
        }
        Log.d("hhhhhhhhhhh3=", "" + view.getHeight() + "");
        switch (m.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Remembers the matrix and the finger position at touch-down; drag offsets are
            // measured from here.
            this.savedMatrix.set(this.workMatrix);
            this.startPoint.set(m.getX(), m.getY());
            this.touchMode = 1;
            break;
        // Lifting one of two fingers ends the gesture until the next touch-down, so the remaining
        // finger doesn't drag.
        case MotionEvent.ACTION_POINTER_UP:
            this.touchMode = 0;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            this.startDistance = spacing(m);

            // Fingers closer than 10 px don't start a pinch. This also keeps the start distance,
            // which later divides the new spread, well away from zero.
            if (this.startDistance > 10f) {
                this.savedMatrix.set(this.workMatrix);
                computeMidpoint(this.midPoint, m);
                this.touchMode = 2;
            }
            break;
        case MotionEvent.ACTION_UP:
            this.touchMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:

            if (this.touchMode == 1) {
                this.workMatrix.set(this.savedMatrix);
                this.workMatrix.postTranslate(m.getX() - this.startPoint.x, m.getY() - this.startPoint.y);
            } else if (this.touchMode == 2) {
                float newDistance = spacing(m);

                if (newDistance > 10f) {
                    this.workMatrix.set(this.savedMatrix);

                    // Ratio of the current spread to the starting spread. Fingers that start 200
                    // px apart and are now 300 px apart give a scale of 1.5 about the midpoint.
                    this.currentScale = newDistance / this.startDistance;
                    this.workMatrix.postScale(this.currentScale, this.currentScale, this.midPoint.x, this.midPoint.y);

                    Log.d("aaaaaaascale=", this.currentScale + "");
                }
            }
            break;
        }

        // The matrix is applied after every event, down and up included, and the event is reported
        // as consumed.
        view.setImageMatrix(this.workMatrix);
        return true;
    }

    TabLayout tabLayout;
    TabLayout.Tab firstTab;
    TabLayout.Tab secondTab;

    /**
     * Adds a color tab and a style tab, in that order, and maps their selection onto
     * spinnerPosition.
     */
    private void setupTabs() {
        firstTab = tabLayout.newTab();
        firstTab.setText(StringIds.tabColor);
        secondTab = tabLayout.newTab();
        secondTab.setText(StringIds.tabStyle);

        tabLayout.addTab(firstTab);
        tabLayout.addTab(secondTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // the first tab shows colors (index 1), the second one styles (index 0)
                int position = tab.getPosition();
                if(position==0) {
                    position = 1;
                } else if(position==1) {
                    position = 0;
                }
                // For lips a tab change doesn't rebuild the option strip, because setupOptions
                // pins lips to colors on its own.
                if (spinnerPosition != position && makeupType != FacePart.LIP) {
                    spinnerPosition = position;
                    setupOptions(makeupType, spinnerPosition);
                } else {
                    spinnerPosition = position;
                }
            }
        });

        // The listener is already attached, so this selection runs it. Position 1 maps to 0, which
        // equals the starting spinnerPosition, so nothing is rebuilt.
        secondTab.select();
    }

    ImageViewTouch touchImageView;
    private SeekBar intensitySeekBar;

    /**
     * Stores a single value. When the given array has exactly one slot it is written in place;
     * otherwise a new array is made. For example, [7] becomes [value] in place, while null or a
     * three-entry eye shadow array is replaced. Anyone else holding the old one-slot array sees an
     * in-place write.
     */
    private static int[] setSingleElement(int[] array, int value) {
        if (array == null || array.length != 1) {
            return new int[] { value };
        } else {
            array[0] = value;
            return array;
        }
    }

    /**
     * Reads the per-part color arrays from resources into the static table. It must run before any
     * getColorArray call; onCreate calls it before the first part click, which needs the eyelash
     * colors.
     */
    private static final void loadColorTable(Resources resources) {
        // Once slot 0 is filled, later calls return at once.
        if (colorTable[0] != null) {
            return;
        }
        colorTable[FacePart.EYE_BROW.ordinal()] = ColorArrayLoader.loadColorArray(resources, ArrayIds.eyeBrowColors);
        colorTable[FacePart.EYE_LASH.ordinal()] = ColorArrayLoader.loadColorArray(resources, ArrayIds.eyeLashColors);
        colorTable[FacePart.EYE_SHADOW.ordinal()] = ColorArrayLoader.loadColorArray(resources, ArrayIds.eyeShadowColors);
        colorTable[FacePart.IRIS.ordinal()] = ColorArrayLoader.loadColorArray(resources, ArrayIds.irisColors);
        colorTable[FacePart.BLUSH.ordinal()] = ColorArrayLoader.loadColorArray(resources, ArrayIds.blushColors);
        colorTable[FacePart.LIP.ordinal()] = ColorArrayLoader.loadColorArray(resources, ArrayIds.lipColors);
    }

    /**
     * Returns whatever the table holds for the part. Slots for parts not loaded by loadColorTable
     * are null, and callers take the length of the result.
     */
    private static final int[] getColorArray(FacePart type) {
        return colorTable[type.ordinal()];
    }

    /**
     * Stays -1 until the first render after onCreate; applyFromSeekBar uses this to choose the
     * default.
     */
    private int intensity = -1;

    /**
     * Picks the intensity for a tap. The first time after onCreate (intensity -1) it uses
     * defaultIntensity, 100, whatever the bar shows; after that it takes the bar's current
     * progress. It then renders with the given indices.
     */
    private void applyFromSeekBar(final SeekBar seekBar, final int resourceIndex, final int colorIndex) {
        this.intensity = this.intensity == -1 ? defaultIntensity : seekBar.getProgress();
        this.applyProgress(this.intensity, resourceIndex, colorIndex);

    }

    private void applyProgress(final int intensity, final int resourceIndex, final int colorIndex) {
        // Nothing renders until both a resource array and a color array exist; setupOptions seeds
        // whichever one its view doesn't pick.
        if (this.resourceIds == null || this.colors == null) {
            return;
        }
        // An intensity of 40 gives a rate of 0.4, and 100 gives 1.0.
        float rate = intensity / (float) progressMax;
        this.runMakeup(this, this.makeup, this.makeupType, this.resourceIds, this.colors, rate, resourceIndex, colorIndex);
    }

    /**
     * Loads the color or colors at the given entry of the part's color array into this.colors; an
     * index past the end leaves colors unchanged. The method is synchronized on the activity, so a
     * UI tap waits while a background render holds the lock, and the render thread re-enters it.
     */
    private synchronized void applyColor(final FacePart type, final int index) {
        final int[] colors = getColorArray(type);
        boolean needs = true;
        if (colors.length <= index)
            return;
        int base = colors[index];
        int colorToUse = base;

        switch (type) {
        // Blush keeps the RGB bits and forces alpha to 0x80, so 0xFFFF0000 becomes 0x80FF0000.
        case BLUSH:
            // half-transparent cheek
            colorToUse = (base & 0x00ffffff) | 0x80000000;
            needs = true;
            break;
        case EYE_BROW:
            break;
        case EYE_LASH:
            break;
        // Eye shadow takes the picked entry and the next two as a triple, unadjusted. Its indices
        // come from setupOptions in steps of three (0, 3, 6 and so on), so index is the first of a
        // triple. The triple replaces colors as a whole rather than going through
        // setSingleElement.
        case EYE_SHADOW:
            this.colors = new int[] { base, colors[index + 1], colors[index + 2] };
            needs = false;
            break;
        case IRIS:
            break;
        // Lip alpha is shifted right by two places, so alpha 255 becomes 63 (0x3F) and 0xFFCC3366
        // turns into 0x3FCC3366.
        case LIP:
            // dim the lipstick a bit
            colorToUse = (base & 0x00ffffff) | (Color.alpha(base) >> 2 << 24);
            needs = true;
            break;
        default:
            break;
        }
        if (needs == true) {
            this.colors = setSingleElement(this.colors, colorToUse);
        }
    }

    /**
     * Maps a style index to resource entries for the part by offset from that part's first
     * texture, so the textures need consecutive ids. Eye shadow style 2 gives first+6, first+7 and
     * first+8; iris style 3 gives first+6 and first+7. Any other part throws.
     */
    private synchronized void applyResource(final FacePart type, final int index) {
        switch (type) {
        case EYE_BROW:
            this.resourceIds = setSingleElement(this.resourceIds, DrawableIds.eyeBrowTextureFirst + index);
            break;
        case EYE_LASH:
            this.resourceIds = setSingleElement(this.resourceIds, DrawableIds.eyeLashTextureFirst + index);
            break;
        case EYE_SHADOW:
            int shadowId = DrawableIds.eyeShadowTextureFirst + index * 3;
            this.resourceIds = new int[] { shadowId, shadowId + 1, shadowId + 2 };
            break;
        case IRIS:
            this.resourceIds = new int[] { DrawableIds.irisTextureFirst + index * 2, DrawableIds.irisTextureFirst + index * 2 + 1 };
            break;
        case BLUSH:
            // Blush stores the plain index, which applyMakeup uses to pick a BlushTexture value.
            this.resourceIds = setSingleElement(this.resourceIds, index);
            break;
        case LIP:
            // Lips have no texture; like blush they keep the index, so that applyProgress and
            // runMakeup find a resource entry.
            this.resourceIds = setSingleElement(this.resourceIds, index);
            break;
        default:
            throw new UnsupportedOperationException("not implemented yet");
        }
    }

    /**
     * The last style thumbnail highlighted in the strip. A "none" tap doesn't replace it, so the
     * next real pick still resets its background.
     */
    View previousView = null;
    /**
     * Style index of the last pick, or -1 when the last pick was a color; it is read when the seek
     * bar is released.
     */
    int selectedResourceIndex = -1;

    /**
     * Handles taps on style thumbnails and on the iris "none" icon. It updates highlights, then
     * either removes the current part's makeup or loads the chosen style and renders.
     */
    private final View.OnClickListener optionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // tag -2 marks the "none" option
            int tag = Integer.parseInt(view.getTag().toString());

            // The none icon's tag is the String "-2" and thumbnails carry Integer tags; toString
            // lets one parse handle both. Style tags count 0, 1, 2 and so on from the first
            // thumbnail.
            if (tag == -2) {
                selectedView = view;
            }

            // Iris switches between two background pairs: picking a style un-highlights the none
            // icon, and picking none highlights it.
            if(makeupType == FacePart.IRIS) {
                if (previousView != null) {
                    previousView.setBackground(ContextCompat.getDrawable(
                            MakeupActivity.this, DrawableIds.textureUnselectedBackground));
                }
                if(tag != -2) {
                    view.setBackground(ContextCompat.getDrawable(
                            MakeupActivity.this, DrawableIds.textureSelectedBackground));
                    if(selectedView!=null) {
                        selectedView.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.unselectedBackground));
                    }
                } else {
                    if(selectedView!=null) {
                        selectedView.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.selectedBackground));
                    }
                }
            }

            // Eyebrow thumbnails use the plain selected and unselected backgrounds; every other
            // part uses the texture ones.
            if(makeupType == FacePart.EYE_BROW) {
                if (previousView != null) {
                    previousView.setBackground(ContextCompat.getDrawable(
                            MakeupActivity.this, DrawableIds.unselectedBackground));
                }
                view.setBackground(ContextCompat.getDrawable(
                        MakeupActivity.this, DrawableIds.selectedBackground));
            } else {
                if (previousView != null) {
                    previousView.setBackground(ContextCompat.getDrawable(
                            MakeupActivity.this, DrawableIds.textureUnselectedBackground));
                }
                view.setBackground(ContextCompat.getDrawable(
                        MakeupActivity.this, DrawableIds.textureSelectedBackground));
            }

            if(tag != -2) {
                previousView = view;
            }

            selectedResourceIndex = tag;
            // None drops only this part's record and redraws the others.
            if (tag == -2) {
                refreshMakeup(false);
            } else {
                // Parts other than eye shadow clear the color pick, so the render keeps the stored
                // color. Eye shadow passes the current triple start, so the chosen colors carry
                // over to the new texture.
                if(makeupType != FacePart.EYE_SHADOW) {
                    selectedColorIndex = -1;
                    applyResource(makeupType, tag);
                    applyFromSeekBar(intensitySeekBar, tag, -1);
                } else {
                    applyResource(makeupType, tag);
                    applyFromSeekBar(intensitySeekBar, tag, selectedColorIndex);
                }
            }
        }
    };

    /**
     * The "none" icon last tapped in either strip.
     */
    View selectedView;
    int selectedTag;
    View lastSelectedView = null;
    /**
     * Start of the last picked color entry, or -1 when the last pick was a style.
     */
    int selectedColorIndex = -1;

    /**
     * Handles taps on color swatches, eye shadow triples and the color strip's none icon.
     */
    private final View.OnClickListener subOptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // tag -2 marks the "none" option
            int tag = Integer.parseInt(view.getTag().toString());

            if (tag == -2) {
                selectedView = view;
            }

            // Plain swatches, and the none icon for parts other than eye shadow, use the plain
            // background pair. Eye shadow triples and the eye shadow none icon use the shadow item
            // pair.
            if(view.getId() != ViewIds.shadowItem && (makeupType != FacePart.EYE_SHADOW || tag != -2)) {
                if (lastSelectedView != null) {
                    lastSelectedView.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.unselectedBackground));
                }
                view.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.selectedBackground));

            } else {
                if (lastSelectedView != null) {
                    lastSelectedView.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.shadowItemBackground));
                }
                if(view.getId() == ViewIds.shadowItem) {
                    view.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.shadowItemSelectedBackground));
                    if(selectedView!=null) {
                        selectedView.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.unselectedBackground));
                    }
                } else {
                    if(selectedView!=null) {
                        selectedView.setBackground(ContextCompat.getDrawable(MakeupActivity.this, DrawableIds.selectedBackground));
                    }
                }
            }


            selectedTag = tag;
            lastSelectedView = view;
            if (tag == -2) {
                refreshMakeup(false);
            } else {
                // Color picks render with a resource index of -1, so the stored style is kept.
                applyColor(makeupType, tag);
                selectedColorIndex = tag;
                selectedResourceIndex = -1;
                applyFromSeekBar(intensitySeekBar,-1, tag);
            }
        }
    };

    /**
     * Only releasing the thumb renders, so dragging doesn't start a background render for every
     * step.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            applyProgress(seekBar.getProgress(), selectedResourceIndex, selectedColorIndex);
        }
    };
    /**
     * Inclusive resource id range of the current part's style thumbnails; setupOptions builds one
     * thumbnail for each id between them.
     */
    private int rangeStart;
    private int rangeEnd;

    @Override
    public void onClick(View view) {

        if(lastClickedView!=null) {
            lastClickedView.setBackgroundColor(ContextCompat.getColor(this, MakeupDrawableIds.partUnselectedColor));
        }

        view.setBackgroundColor(ContextCompat.getColor(this, MakeupDrawableIds.partSelectedColor));
        lastClickedView = view;
        FacePart previousType = this.makeupType;

        int resourceStart = 0;
        int resourceEnd = 0;

        // Skin whitening and hair color start other activities; after that they match no part
        // below and return.
        if(ViewIds.whitenSkinButton == view.getId()) {
            WhitenSkinActivity.restartWhitenActivity(MakeupActivity.this);
        } else if(ViewIds.hairColorButton == view.getId()) {
            openHairColorActivity(this);
        } else if(ViewIds.irisButton == view.getId()){
            this.intensitySeekBar.setProgress(0);
        } else {
            this.intensitySeekBar.setProgress(defaultIntensity);
        }

        // Shows the current render result and stops, leaving makeupType as it was.
        if(ViewIds.resultButton == view.getId()) {
            imageView.setImageBitmap(makeup.getResultBitmap());
            this.intensitySeekBar.setProgress(0);
            return;
        }
        if(ViewIds.blushButton == view.getId()){
            this.makeupType = FacePart.BLUSH;
            resourceStart  = DrawableIds.blushThumbFirst;
            // Blush thumbnails span as many ids as there are BlushTexture values; with 4 values
            // that is first to first+3.
            resourceEnd = resourceStart + Makeup.BlushTexture.values().length - 1;
        } else if(ViewIds.eyeLashButton == view.getId()){
            this.makeupType =  FacePart.EYE_LASH;
            resourceStart  = DrawableIds.eyeLashThumbFirst;
            resourceEnd = DrawableIds.eyeLashThumbLast;
        } else if(ViewIds.eyeShadowButton == view.getId()){
            this.makeupType = FacePart.EYE_SHADOW;
            resourceStart  = DrawableIds.eyeShadowThumbFirst;
            resourceEnd = DrawableIds.eyeShadowThumbLast;
        } else if(ViewIds.eyeBrowButton == view.getId()){
            this.makeupType = FacePart.EYE_BROW;
            resourceStart  = DrawableIds.eyeBrowThumbFirst;
            resourceEnd = DrawableIds.eyeBrowThumbLast;
        } else if(ViewIds.irisButton == view.getId()){
            this.makeupType = FacePart.IRIS;
            resourceStart  = DrawableIds.irisThumbFirst;
            resourceEnd = DrawableIds.irisThumbLast;
        } else if(ViewIds.lipButton == view.getId()) {
            this.makeupType = FacePart.LIP;
            // Lips have no thumbnails, so the range counts colors instead; setupOptions only ever
            // shows lips as colors.
            resourceStart = 0;
            resourceEnd = this.getColorArray(this.makeupType).length- 1;
        }else {
            return;
        }
        rangeStart = resourceStart;
        rangeEnd = resourceEnd;
        // Tapping the part already shown only resets the highlight and the bar, and keeps the
        // picks and the options.
        if (previousType != this.makeupType) {
            // The last picks belonged to the previous part.
            selectedColorIndex = -1;
            selectedResourceIndex = -1;
            this.setupOptions(this.makeupType, spinnerPosition);
        }
    }
    /**
     * Gesture state for onImageTouch: the matrix at gesture start, the down point, the pinch
     * pivot, the starting spread, the last scale and the mode.
     */
    Matrix savedMatrix;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startDistance = 1.0f;
    float currentScale;
    Matrix workMatrix = null;
    int touchMode = 0;
    /**
     * Display matrix of touchImageView after its first layout, shared with imageView.
     */
    Matrix imageMatrix = null;


    /**
     * Runs after touchImageView is laid out and copies its image matrix to imageView, so both show
     * the bitmap at the same place and scale.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists from API 16 onward; older versions use the
            // deprecated name.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
                touchImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else {
                touchImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            // layoutDone stops the matrix from being copied a second time.
            if(layoutDone ==0){
                imageMatrix = touchImageView.getImageViewMatrix();
                MakeupActivity.this.layoutDone++;
                imageView.setImageMatrix(imageMatrix);
            }
        }
    };

    int layoutDone = 0;

    View lastClickedView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MakeupLayoutIds.makeupLayout);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("onCreate", "start_1");
        analytics.logEvent("oncreate_1", bundle);

        this.touchImageView = findViewById(ViewIds.touchImage);
        this.tabLayout = findViewById(ViewIds.tabLayout);
        this.setupTabs();


        // Marks the next render as the first one, which uses the default intensity.
        this.intensity = -1;
        this.progressBar = findViewById(ViewIds.progressBar);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        this.invalidateOptionsMenu();
        Drawable back = ContextCompat.getDrawable(this, DrawableIds.backArrow);

        toolbar.setNavigationIcon(back);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                Utils.isChanged = false;
                MakeupActivity.this.onClose();
            }
        });

        Bitmap bitmap = StoreManager.getCurrentBitmap(this);

        if (bitmap == null) {
            Toast.makeText(this, StringIds.errorNoImage, Toast.LENGTH_LONG).show();
            Utils.openHomePage(this);
        } else {
            Bundle bundle1 = new Bundle();
            bundle1.putString("onCreate", "start_2");
            analytics.logEvent("oncreate_2", bundle1);

            Log.d("oncreate_2", "oncreate_2");

            // An empty point array means no face was found; every later step needs these points.
            PointF[] shapes = Feature.detectFaces(this, bitmap, "");

            Log.d("oncreate_2", "oncreate_2");

            // Set before the point count is checked, and cleared again when no points come back.
            Utils.isFaceDetected = true;

            Bundle bundle2 = new Bundle();
            bundle2.putString("onCreate", "start_3");
            analytics.logEvent("oncreate_3", bundle2);

            if (shapes.length <= 0) {
                Bundle bundle3 = new Bundle();
                bundle3.putString("onCreate", "start_4");
                analytics.logEvent("oncreate_4", bundle3);
                Utils.isFaceDetected = false;
                Toast.makeText(this, StringIds.errorNoFace, Toast.LENGTH_LONG).show();
                Utils.openHomePage(this);
            } else {
                Log.d("points", "[21]="+shapes[21]);
                Log.d("points", "[20]="+shapes[20]);
                Log.d("points", "[27]="+shapes[27]);
                Log.d("points", "[28]="+shapes[28]);
                imageView = findViewById(ViewIds.makeupImage);

                Bundle bundle4 = new Bundle();
                bundle4.putString("onCreate", "start_5");
                analytics.logEvent("oncreate_5", bundle4);

                // Renderer over the bitmap and the detected points; every later apply, reset and
                // result call goes to this one object.
                makeup = new Makeup(bitmap, shapes);

                Bundle bundle5 = new Bundle();
                bundle5.putString("onCreate", "start_6");
                analytics.logEvent("oncreate_6", bundle5);

                this.intensitySeekBar = findViewById(ViewIds.intensitySeekBar);
                this.intensitySeekBar.setOnSeekBarChangeListener(this.seekListener);
                this.imageView.setImageBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                touchImageView.setImageBitmap(bitmap);
                // Gestures on the displayed image pan and zoom it.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent e) {
                        onImageTouch(v, e);
                        return true;
                    }
                });

                this.findViewById(ViewIds.resultButton).setOnClickListener(this);

                this.optionLayout = findViewById(ViewIds.optionContainer);

                this.findViewById(ViewIds.hairColorButton).setOnClickListener(this);
                this.findViewById(ViewIds.blushButton).setOnClickListener(this);
                this.findViewById(ViewIds.whitenSkinButton).setOnClickListener(this);
                this.findViewById(ViewIds.eyeLashButton).setOnClickListener(this);
                this.findViewById(ViewIds.eyeShadowButton).setOnClickListener(this);
                this.findViewById(ViewIds.eyeBrowButton).setOnClickListener(this);
                this.findViewById(ViewIds.irisButton).setOnClickListener(this);
                this.findViewById(ViewIds.lipButton).setOnClickListener(this);

                // Must come before the eyelash click below, which builds the option strip and
                // reads the color table.
                loadColorTable(this.getResources());

                Spinner spinner = findViewById(ViewIds.styleSpinner);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.spinnerItems, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(this.spinnerListener);

                // Opens the eyelash options through the normal click path, which sets makeupType
                // and the thumbnail range.
                findViewById(ViewIds.eyeLashButton).performClick();

                // The image matrix is copied only after layout, once touchImageView has sized its
                // bitmap.
                touchImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                Bundle bundle6 = new Bundle();
                bundle6.putString("onCreate", "start_7");
                analytics.logEvent("oncreate_7", bundle6);
            }
        }
    }

    /**
     * Spinner choices 0 and 1 map directly to styles and colors; lips ignore it, as they do the
     * tabs.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {


        @Override
        public void onItemSelected(AdapterView<?> spinnerView, View view, int position, long id) {
            if (spinnerPosition != position && makeupType != FacePart.LIP) {
                spinnerPosition = position;
                setupOptions(makeupType, spinnerPosition);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(MakeupStyleIds.makeupMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        // Undo removes the last recorded pick and redraws.
        if (menuItem.getItemId() == ViewIds.actionUndo) {
            this.refreshMakeup(true);
        } else if (menuItem.getItemId() == ViewIds.actionApply) {
            StoreManager.setCurrentBitmap(this, makeup.getResultBitmap());
            StoreManager.setCurrentEffecdedBitmap(this, makeup.getResultBitmap());
            startMainActivity(this, false, true, getIntent().getBooleanExtra("from_collage", false), getIntent().getBooleanExtra("from_edit_image_activity", false));
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem undoMenuItem = menu.findItem(ViewIds.actionUndo);
        // Undo is enabled only while some pick is recorded; otherwise its icon is dimmed to alpha
        // 80 of 255. Renders call invalidateOptionsMenu so this runs again.
        if (!this.makeupState.getFeatures().isEmpty()) {
            undoMenuItem.setEnabled(true);
            undoMenuItem.getIcon().setAlpha(255);
        } else {
            undoMenuItem.setEnabled(false);
            undoMenuItem.getIcon().setAlpha(80);
        }
        return true;
    }

    /**
     * Records the pick for type and redraws every stored part off the UI thread. A resourceIndex
     * or colorIndex of -1 keeps the stored value for that half. The passed resourceIds and
     * colorIds arrays aren't read; the render reads the fields. When done it shows the result
     * bitmap and refreshes the menu.
     */
    public void runMakeup(final Context context, final Makeup makeup, final FacePart type, final int[] resourceIds, final int[] colorIds,
                          final float rate, final int resourceIndex, final int colorIndex) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The UI thread sets colors and resourceIds when a swatch or style is tapped. The
                // render reads them for every part, so it holds the activity's lock throughout.
                synchronized (MakeupActivity.this) {
                    FaceFeature f = new FaceFeature();
                    // Starts from the stored record, so a color-only or style-only pick keeps the
                    // other half.
                    FaceFeature current = makeupState.getFeature(type);
                    if (current != null) {
                        f.resourceId = current.resourceId;
                        f.color = current.color;
                        f.resourceIndex = current.resourceIndex;
                        f.colorIndex = current.colorIndex;
                    }
                    makeupState.removeFeature(type);
                    f.rate = rate;
                    if (colorIndex != -1) {
                        Log.d("aaaaaa", "dddddd");
                        applyColor(type, colorIndex);
                        f.color = MakeupActivity.this.colors[0];
                    } else {
                        // A color of 0 means none was ever stored; blush gets its own default and
                        // every other part gets the common one.
                        if (f.color == 0) {
                            if (type != FacePart.BLUSH) {
                                f.color = getResources().getColor(MakeupDrawableIds.defaultColor);
                            } else {
                                f.color = getResources().getColor(MakeupDrawableIds.defaultBlushColor);
                            }
                        }
                    }
                    if (resourceIndex != -1) {
                        applyResource(type, resourceIndex);
                        // The field, not the array captured when runMakeup was called: an earlier
                        // render may have written another part's id into that array since.
                        f.resourceId = MakeupActivity.this.resourceIds[0];
                    } else {
                        // A resource index of -1 keeps the stored style and texture, which the render
                        // below applies. When none is stored, style 1 is used.
                        if (current == null) {
                            applyResource(type, 1);
                            f.resourceId = MakeupActivity.this.resourceIds[0];
                            f.resourceIndex = 1;
                        }
                    }
                    f.part = type;

                    // -1 picked nothing, so the stored index stays.
                    if (resourceIndex != -1) {
                        f.resourceIndex = resourceIndex;
                    }
                    if (colorIndex != -1) {
                        f.colorIndex = colorIndex;
                    }

                    makeupState.addFeature(type, f);
                    // The renderer is reset, then the loops below apply every stored part again,
                    // eyebrows first.
                    if (!makeupState.getFeatures().isEmpty()) {
                        makeup.reset();
                    }
                    // eyebrows are drawn first, the other parts on top
                    FaceFeature eyebrowFeature = makeupState.getFeature(FacePart.EYE_BROW);
                    if (eyebrowFeature != null) {
                        applyColorAndResource(eyebrowFeature.colorIndex, eyebrowFeature.resourceIndex, eyebrowFeature.part);
                        applyMakeup(context, eyebrowFeature.part, eyebrowFeature.resourceId, eyebrowFeature.color, eyebrowFeature.rate);
                        makeup.apply();
                    }
                    // Each feature first reloads this.colors and this.resourceIds for its own part,
                    // because applyMakeup reads those fields for eye shadow. Every part, the one being
                    // edited included, uses its stored indices; f keeps the earlier picks.
                    for (FaceFeature otherf : makeupState.getFeatures()) {
                        // Eyebrows were already drawn above.
                        if (otherf.part == FacePart.EYE_BROW) {
                            continue;
                        }
                        applyColorAndResource(otherf.colorIndex, otherf.resourceIndex, otherf.part);
                        applyMakeup(context, otherf.part, otherf.resourceId, otherf.color, otherf.rate);
                        makeup.apply();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(makeup.getResultBitmap());
                invalidateOptionsMenu();
            }
        }.execute();
    }

    /**
     * Rebuilds the option strip for a part: index 0 shows style thumbnails and index 1 shows color
     * swatches. Lips are forced to colors and iris to styles, with the other tab dimmed to 0.3
     * alpha and made unclickable. Each view seeds the half it doesn't pick, so the first tap can
     * render at once.
     */
    private void setupOptions(final FacePart makeupType, int index) {
        // The first child of the TabLayout holds the tab views in tab order.
        View secondView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        View firstView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
        if (makeupType == FacePart.LIP) {
            secondTab.setText("");
            firstTab.setText(StringIds.tabColor);
            // Selecting a tab can run the tab listener, which may call setupOptions again;
            // removeAllViews below clears whatever that call built before this one fills the
            // strip.
            firstTab.select();
            secondView.setClickable(false);
            secondView.setAlpha(0.3f);

            index = 1;
            firstView.setClickable(true);
            firstView.setAlpha(1f);

        } else if(makeupType == FacePart.IRIS){
            firstTab.setText("");
            secondTab.setText(StringIds.tabStyle);

            secondView.setClickable(true);
            secondView.setAlpha(1f);

            secondTab.select();
            firstView.setClickable(false);
            firstView.setAlpha(0.3f);
            index = 0;
        } else {
            secondView.setClickable(true);
            secondView.setAlpha(1f);

            firstView.setClickable(true);
            firstView.setAlpha(1f);

            firstTab.setText(StringIds.tabColor);
            secondTab.setText(StringIds.tabStyle);
        }

        if (this.optionLayout != null) {
            this.optionLayout.removeAllViews();
        }

        // Eye shadow colors show as triples, with one none icon in front of them.
        if (makeupType == FacePart.EYE_SHADOW && index == 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
            int margin = Utils.dpToPx(7);
            layoutParams.setMargins(margin, margin / 2, margin, margin / 2);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Utils.dpToPx(30), Utils.dpToPx(30));
            int internal_margin = Utils.dpToPx(10);
            lp1.setMargins(internal_margin, internal_margin, internal_margin, internal_margin);

            ImageView ii = new ImageView(MakeupActivity.this);
            ii.setLayoutParams(iconLayoutParams);
            ii.setImageResource(DrawableIds.noneIcon);
            ii.setTag("-2");
            optionLayout.addView(ii, lp1);
            ii.setOnClickListener(subOptionListener);

            // eye shadow colors come in groups of three
            final Drawable base = DrawableUtils.loadDrawable(this, DrawableIds.colorSwatch);
            final int[] colorSet = this.getColorArray(makeupType);
            // Each item's tag is the index of its first color, so 9 colors give items tagged 0, 3
            // and 6.
            for (int i = 0; i < colorSet.length; i += 3) {
                final View v = getLayoutInflater().inflate(MakeupLayoutIds.shadowItemLayout, null);
                v.setTag(i);
                final ImageView image1 = v.findViewById(ViewIds.shadowColorFirst);
                final ImageView image2 = v.findViewById(ViewIds.shadowColorSecond);
                final ImageView image3 = v.findViewById(ViewIds.shadowColorThird);
                // Each swatch is a new drawable made from the base and tinted with SRC_ATOP, so
                // the color fills only the swatch's opaque pixels.
                final Drawable d1 = base.mutate().getConstantState().newDrawable();
                d1.setColorFilter(colorSet[i], PorterDuff.Mode.SRC_ATOP);
                final Drawable d2 = base.mutate().getConstantState().newDrawable();
                d2.setColorFilter(colorSet[i + 1], PorterDuff.Mode.SRC_ATOP);
                final Drawable d3 = base.mutate().getConstantState().newDrawable();
                d3.setColorFilter(colorSet[i + 2], PorterDuff.Mode.SRC_ATOP);
                image1.setImageDrawable(d1);
                image2.setImageDrawable(d2);
                image3.setImageDrawable(d3);
                this.optionLayout.addView(v, layoutParams);
                v.setOnClickListener(subOptionListener);
            }

        } else if (index == 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    Utils.dpToPx(30), Utils.dpToPx(30));
            if (makeupType == FacePart.BLUSH) {
                int margin1 = Utils.dpToPx(5);
                int margin2 = Utils.dpToPx(10);
                layoutParams.setMargins(margin2, margin1, margin2, margin1);
            } else {
                int margin = Utils.dpToPx(5);
                layoutParams.setMargins(margin, margin, margin, margin);
            }

            // Only iris gets a none icon in the style strip, 26 dp square.
            if(makeupType == FacePart.IRIS) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dpToPx(26), Utils.dpToPx(26));
                int margin = Utils.dpToPx(5);
                lp.setMargins(margin, margin, margin, margin);

                ImageView i = new ImageView(MakeupActivity.this);
                i.setLayoutParams(iconLayoutParams);
                i.setImageResource(DrawableIds.noneIcon);
                i.setScaleType(ImageView.ScaleType.CENTER_CROP);
                i.setTag("-2");
                optionLayout.addView(i, lp);
                i.setOnClickListener(optionListener);
            }

            // One thumbnail per resource id in the range, so the ids must be consecutive; tags
            // count from 0 and become the style index.
            for (int id = rangeStart; id <= rangeEnd; id++) {
                final ImageView image = new ImageView(this);
                image.setImageResource(id);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setTag(id - rangeStart);
                this.optionLayout.addView(image, layoutParams);
                image.setOnClickListener(optionListener);
            }
            // Seeds colors with the part's first entry, so a style tap can render before any color
            // tap.
            if (this.colors == null) {
                this.applyColor(makeupType, 0);
            }
        } else if (index == 1) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            int margin = Utils.dpToPx(5);
            layoutParams1.setMargins(margin, margin, margin, margin);

            final Drawable base = DrawableUtils.loadDrawable(this, DrawableIds.colorSwatch);
            final int[] colorSet = this.getColorArray(makeupType);

            ImageView i = new ImageView(MakeupActivity.this);
            i.setLayoutParams(iconLayoutParams);
            i.setImageResource(DrawableIds.noneIcon);
            i.setTag("-2");
            optionLayout.addView(i);
            i.setOnClickListener(subOptionListener);

            // Tags are plain color indices 0, 1, 2 and so on.
            for (int i2 = 0; i2 < colorSet.length; i2++) {
                Drawable d1 = base.mutate().getConstantState().newDrawable();
                d1.setColorFilter(colorSet[i2], PorterDuff.Mode.SRC_ATOP);

                ImageView image = new ImageView(this);
                image.setLayoutParams(iconLayoutParams);
                image.setImageDrawable(d1);
                image.setTag(i2);
                this.optionLayout.addView(image);
                image.setOnClickListener(subOptionListener);
            }
            // Seeds the resource entries with style 0, so a color tap can render before any style
            // tap.
            this.applyResource(makeupType, 0);
        }
    }

    @Override
    public void onBackPressed() {
        this.onClose();
    }

    /**
     * Asks before leaving. Confirming returns to the main screen with the incoming flags without
     * storing the render; the neutral button just closes the dialog.
     */
    private void onClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(StringIds.closeMessage));

        builder.setCancelable(true);

        builder.setNeutralButton(getResources().getString(StringIds.closeCancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(getResources().getString(StringIds.closeConfirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                startMainActivity(MakeupActivity.this, false, true, getIntent().getBooleanExtra("from_collage", false), getIntent().getBooleanExtra("from_edit_image_activity", false));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reloads colors and resourceIds for a stored part. applyMakeup needs this first because eye
     * shadow reads those fields rather than its arguments.
     */
    private void applyColorAndResource(int colorIndex, int resourceIndex, FacePart type) {
        // -1 means no choice was recorded for that part. Color index 0 is used instead, which
        // starts the first eye shadow triple, and style 1.
        if(colorIndex != -1) {
            applyColor(type, colorIndex);
        } else {
            applyColor(type, 0);
        }

        if(resourceIndex != -1) {
            applyResource(type, resourceIndex);
        } else {
            applyResource(type, 1);
        }
    }

    /**
     * Removes a recorded pick and redraws the rest off the UI thread. With isAll true (undo) it
     * drops the last recorded pick; with false (the none option) it drops the current part's
     * record. Nothing is redrawn when nothing was removed. Afterwards both image views show the
     * renderer's preview bitmap.
     */
    private void refreshMakeup(final boolean isAll) {
        new AsyncTask<Void, Void, Void>() {
            // Set when a record was removed; the image is rebuilt only then.
            int changed = 0;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Holds the lock for the same reason as runMakeup.
                synchronized (MakeupActivity.this) {
                    // With no records there is nothing to remove, so changed stays 0.
                    if (!makeupState.getFeatures().isEmpty()) {
                        if (!isAll) {
                            if (makeupState.getFeature(makeupType) != null) {
                                changed=1;
                                makeupState.removeFeature(makeupType);
                                makeup.reset();
                            }
                        } else {
                            changed=1;
                            makeupState.removeLastFeature();
                            makeup.reset();
                        }
                    }

                    if(changed==1) {
                        FaceFeature eyebrowFeature = makeupState.getFeature(FacePart.EYE_BROW);
                        if (eyebrowFeature != null) {
                            // The part being edited is redrawn with its stored indices too: the
                            // live selection fields are -1 for what the last pick left alone.
                            applyColorAndResource(eyebrowFeature.colorIndex, eyebrowFeature.resourceIndex, eyebrowFeature.part);
                            applyMakeup(MakeupActivity.this, eyebrowFeature.part, eyebrowFeature.resourceId, eyebrowFeature.color, eyebrowFeature.rate);
                            makeup.apply();
                        }

                        for (FaceFeature otherf : makeupState.getFeatures()) {
                            if (otherf.part == FacePart.EYE_BROW) {
                                continue;
                            }
                            applyColorAndResource(otherf.colorIndex, otherf.resourceIndex, otherf.part);
                            applyMakeup(MakeupActivity.this, otherf.part, otherf.resourceId, otherf.color, otherf.rate);
                            makeup.apply();
                        }
                        changed=0;
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                touchImageView.setImageBitmap(makeup.getPreviewBitmap());
                imageView.setImageBitmap(makeup.getPreviewBitmap());
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
        }.execute();
    }
    /**
     * Passes one part to the renderer. resourceId is a drawable id for brow, lash and iris, a
     * BlushTexture index for blush, and unused for lip and eye shadow. Eye shadow takes its
     * textures and three colors from the fields, so those must hold this part's values first.
     */
    public void applyMakeup(final Context context, final FacePart type, int resourceId, int color, final float rate) {
        switch (type) {
            case BLUSH:
                Log.d("Makeup.BlushS", ""+Makeup.BlushTexture.values().length);
                Log.d("Makeup.BlushS texture=", ""+resourceId);
                // A BlushTexture index out of range skips blush entirely.
                if(Makeup.BlushTexture.values().length > resourceId) {
                    this.makeup.applyBlush(Makeup.BlushTexture.values()[resourceId], color, rate);
                }
                break;
            case EYE_BROW:
                // Textures are decoded from resources again on every render.
                Bitmap eyebrowBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, DecodeOptions.alphaOptions);
                this.makeup.applyEyeBrow(eyebrowBitmap, color, rate);
                break;
            case EYE_LASH:
                Bitmap eyelashBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, DecodeOptions.alphaOptions);
                eyelashBitmap.setHasAlpha(true);
                this.makeup.applyEyeLash(eyelashBitmap, color, rate);
                break;
            case EYE_SHADOW:
                int textureCount = this.resourceIds.length;
                Bitmap[] textures = new Bitmap[textureCount];
                for (int i = 0; i < textureCount; ++i) {
                    textures[i] = BitmapFactory.decodeResource(context.getResources(), this.resourceIds[i], DecodeOptions.alphaOptions);
                }
                this.makeup.applyEyeShadow(textures, this.colors, rate);
                break;
            case IRIS:
                // Iris is decoded with default options, unlike the alpha options used for the
                // other textures.
                Bitmap t = BitmapFactory.decodeResource(context.getResources(), resourceId);
                this.makeup.applyIris(t, color, rate);
                break;
            case LIP:
                // Lips get half the rate, so a bar at 80 renders lips at 0.4.
                this.makeup.applyLip(color, rate/2);
                break;
            default:
                throw new UnsupportedOperationException("not implemented yet");
        }
    }

    /**
     * Opens the main screen whose class name comes from app settings, passes the four flags and
     * finishes the given activity. If the class can't be found, only the stack trace is printed
     * and the activity stays open.
     */
    static public void startMainActivity(Activity activity, boolean is_camera, boolean contain_sticker, boolean from_collage, boolean from_edit_image_activity) {
        try {
            final Settings settings = AppSettings.getInstance(activity);
            Intent intent = new Intent(activity, Class.forName(settings.mainCoreActivity));
            intent.putExtra("from_collage", from_collage);
            intent.putExtra("from_edit_image_activity", from_edit_image_activity);
            intent.putExtra("arg_is_camera", is_camera);
            intent.putExtra("contain_sticker", contain_sticker);
            activity.startActivity(intent);

            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh MakeupActivity carrying the caller's collage and edit flags, then finishes
     * the caller.
     */
    public static void restartActivity(Activity activity) {
        Intent intent = new Intent(activity, MakeupActivity.class);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
        intent.putExtra("from_edit_image_activity", activity.getIntent().getBooleanExtra("from_edit_image_activity", false));
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Opens the hair color screen by class name with the collage flag and finishes the caller. Any
     * exception is swallowed, and the caller then stays open.
     */
    public static void openHairColorActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, Class.forName("com.leapzip.manually.hair.color.module.activity.ManuallyHairActivity"));
            intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) { }
    }

}
