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
     * @param macAddress mac address
     * @param data data
     * @param connectIndex connect index
     */
    void onMessage(String macAddress, byte[] data, int connectIndex);
}
