/*
 * Decodes a track number and song name from one packet, or from a sequence of packets joined
 * before decoding. In the first packet, byte 0 selects the charset, bytes 1 and 2 give the track
 * big-endian, and the rest is text. startPacket stores that text, accumulate appends the middle
 * packets, and parseAccumulated appends the last one and decodes the whole. The charset and the
 * MusicNameInfo are kept in fields between these calls, so a sequence must begin with startPacket.
 */
package app.bt.link;

import app.bluetooth.model.MusicNameInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>ClassName:TextAssembler<p>
 * <p>Description:歌曲名称数据接收到,分包拼接处<p>
 *
 */
public class TextAssembler {
    private int encoding;
    private static TextAssembler instance;
    private MusicNameInfo message;
    /**
     * Holds at most one entry, the bytes joined so far; each accumulate call replaces it with a
     * longer array.
     */
    List<byte[]> receiveDatas = new ArrayList<>();

    /**
     * 构造函数
     */
    private TextAssembler() {
    }

    /**
     * 获取单例实例
     * @return
     */
    public static TextAssembler getInstance() {
        if (instance == null) {
            synchronized (TextAssembler.class) {
                if (instance == null) {
                    instance = new TextAssembler();
                }
            }
        }
        return instance;
    }

    /**
     * 解析
     * @param datas
     * @return
     * @throws UnsupportedEncodingException
     */
    public MusicNameInfo parseText(byte[] datas) throws UnsupportedEncodingException {
        message = null;
        message = new MusicNameInfo();
        // The input needs at least three bytes; with exactly three, the name is empty.
        byte[] dataBytes = new byte[datas.length - 3];
        encoding = datas[0];
        int a = datas[1] & 0xff;
        int b = datas[2] & 0xff;
        message.setTrack((a << 8) + b);
        System.arraycopy(datas, 3, dataBytes, 0, dataBytes.length);
        String musicName = "";
        // Only an encoding byte of exactly 1 selects UTF-16LE; any other value, negative bytes
        // included, decodes as GBK.
        if (encoding == 1) {//utf-16
            musicName = new String(dataBytes, "UTF-16LE");
        } else
            musicName = new String(dataBytes, "gbk");
        message.setMusicName(musicName);
        return message;
    }

    /**
     * 分包接收数据
     * @param datas
     * @return
     * @throws UnsupportedEncodingException
     */
    public MusicNameInfo parseAccumulated(byte[] datas) throws UnsupportedEncodingException {
        // Needs startPacket first, since get(0) on an empty list throws IndexOutOfBoundsException.
        // Decoding only the joined bytes means a character split across packets is read whole.
        byte[] pkg = receiveDatas.get(0);
        receiveDatas.clear();
        byte[] newBytes = new byte[pkg.length + datas.length];
        System.arraycopy(pkg, 0, newBytes, 0, pkg.length);
        System.arraycopy(datas, 0, newBytes, pkg.length, datas.length);
        String musicName = "";
        if (encoding == 1) {//utf-16
            musicName = new String(newBytes, "UTF-16LE");
        } else
            musicName = new String(newBytes, "gbk");
        message.setMusicName(musicName);
        return message;
    }

    /**
     * 接收分包添加暂存
     * @param datas
     */
    public void accumulate(byte[] datas) {
        byte[] pkg = receiveDatas.get(0);
        receiveDatas.clear();
        byte[] newBytes = new byte[pkg.length + datas.length];
        System.arraycopy(pkg, 0, newBytes, 0, pkg.length);
        System.arraycopy(datas, 0, newBytes, pkg.length, datas.length);
        receiveDatas.add(newBytes);
    }

    /**
     * 开始接收分包
     * @param datas
     */
    public void startPacket(byte[] datas) {
        message = null;
        message = new MusicNameInfo();
        byte[] dataBytes = new byte[datas.length - 3];
        encoding = datas[0];
        int a = datas[1] & 0xff;
        int b = datas[2] & 0xff;
        message.setTrack((a << 8) + b);
        System.arraycopy(datas, 3, dataBytes, 0, dataBytes.length);
        // A sequence cut off before its last packet leaves its bytes behind; a new start drops them.
        receiveDatas.clear();
        receiveDatas.add(dataBytes);
    }
}
