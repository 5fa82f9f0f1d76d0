/*
 * Skin retouching screen that loads the current original bitmap from StoreManager, shows a
 * smoothed copy at full strength, and lets the user pick either smoothing or whitening with two
 * seek bars. Only one effect applies at a time: moving either bar zeroes the other, and releasing
 * a bar reprocesses a fresh copy of the original. Dragging or pinching the image view changes its
 * image matrix, which starts from the preview view's matrix captured after the first layout. Done
 * saves the processed bitmap and opens the makeup screen; back or navigation asks first and leaves
 * without saving.
 */
package com.lorrolin.makeupmodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.lorrolin.makeupmodule.DrawableIds;
import com.lorrolin.makeupmodule.MakeupLayoutIds;
import com.lorrolin.makeupmodule.MakeupStyleIds;
import com.lorrolin.makeupmodule.StringIds;
import com.lorrolin.makeupmodule.ViewIds;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import lorrolin.com.editormodulecommon.ImageViewTouch;

public class WhitenSkinActivity extends AppCompatActivity {
    /**
     * Target of the pan and zoom gestures; its image matrix is replaced on every touch event.
     */
    private ImageView imageView;
    /**
     * Shows the same processed bitmap, and its image matrix after the first layout becomes
     * baseMatrix.
     */
    ImageViewTouch previewView;
    /**
     * originalBitmap is never edited; processedBitmap is replaced by a new mutable copy of it
     * before each effect run.
     */
    Bitmap originalBitmap, processedBitmap;
    SeekBar smoothSeekBar, whitenSeekBar;
    TextView smoothValueText, whitenValueText;
    /**
     * Stays null until the first global layout of previewView sets it.
     */
    Matrix baseMatrix = null;
    /**
     * Ensures baseMatrix is taken only on the first layout callback.
     */
    int initCount = 0;

    /**
     * Smoothing starts at its maximum, so the screen opens with full smoothing applied and the
     * smooth bar at 500.
     */
    private static int smoothMax = 500;
    int smoothLevel = smoothMax;
    int whitenLevel = 0;
    int whitenMax = 10;

    /**
     * Snapshot of currentMatrix taken at gesture start; each move reapplies the total offset or
     * scale to this snapshot, so moves do not compound.
     */
    Matrix savedMatrix;
    /**
     * Assigned baseMatrix on the first touch, so both fields then refer to the same Matrix object.
     */
    Matrix currentMatrix = null;

    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
     */
    int touchMode = 0;

    // remember some things for zooming
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float lastScale;
    float oldDistance = 1f;

    /**
     * Calculate the midpoint between the first two fingers
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        // Sums the coordinates of pointers 0 and 1 and halves them, e.g. (100,200) and (300,400)
        // give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, e.g. a dx of 3 and a dy of 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The target class is looked up by name at run time; if it is missing, the stack trace is
     * printed and this activity stays open because finish is never reached.
     */
    public static void openMakeupActivity(Activity activity, boolean isStartFromCamera, boolean containSticker, boolean fromCollage, boolean fromEditImage) {
        Intent intent;
        try {
            intent = new Intent(activity, Class.forName("com.lorrolin.makeupmodule.activity.MakeupActivity"));
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("from_edit_image_activity", fromEditImage);
            intent.putExtra("arg_is_camera", isStartFromCamera);
            intent.putExtra("contain_sticker", containSticker);
            activity.startActivity(intent);
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the collage and edit-image flags are carried over; the camera and sticker extras are
     * not set on the new intent.
     */
    public static void restartWhitenActivity(Activity activity) {
        Intent intent = new Intent(activity, WhitenSkinActivity.class);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
        intent.putExtra("from_edit_image_activity", activity.getIntent().getBooleanExtra("from_edit_image_activity", false));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Neutral button only dismisses the dialog; positive returns to the makeup screen without
     * storing processedBitmap, so the edit is dropped.
     */
    private void onClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(StringIds.closeDialogMessage));
        builder.setCancelable(true);
        builder.setNeutralButton(getResources().getString(StringIds.closeDialogNegative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getResources().getString(StringIds.closeDialogPositive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMakeupActivity(WhitenSkinActivity.this, false, true, getIntent().getBooleanExtra("from_collage", false), getIntent().getBooleanExtra("from_edit_image_activity", false));
            }
        });
        builder.create().show();
    }

    /**
     * On the first call, the gesture matrices are set up lazily from baseMatrix, so gestures build
     * on the layout-fitted matrix rather than on identity.
     */
    public boolean onImageTouch(View view, MotionEvent event) {
        if (currentMatrix == null) {
            currentMatrix = baseMatrix;
        }
        if (savedMatrix == null) {
            savedMatrix = new Matrix();
        }
        Log.d("hhhhhhhhhhh3=", "" + view.getHeight());
        /** Handle touch events here...  */
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the matrix and the finger position so each move can be measured from
                // where the drag began.
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // Pinch mode starts only if the fingers are more than 10 px apart, which keeps the
                // later division by oldDistance away from tiny values.
                if (oldDistance > 10f) {
                    savedMatrix.set(currentMatrix);
                    setMidPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; a finger left on the screen does not resume
            // dragging until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode ==1) {
                    // Reset to the snapshot, then translate by the whole offset since ACTION_DOWN,
                    // e.g. a start at (50,50) and a move to (80,40) shift by (30,-10).
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                }
                else if (touchMode ==2) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        currentMatrix.set(savedMatrix);
                        // Scale is relative to the spacing at pinch start, e.g. 100 px growing to
                        // 150 px gives 1.5, applied around the starting midpoint.
                        float scale = (newDistance / oldDistance);
                        lastScale = scale;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        Log.d("aaaaaaascale=", ""+ lastScale);
                    }
                }
                break;
        }
        // Applied on every event, including down and up, which re-sets the unchanged matrix.
        imageView.setImageMatrix(currentMatrix);
        return true;
    }

    /**
     * Returns early once the bar is found, so repeated calls do not reattach the listener or reset
     * progress.
     */
    public void initSmoothSeekBar() {
        if (smoothSeekBar != null) {
            return;
        }
        smoothSeekBar = findViewById(ViewIds.smoothSeekBar);
        RelativeLayout relativeLayout = findViewById(ViewIds.smoothLayout);
        smoothValueText = findViewById(ViewIds.smoothValueText);
        relativeLayout.setVisibility(View.VISIBLE);
        smoothSeekBar.setMax(smoothMax);
        // The listener is attached after this call, so setting the initial progress does not zero
        // the whitening bar.
        smoothSeekBar.setProgress(smoothMax);
        smoothValueText.setText("" + smoothMax);
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Choosing a smoothing level zeroes whitening, since only one effect is ever
                // applied to the original.
                smoothLevel = progress;
                whitenLevel = 0;
                whitenSeekBar.setProgress(0);
                whitenValueText.setText("0");
                smoothValueText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Processing runs only when the finger lifts, not on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Starts from an unmodified mutable copy of the original so the new level replaces
                // the previous effect instead of stacking on it.
                processedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                PhotoProcessing.handleSmooth(processedBitmap, smoothLevel);
                imageView.setImageBitmap(processedBitmap);
                previewView.setImageBitmap(processedBitmap);
            }
        });
    }

    public void initWhitenSeekBar() {
        if (whitenSeekBar != null) {
            return;
        }
        whitenSeekBar = findViewById(ViewIds.whitenSeekBar);
        RelativeLayout relativeLayout = findViewById(ViewIds.whitenLayout);
        whitenValueText = findViewById(ViewIds.whitenValueText);
        relativeLayout.setVisibility(View.VISIBLE);
        // Whitening ranges from 0 to 10 and starts at 0, matching the initial whitenLevel.
        whitenSeekBar.setMax(whitenMax);
        whitenSeekBar.setProgress(0);
        whitenValueText.setText("0");
        whitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Choosing a whitening level zeroes smoothing, the mirror of the smoothing bar's
                // listener.
                whitenLevel = progress;
                whitenValueText.setText("" + progress);
                smoothLevel = 0;
                smoothSeekBar.setProgress(0);
                smoothValueText.setText("0");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same fresh-copy rule as smoothing: whitening is applied to the original alone,
                // with no smoothing under it.
                processedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                PhotoProcessing.handleWhiteSkin(processedBitmap, whitenLevel);
                imageView.setImageBitmap(processedBitmap);
                previewView.setImageBitmap(processedBitmap);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it shows the same confirmation dialog as the toolbar
        // navigation icon.
        onClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MakeupLayoutIds.whitenSkinLayout);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.navigationIcon));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                // Clears the shared change flag before the dialog, whichever button the user then
                // picks.
                Utils.isChanged = false;
                onClose();
            }
        });

        imageView = findViewById(ViewIds.imageView);
        // Consuming every event keeps the follow-up MOVE and UP events coming to this view during
        // a gesture.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onImageTouch(view, motionEvent);
                return true;
            }
        });

        previewView = findViewById(ViewIds.imageViewTouch);

        originalBitmap = StoreManager.getCurrentOriginalBitmap(this);
        // Copy with the mutable flag set so PhotoProcessing can write into it; smoothLevel is 500
        // here, so full smoothing is applied on open.
        processedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        PhotoProcessing.handleSmooth(processedBitmap, smoothLevel);
        imageView.setImageBitmap(processedBitmap);
        previewView.setImageBitmap(processedBitmap);

        // Runs once after previewView is laid out, then removes itself; API 16 renamed the removal
        // method, so both names are covered.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    previewView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Copies the fitted preview matrix to imageView so both views start with the same
                // framing.
                if (initCount == 0) {
                    baseMatrix = previewView.getImageViewMatrix();
                    initCount++;
                    imageView.setImageMatrix(baseMatrix);
                }
            }
        });

        // Set up the smoothing and whitening seek bars
        initSmoothSeekBar();
        // Both bars must exist before the user touches either, since each listener writes to the
        // other bar and its text.
        initWhitenSeekBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MakeupStyleIds.whitenSkinMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Stores processedBitmap as both the current and the effected bitmap before returning to
        // the makeup screen.
        if (menuItem.getItemId() == ViewIds.actionDone) {
            StoreManager.setCurrentBitmap(this, processedBitmap);
            StoreManager.setCurrentEffecdedBitmap(this, processedBitmap);
            openMakeupActivity(this, false, true, getIntent().getBooleanExtra("from_collage", false), getIntent().getBooleanExtra("from_edit_image_activity", false));
        }
        // Every item is reported handled, including ones other than Done, which do nothing.
        return true;
    }
}
