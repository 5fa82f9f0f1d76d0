/*
 * Gathers the drawable ids of the makeup screens: thumbnail runs with a first and a last id,
 * texture runs with only a first id, and backgrounds for selected and unselected items.
 */
package com.lorrolin.makeupmodule;

/**
 * Drawables of the makeup screens. Code counts through the textures and thumbnails by id
 * (First + index), so each run has consecutive ids: their names sort together.
 */
public class DrawableIds {
    /**
     * Texture i is read as eyeBrowTextureFirst + i, so every index used needs a consecutive
     * resource.
     */
    public static final int eyeBrowTextureFirst = R.drawable.eyebrow_texture_0;
    public static final int eyeBrowThumbFirst = R.drawable.eyebrow_thumb_0;
    /**
     * A run spans First to Last inclusive: eyebrow_thumb_0 to eyebrow_thumb_2 gives Last - First +
     * 1 = 3 items. A new thumbnail must sort after the last one and this field must move to it.
     */
    public static final int eyeBrowThumbLast = R.drawable.eyebrow_thumb_2;
    public static final int eyeLashTextureFirst = R.drawable.eyelash_texture_0;
    public static final int eyeLashThumbFirst = R.drawable.eyelash_thumb_0;
    public static final int eyeLashThumbLast = R.drawable.eyelash_thumb_2;
    public static final int eyeShadowTextureFirst = R.drawable.eyeshadow_texture_0;
    public static final int eyeShadowThumbFirst = R.drawable.eyeshadow_thumb_0;
    public static final int eyeShadowThumbLast = R.drawable.eyeshadow_thumb_2;
    public static final int irisTextureFirst = R.drawable.iris_texture_0;
    public static final int irisThumbFirst = R.drawable.iris_thumb_0;
    public static final int irisThumbLast = R.drawable.iris_thumb_2;
    public static final int blushThumbFirst = R.drawable.blush_thumb_0;
    /**
     * Selected and unselected pairs for textures, colour swatches and shadow items.
     */
    public static final int textureSelectedBackground = R.drawable.makeup_texture_selected;
    public static final int textureUnselectedBackground = R.drawable.makeup_texture_unselected;
    public static final int selectedBackground = R.drawable.makeup_swatch_selected;
    public static final int unselectedBackground = R.drawable.makeup_swatch_unselected;
    public static final int shadowItemBackground = R.drawable.makeup_shadow_item_unselected;
    public static final int shadowItemSelectedBackground = R.drawable.makeup_shadow_item_selected;
    public static final int noneIcon = R.drawable.makeup_none;
    public static final int colorSwatch = R.drawable.makeup_color_swatch;
    /**
     * backArrow and navigationIcon name the same drawable.
     */
    public static final int backArrow = R.drawable.arrow_back_black_24;
    public static final int navigationIcon = R.drawable.arrow_back_black_24;
}
