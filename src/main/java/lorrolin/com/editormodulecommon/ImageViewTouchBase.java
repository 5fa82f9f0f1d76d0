/*
 * Fits the view's drawable into its bounds by building a centre-fit matrix and applying it
 * whenever the drawable or the layout changes, so the image stays fitted as sizes settle.
 * getImageViewMatrix is public, so screens can read the fitted matrix and start their own
 * transforms from it.
 */
package lorrolin.com.editormodulecommon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and keeps that fitted matrix.
 */
public class ImageViewTouchBase extends ImageView {
    public enum DisplayType { FIT_TO_SCREEN }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix scale type is needed for setImageMatrix to govern drawing; the other scale
        // types ignore the image matrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        fit();
    }

    /**
     * The matrix that shows the image fitted and centred in the view.
     */
    public Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        // Before layout, width and height are 0, so the identity matrix is returned and onLayout
        // refits once the size is known. For example, a 400x300 image in an 800x800 view scales by
        // 2 to 800x600 and moves down 100.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF view = new RectF(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    private void fit() {
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass refits, replacing any matrix that was set earlier from outside.
        fit();
    }
}
