package com.alvaza.internal.recorder;

/**
 * Native MP3 encoder with no handle passed in, so callers keep the order init, encode
 * (repeatedly), flush, then close.
 */
class LameUtil {

    /**
     * 初始化
     *
     * @param inSamplerate  输入采样率
     * @param inChannel     输入声道数
     * @param outSamplerate 输出采样率
     * @param outBitrate    输出比特率
     * @param quality       音质选择
     */
    public static native void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality);

    /**
     * 编码
     *
     * @param buffer_l      左声道 音频PCM数据
     * @param buffer_r      右声道 音频PCM数据
     * @param samples       每个声道读取数量
     * @param mp3buf        供编码的BUFF
     * @return 编码后写入mp3buf的字节数
     */
    public static native int encode(short[] buffer_l, short[] buffer_r,
                                    int samples, byte[] mp3buf);

    /**
     * 清空缓存中余留的内容，整理结尾信息
     *
     * @param mp3buf
     * @return 写入mp3buf的字节数
     */
    public static native int flush(byte[] mp3buf);


    /**
     * 关闭
     */
    public static native void close();
}
