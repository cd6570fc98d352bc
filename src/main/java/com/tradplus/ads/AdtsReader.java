/*
 * Scans the input for the four-byte sync word 0x7FFE8001, collects a fixed 15-byte frame header,
 * then forwards the rest of each frame to trackOutput and reports one sample per frame.
 * onSourceInfo drives a three-state machine: find the sync word, fill the header, copy the frame
 * body. The state and bytesRead carry over between calls, so a frame may span any number of input
 * chunks. onTrack must run before data arrives, because it sets the trackOutput and trackId that
 * the parsing steps use. onSeek sets the next sample's timestamp.
 */
package com.tradplus.ads;

import com.galvezo.Format;

/**
 * DTS 音频读取器
 */
public final class AdtsReader implements PlaybackCallback {

    private static final int STATE_FINDING_SAMPLE = 0;
    private static final int STATE_READING_HEADER = 1;
    private static final int STATE_READING_FIELD = 2;

    /**
     * Counts the four sync bytes already placed at the front of headerBuffer, so readToBuffer only
     * has to fill positions 4 to 14 from the input.
     */
    private static final int HEADER_SIZE = 15;

    // 帧头
    private final com.galvezo.util.k headerBuffer;

    // 轨道id
    private String trackId;

    // 语言
    private final String language;
    // 输出流
    private TrackOutput trackOutput;
    // 音频格式
    private Format format;
    // 帧大小
    private int frameSize;
    // 状态
    private int state;

    private int bytesRead;
    private int syncBits;
    // 每帧的时长
    private long sampleDurationUs;

    private long timestampUs;

    /**
     * 构建解码器
     */
    public AdtsReader(String language) {
        headerBuffer = new com.galvezo.util.k(new byte[HEADER_SIZE]);
        // The sync word is written into the first four header bytes up front because findSyncWord
        // consumes those bytes from the input. This way, the header later handed to trackOutput
        // still begins with them.
        headerBuffer.a_4[0] = (byte) 0x7F;
        headerBuffer.a_4[1] = (byte) 0xFE;
        headerBuffer.a_4[2] = (byte) 0x80;
        headerBuffer.a_4[3] = (byte) 0x01;
        state = STATE_FINDING_SAMPLE;
        this.language = language;
    }

    @Override
    public void onTrack(ExtractorOutput extractorOutput, TrackIdGenerator.TrackIdentity idGenerator) {
        // A new id has to be generated before getTrackId is read.
        idGenerator.generateNewId();
        trackId = idGenerator.getTrackId();
        // 音频轨道
        trackOutput = extractorOutput.p(idGenerator.getTrackIdType(), 1);
    }

    @Override
    public void onSourceInfo(com.galvezo.util.k data) {
        while (data.a() > 0) {
            switch (state) {
                case STATE_FINDING_SAMPLE:
                    if (findSyncWord(data)) {
                        // 找到帧头
                        bytesRead = 4;
                        state = STATE_READING_HEADER;
                    }
                    break;
                case STATE_READING_HEADER:
                    if (readToBuffer(data, headerBuffer.a_4, HEADER_SIZE)) {
                        parseHeader();
                        headerBuffer.G(0);
                        // 写入头记录
                        trackOutput.d(headerBuffer, HEADER_SIZE);
                        state = STATE_READING_FIELD;
                    }
                    break;
                case STATE_READING_FIELD:
                    // bytesRead is not reset after the header, so it starts at 15 here and
                    // frameSize includes the header. With a frameSize of 2048, this state forwards
                    // 2033 more bytes, possibly over several calls.
                    int bytesToRead = Math.min(data.a(), frameSize - bytesRead);
                    trackOutput.d(data, bytesToRead);
                    bytesRead += bytesToRead;
                    if (bytesRead == frameSize) {
                        // 关键帧
                        trackOutput.a(timestampUs, 1, frameSize, 0, null);
                        timestampUs += sampleDurationUs;
                        // bytesRead is left as it is; it is set to 4 again when the next sync word
                        // is found.
                        state = STATE_FINDING_SAMPLE;
                    }
                    break;
            }
        }
    }

    @Override
    public void onPrepare() {
        // Only the scan state is cleared; format, frameSize and timestampUs carry over.
        state = STATE_FINDING_SAMPLE;
        bytesRead = 0;
        syncBits = 0;
    }

    @Override
    public void onEnd() {
        // Do nothing.
    }

    /**
     * 设置当前时间戳
     *
     * @param pts           时间戳
     */
    @Override
    public void onSeek(long pts, boolean allowNonIdrKeyframe) {
        timestampUs = pts;
    }

    /**
     * 缓存数据到目标的buffer里
     *
     * @param source 缓存
     * @param target 目标数据
     * @param targetLength 目标长度
     * @return 是否已读满目标长度
     */
    private boolean readToBuffer(com.galvezo.util.k source, byte[] target, int targetLength) {
        // 取最小值
        int bytesToRead = Math.min(source.a(), targetLength - bytesRead);
        // 写入目标
        source.f(target, bytesRead, bytesToRead);
        bytesRead += bytesToRead;
        return bytesRead == targetLength;
    }

    /**
     * 解析帧头
     */
    private void parseHeader() {
        byte[] frameData = headerBuffer.a_4;
        // The format is built from the first header only and given to trackOutput once. Later
        // headers update only frameSize and sampleDurationUs.
        if (format == null) {
            format = com.galvezo.audio.e.d(frameData, trackId, language, null);
            trackOutput.c(format);
        }
        frameSize = com.galvezo.audio.e.a(frameData);
        // The product is divided by format.r and cut to int before widening to long. For example,
        // 1000000 × 512 / 48000 gives 10666.
        sampleDurationUs = (int) ((1000000L * com.galvezo.audio.e.c(frameData))
                / format.r);
    }

    /**
     * 查找帧头同步字
     * @return 是否找到帧头
     */
    private boolean findSyncWord(com.galvezo.util.k pesBuffer) {
        while (pesBuffer.a() > 0) {
            // 移入下一个字节
            syncBits <<= 8;
            syncBits |= pesBuffer.u();
            // 判断是否为帧头
            if (syncBits == 0x7FFE8001) {
                // Clearing the window keeps the matched bytes out of the next search.
                syncBits = 0;
                return true;
            }
        }
        return false;
    }

}
