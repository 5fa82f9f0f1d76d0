package com.lorrolin.makeupmodule.state;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class DecodeOptions {

	/**
	 * Shared static instances, so changing a field affects every later decode that uses them.
	 */
	public static final BitmapFactory.Options argbOptions;
	public static final BitmapFactory.Options alphaOptions;

	static {
		argbOptions = new BitmapFactory.Options();
		alphaOptions = new BitmapFactory.Options();

		// ARGB_8888 keeps a full 8-bit alpha channel alongside the colors.
		argbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		argbOptions.inDither = false;
		// Needed to create a mutable bitmap
		argbOptions.inMutable = true;
		// the Bitmap isn't pre-multiplied when loaded, which means the
		// Alpha will stay unmodified
		argbOptions.inPremultiplied = false;

		// ALPHA_8 stores only alpha, one byte per pixel, suited to masks.
		alphaOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
		alphaOptions.inDither = false;
		// Needed to create a mutable bitmap
		alphaOptions.inMutable = true;
		// the Bitmap isn't pre-multiplied when loaded, which means the
		// Alpha will stay unmodified
		alphaOptions.inPremultiplied = false;

	}

}
