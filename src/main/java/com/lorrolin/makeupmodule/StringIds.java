/*
 * String resource ids of the makeup screens: two tab titles, two error texts, and two sets of
 * close texts, each a message with a cancel and a confirm, or negative and positive, answer.
 */
package com.lorrolin.makeupmodule;

/**
 * Texts of the makeup and whiten-skin screens.
 */
public class StringIds {
    public static final int tabColor = R.string.makeup_tab_color;
    public static final int tabStyle = R.string.makeup_tab_style;
    public static final int errorNoImage = R.string.makeup_error_no_image;
    public static final int errorNoFace = R.string.makeup_error_no_face;
    public static final int closeMessage = R.string.makeup_close_message;
    public static final int closeCancel = R.string.makeup_close_cancel;
    public static final int closeConfirm = R.string.makeup_close_confirm;
    public static final int closeDialogMessage = R.string.makeup_close_dialog_message;
    public static final int closeDialogNegative = R.string.makeup_close_dialog_negative;
    public static final int closeDialogPositive = R.string.makeup_close_dialog_positive;
}
