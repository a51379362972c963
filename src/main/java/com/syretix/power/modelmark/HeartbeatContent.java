/*
 * Holds the string key for heartbeat data messages.
 */
package com.syretix.power.modelmark;

/**
 * 心跳数据协议类
 */
public class HeartbeatContent {
    public static final String CONTENT = "HEARTBEAT_HBCONTENT";
}
