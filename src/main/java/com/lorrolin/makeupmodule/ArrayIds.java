/*
 * Names the colour array resources of the makeup screens, so code reaches them through these
 * fields; renaming an array breaks compilation here.
 */
package com.lorrolin.makeupmodule;

/**
 * Colour arrays of the makeup parts and the spinner's list.
 */
public class ArrayIds {
    public static final int eyeBrowColors = R.array.eye_brow_colors;
    public static final int eyeLashColors = R.array.eye_lash_colors;
    public static final int eyeShadowColors = R.array.eye_shadow_colors;
    public static final int irisColors = R.array.iris_colors;
    public static final int blushColors = R.array.blush_colors;
    public static final int lipColors = R.array.lip_colors;
    public static final int spinnerItems = R.array.makeup_spinner_items;
}
