/*
 * Turns byte payloads into equalizer band values, held in one shared instance and gathered across
 * one or several packets. parseWithHeader or appendWithHeader reads a two-byte big-endian channel,
 * clears the collected samples and starts a new EqualizerBands. appendSamples then adds more
 * samples, and parseSamples adds the last ones and writes every sample gathered so far into that
 * frame. Each sample is a little-endian 16-bit value, divided by ten and floored.
 */
package app.bt.link;

import app.bluetooth.model.EqualizerBands;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * <p>ClassName:SampleParser<p>
 * <p>Description:均衡数据解析<p>
 *
 */
public class SampleParser {

    private static SampleParser instance;
    private EqualizerBands frame = null;
    /**
     * Shared across calls: only the header methods clear it, while parseSamples and appendSamples
     * keep appending to it.
     */
    private ArrayList<Float> samples = new ArrayList<>();

    /**
     * 构造函数
     */
    private SampleParser() {
    }

    /**
     * SampleParser获取单例实例
     * @return
     */
    public static SampleParser getInstance() {
        if (instance == null) {
            synchronized (SampleParser.class) {
                if (instance == null) {
                    instance = new SampleParser();
                }
            }
        }
        return instance;
    }

    /**
     * 通过协议解析过后获取均衡值(保留之前的数据)
     * @param samplesBytes
     * @return
     */
    public EqualizerBands parseSamples(byte[] samplesBytes) {
        int value = 0;
        float samplesVal;
        int h, l;

        // A trailing odd byte is ignored. Example: bytes 0xD2 0x04 give l=210 and h=4, so value is
        // 1234; 1234/10 is 123.4, which FLOOR formats as "123", and 123.0 is stored.
        for (int i = 0; i < samplesBytes.length / 2; i++) {
            h = samplesBytes[i * 2 + 1] & 0xff;
            l = samplesBytes[i * 2] & 0xff;
            value = (h << 8) + l;
            final float sample = value;
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            samplesVal = Float.parseFloat(df.format(sample / 10));
            samples.add(samplesVal);
        }
        Float[] samplesValue = new Float[samples.size()];
        samplesValue = samples.toArray(samplesValue);
        // Needs frame from an earlier header call. The bands hold the samples from every packet
        // since that call, not only this one.
        frame.setBands(samplesValue);
        return frame;
    }

    /**
     * 通过协议解析过后获取均衡值(保留之前的数据)
     * @param samplesBytes
     */
    public void appendSamples(byte[] samplesBytes) {
        int value = 0;
        float samplesVal;
        int h, l;

        for (int i = 0; i < samplesBytes.length / 2; i++) {
            h = samplesBytes[i * 2 + 1] & 0xff;
            l = samplesBytes[i * 2] & 0xff;
            value = (h << 8) + l;
            final float sample = value;
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            samplesVal = Float.parseFloat(df.format(sample / 10));
            samples.add(samplesVal);
        }
    }

    /**
     * 通过协议解析过后获取均衡值(含有通道号,不保留之前的数据)
     * @param samplesBytes
     * @return
     */
    public EqualizerBands parseWithHeader(byte[] samplesBytes) {
        samples.clear();
        if (frame != null) {
            frame = null;
        }
        frame = new EqualizerBands();
        // The channel is big-endian while the samples are little-endian: bytes 0x00 0x03 give
        // channel 3. The input needs at least two bytes.
        int a = samplesBytes[0] & 0xff;
        int b = samplesBytes[1] & 0xff;
        frame.setChannel((a << 8) + b);
        float samplesVal;
        int value = 0;
        int h, l;
        byte[] bytes = new byte[samplesBytes.length - 2];
        System.arraycopy(samplesBytes, 2, bytes, 0, bytes.length);
        for (int i = 0; i < bytes.length / 2; i++) {
            h = bytes[i * 2 + 1] & 0xff;
            l = bytes[i * 2] & 0xff;
            value = (h << 8) + l;
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            samplesVal = Float.parseFloat(df.format(value / 10.0F));
            samples.add(samplesVal);
        }
        Float[] samplesValue = new Float[samples.size()];
        samplesValue = samples.toArray(samplesValue);
        frame.setBands(samplesValue);
        return frame;
    }

    /**
     * 通过协议解析过后获取均衡值(含有通道号,不保留之前的数据,不写入均衡值)
     * @param samplesBytes
     */
    public void appendWithHeader(byte[] samplesBytes) {
        // Does the same reset and parse as parseWithHeader but leaves the bands unset. It starts a
        // multi-packet sequence that parseSamples finishes.
        samples.clear();
        if (frame != null) {
            frame = null;
        }
        frame = new EqualizerBands();
        int a = samplesBytes[0] & 0xff;
        int b = samplesBytes[1] & 0xff;
        frame.setChannel((a << 8) + b);
        float samplesVal;
        int value = 0;
        int h, l;
        byte[] bytes = new byte[samplesBytes.length - 2];
        System.arraycopy(samplesBytes, 2, bytes, 0, bytes.length);
        for (int i = 0; i < bytes.length / 2; i++) {
            h = bytes[i * 2 + 1] & 0xff;
            l = bytes[i * 2] & 0xff;
            value = (h << 8) + l;
            DecimalFormat df = new DecimalFormat("#0");
            df.setRoundingMode(RoundingMode.FLOOR);
            samplesVal = Float.parseFloat(df.format(value / 10.0F));
            samples.add(samplesVal);
        }
    }
}
