/*
 * Reads an array resource into an int array of colors, using black for any entry that does not
 * resolve to a color, and recycles the TypedArray only after every entry is copied.
 */
package com.lorrolin.makeupmodule.state;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

public class ColorArrayLoader {

	public static int[] loadColorArray(Resources r, int id) {
		TypedArray ta = r.obtainTypedArray(id);
		int n = ta.length();
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			colors[i] = ta.getColor(i, Color.BLACK);
		}
		ta.recycle();
		return colors;
	}
}
