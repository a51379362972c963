/*
 * Holds the string key for pedometer step data messages.
 */
package com.syretix.power.modelmark;

/**
 * 计步器数据协议类
 */
public class PedometerContent {
    public static final String CONTENT = "PEDOMETER_STEPCONTENT";
}
