package com.velmelix.hivi;

/**
 * 自定义属性声明类.
 */
public final class StyleableAttrs {
    /**
     * Raw attribute resource ids. They must match the ids held in the app's resources.
     */
    public static final int[] SEEKBAR_ATTRS = {2130968820, 2130968942, 2130969105};

    public static final int[] VOLUME_ATTRS = {2130968941, 2130968961};

    public static final int[] MENU_ATTRS = {2130968617, 2130968618};
}
