/*
 * Builds minimal MP4 files from nested big-endian boxes and registers an AVC encoder with
 * Robolectric's codec list. mp4 writes an ftyp box and then a moov box holding an mvhd header and
 * one trak per stream. track, box, fullBox, ints and concat assemble each box from byte arrays,
 * and each box's size is counted from its body. addAvcEncoder registers the codec and then calls
 * VideoConfig.checkEncoderProfile.
 */
package com.dalrivio.lite;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.alvaza.models.VideoConfig;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small media files for the tools' tests: the boxes of an MP4 (ftyp, moov with one video track and,
 * if asked, one sound track), which is what the engine stand-in reads.
 */
public final class TestMedia {

    /**
     * Only static helpers, so no instances are made.
     */
    private TestMedia() {
    }

    /**
     * Every device has an AVC encoder; the export settings read its profile levels.
     */
    public static void addAvcEncoder() {
        // The capability is 1280x720 AVC with one profile level, Baseline at level 3.1, and the
        // surface color format.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // Runs after addCodec, so the check sees the codec just added.
        VideoConfig.checkEncoderProfile();
    }

    public static File mp4(File file, int width, int height, int durationMs, boolean sound) throws IOException {
        // After the version word come two zero times, a timescale of 1000 so durations count in
        // milliseconds, the duration, and a rate of 1.0 in 16.16; 80 zero bytes follow.
        byte[] mvhd = box("mvhd", fullBox(ints(0, 0, 1000, durationMs, 0x10000), new byte[80]));
        byte[] tracks = track("vide", width, height, durationMs);
        if (sound) {
            // A sound track is appended after the video track inside the same moov.
            tracks = concat(tracks, track("soun", 0, 0, durationMs));
        }
        // Major brand isom, minor version 0x200, then the compatible brands isom and avc1.
        byte[] ftyp = box("ftyp", concat("isom".getBytes(), ints(0x200), "isomavc1".getBytes()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(concat(ftyp, box("moov", concat(mvhd, tracks))));
        }
        return file;
    }

    private static byte[] track(String handler, int width, int height, int durationMs) throws IOException {
        byte[] tkhd = new byte[80];
        // matrix a = 1.0, then width and height (16.16)
        put(tkhd, 36, 0x10000);
        put(tkhd, 72, width << 16);
        put(tkhd, 76, height << 16);
        // Same timescale of 1000 and duration as mvhd; the trailing zero fills the language and
        // pre_defined fields.
        byte[] mdhd = box("mdhd", fullBox(ints(0, 0, 1000, durationMs, 0)));
        // A zero pre_defined word, the four-letter handler type, then 13 zero bytes for the three
        // reserved words and an empty, null-terminated name.
        byte[] hdlr = box("hdlr", fullBox(concat(ints(0), handler.getBytes(), new byte[13])));
        byte[] stbl;
        if ("soun".equals(handler)) {
            // one AAC sample entry (stereo, 16 bit, 44.1 kHz), frames of 1024 samples of 400 bytes
            byte[] entry = concat(ints(36), "mp4a".getBytes(), ints(0, 1, 0, 0, (2 << 16) | 16, 0, (int) (44100L << 16)));
            // The sample count is durationMs*441/10240, which is 44.1 samples per ms over 1024 per
            // frame, so 1000 ms gives 441000/10240 = 43 frames of a fixed 400 bytes each.
            stbl = concat(box("stsd", fullBox(ints(1), entry)), box("stsz", fullBox(ints(400, durationMs * 441 / 10240))));
        } else {
            // 30 frames a second of 4000 bytes
            stbl = box("stsz", fullBox(ints(4000, durationMs * 30 / 1000)));
        }
        byte[] mdia = concat(mdhd, hdlr, box("minf", box("stbl", stbl)));
        return box("trak", concat(box("tkhd", fullBox(tkhd)), box("mdia", mdia)));
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        // The size word counts itself and the type, so a 12-byte body gives a size of 20.
        return concat(ints(body.length + 8), type.getBytes(), body);
    }

    private static byte[] fullBox(byte[]... parts) throws IOException {
        // A full box's leading zero word sets version 0 and flags 0.
        return concat(ints(0), concat(parts));
    }

    /**
     * DataOutputStream writes each int big-endian, the byte order MP4 fields use.
     */
    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            bytes.write(p);
        }
        return bytes.toByteArray();
    }

    /**
     * Writes v big-endian into four bytes at off, the same order ints uses, for fields inside a
     * preallocated body.
     */
    private static void put(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
