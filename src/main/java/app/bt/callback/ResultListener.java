package app.bt.callback;

/**
 * <p>ClassName:ResultListener<p>
 * <p>Description:发送命令回调接口<p>
 *
 */
public interface ResultListener {
    /**
     * BLE命令回调
     * @param result 是否成功
     */
    void onResult(boolean result);
}
