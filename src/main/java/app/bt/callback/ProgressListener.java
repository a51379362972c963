package app.bt.callback;

/**
 * <p>ClassName:ProgressListener<p>
 * <p>Description:传输进度<p>
 *
 */
public interface ProgressListener {
    /**
     * 传输进度
     * @param progressVal - 发送进度
     */
    void onProgress(int progressVal);
}
