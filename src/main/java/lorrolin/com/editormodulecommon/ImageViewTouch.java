package lorrolin.com.editormodulecommon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor's photo view, usable from layouts.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
