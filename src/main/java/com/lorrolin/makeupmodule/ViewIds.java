/*
 * Collects the view and menu item ids that the makeup and whiten-skin screens look up, each read
 * from R.id, so renaming or removing an id in a layout or menu breaks compilation here rather than
 * at run time.
 */
package com.lorrolin.makeupmodule;

/**
 * Views and menu items of the makeup and whiten-skin screens.
 */
public class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int progressBar = R.id.progressBar;
    public static final int touchImage = R.id.touchImage;
    public static final int makeupImage = R.id.makeupImage;
    public static final int tabLayout = R.id.tabLayout;
    public static final int styleSpinner = R.id.styleSpinner;
    public static final int optionContainer = R.id.optionContainer;
    public static final int intensitySeekBar = R.id.intensitySeekBar;
    public static final int resultButton = R.id.resultButton;
    /**
     * lipButton through eyeBrowButton match the parts that ArrayIds holds colour arrays for;
     * hairColorButton and whitenSkinButton have no array there.
     */
    public static final int hairColorButton = R.id.hairColorButton;
    public static final int whitenSkinButton = R.id.whitenSkinButton;
    public static final int blushButton = R.id.blushButton;
    public static final int eyeLashButton = R.id.eyeLashButton;
    public static final int eyeShadowButton = R.id.eyeShadowButton;
    public static final int eyeBrowButton = R.id.eyeBrowButton;
    public static final int irisButton = R.id.irisButton;
    public static final int lipButton = R.id.lipButton;
    public static final int shadowItem = R.id.shadowItem;
    public static final int shadowColorFirst = R.id.shadowColorFirst;
    public static final int shadowColorSecond = R.id.shadowColorSecond;
    public static final int shadowColorThird = R.id.shadowColorThird;
    /**
     * These three are menu items, so they live in menu resources rather than layouts.
     */
    public static final int actionUndo = R.id.actionUndo;
    public static final int actionApply = R.id.actionApply;
    public static final int actionDone = R.id.actionDone;
    public static final int imageView = R.id.imageView;
    public static final int imageViewTouch = R.id.imageViewTouch;
    /**
     * Two parallel groups, smooth and whiten, each with a layout, a seek bar and a text for the
     * value.
     */
    public static final int smoothLayout = R.id.smoothLayout;
    public static final int smoothSeekBar = R.id.smoothSeekBar;
    public static final int smoothValueText = R.id.smoothValueText;
    public static final int whitenLayout = R.id.whitenLayout;
    public static final int whitenSeekBar = R.id.whitenSeekBar;
    public static final int whitenValueText = R.id.whitenValueText;
}
