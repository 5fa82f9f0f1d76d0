/*
 * Colour resource ids for the makeup screen: the default blush and default colour, and the pair
 * marking a face part selected or not.
 */
package com.lorrolin.makeupmodule;

/**
 * Colours of the makeup screen.
 */
public class MakeupDrawableIds {
    public static final int defaultBlushColor = R.color.makeup_default_blush;
    public static final int partUnselectedColor = R.color.makeup_part_unselected;
    public static final int partSelectedColor = R.color.makeup_part_selected;
    public static final int defaultColor = R.color.makeup_default_color;
}
