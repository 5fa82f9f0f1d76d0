package com.lorrolin.makeupmodule;

/**
 * Colours of the makeup screen.
 */
public class MakeupDrawableIds {
    public static final int makeupIdFirst = R.color.makeup_default_blush;
    public static final int makeupIdSecond = R.color.makeup_part_unselected;
    public static final int makeupIdThird = R.color.makeup_part_selected;
    public static final int makeupIdFourth = R.color.makeup_default_color;
}
