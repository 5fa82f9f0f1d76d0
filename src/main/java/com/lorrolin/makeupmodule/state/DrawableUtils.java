/*
 * Loads a drawable by resource id through ContextCompat, which works across Android versions.
 */
package com.lorrolin.makeupmodule.state;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class DrawableUtils {

	public static Drawable loadDrawable(Context context, int id) {
		return ContextCompat.getDrawable(context, id);
	}
}
