package com.lorrolin.makeupmodule;

/**
 * Layouts of the makeup and whiten-skin screens.
 */
public class MakeupLayoutIds {
    public static final int shadowItemLayout = R.layout.makeup_shadow_item;
    public static final int makeupLayout = R.layout.makeup_activity;
    public static final int whitenSkinLayout = R.layout.whiten_skin_activity;
}
