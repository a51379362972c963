/*
 * Groups custom attribute resource ids into three constant int arrays, one for each view's set of
 * attributes, with the ids in each array kept in a fixed order.
 */
package com.velmelix.hivi;

/**
 * 自定义属性声明类.
 */
public final class StyleableAttrs {
    /**
     * Attribute resource ids, pinned in res/values/public.xml.
     */
    public static final int[] GRID_RADIO_GROUP_ATTRS = {R.attr.horizontalSpacing, R.attr.numColumns, R.attr.verticalSpacing};

    public static final int[] MENU_VIEW_ATTRS = {R.attr.normalImage, R.attr.pressedImage};

    public static final int[] SOUND_CONTROL_ATTRS = {R.attr.anchorImage, R.attr.arcBackground};
}
