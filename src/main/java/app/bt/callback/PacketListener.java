package app.bt.callback;

/**
 * <p>ClassName:PacketListener<p>
 *
 */
public interface PacketListener {
    /**
     * 发送数据
     * @param data - 数据源
     * @param connectIndex - 连接点
     */
    void onData(byte[] data, int connectIndex);

    /**
     * 发送消息
     * @param channel the characteristic's short name, or BT_OTA_CTRL, BT_OTA_SEND, TEST_BOX
     * @param data data
     * @param connectIndex connect index
     */
    void onMessage(String channel, byte[] data, int connectIndex);
}
