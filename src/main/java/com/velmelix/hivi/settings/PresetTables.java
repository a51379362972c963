/*
 * Five constant eight-entry level arrays, equal in value to DeviceState's bandGainsFirst through
 * bandGainsFourth and bandGainsFlat.
 */
package com.velmelix.hivi.settings;

/**
 * 数据类
 */

public class PresetTables {
    public static final int[] presetOne = new int[]{16, 15, 14, 13, 11, 12, 15, 15};
    public static final int[] presetTwo = new int[]{8, 7, 17, 20, 11, 10, 10, 15};
    public static final int[] presetThree = new int[]{11, 11, 12, 13, 14, 14, 11, 11};
    public static final int[] presetFour = new int[]{18, 13, 15, 14, 9, 14, 17, 17};
    public static final int[] presetFlat = new int[]{12, 12, 12, 12, 12, 12, 12, 12};

}
