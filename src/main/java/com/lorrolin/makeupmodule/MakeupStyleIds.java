package com.lorrolin.makeupmodule;

/**
 * Menus of the makeup and whiten-skin screens.
 */
public class MakeupStyleIds {
    public static final int makeupMenu = R.menu.makeup_menu;
    public static final int whitenSkinMenu = R.menu.whiten_skin_menu;
}
