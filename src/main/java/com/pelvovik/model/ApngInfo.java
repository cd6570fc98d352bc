/*
 * Reads an APNG's chunks in one pass, groups each fcTL with the IDAT or fdAT data that follows it,
 * and keeps the header plus the other chunks seen before the first frame. Each frame is then
 * rebuilt by toPng as a standalone PNG, decoded, and composited onto one full-size canvas that
 * carries over from frame to frame, so frames must be handled in file order. createApng catches
 * any IOException and returns whatever frames were already written, possibly none.
 */
package com.pelvovik.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.alvaza.base.lib.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * An animated PNG split into frame files: frame i is written beside the source as name + i + ".png",
 * each the whole canvas after the frame is drawn (its blend and the previous frame's dispose
 * applied). The item duration is the mean frame delay in seconds.
 */
public class ApngInfo {
    /**
     * The fixed eight-byte PNG signature: input is checked against it, and it starts each rebuilt
     * frame.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /**
     * Dispose and blend values from fcTL: background clears the frame's rectangle after saving,
     * previous puts the canvas back as it was before the frame, and source blend replaces the
     * rectangle; the remaining values mean plain drawing.
     */
    private static final int DISPOSE_BACKGROUND = 1;
    private static final int DISPOSE_PREVIOUS = 2;
    private static final int BLEND_SOURCE = 0;

    private final List<String> frameList = new ArrayList<>();
    /**
     * Stays 0 when no frame is written.
     */
    private float itemDuration;

    public List<String> getFrameList() {
        return frameList;
    }

    public float getItemDuration() {
        return itemDuration;
    }

    /**
     * @return the frames written; an empty list when the file can't be read as an APNG
     */
    public static ApngInfo createApng(File file, String name) {
        ApngInfo info = new ApngInfo();
        try {
            info.split(file, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Geometry from fcTL, delay in seconds, and the image data gathered from every data chunk up
     * to the next fcTL.
     */
    private static class Frame {
        int width, height, x, y, dispose, blend;
        float delay;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private void split(File file, String name) throws IOException {
        byte[] ihdr = null;
        List<byte[]> shared = new ArrayList<>();
        List<Frame> frames = new ArrayList<>();
        Frame current = null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] signature = new byte[8];
            in.readFully(signature);
            // A file whose first eight bytes differ returns with no frames; a shorter file throws
            // EOFException, which createApng catches.
            for (int i = 0; i < 8; i++) {
                if (signature[i] != SIGNATURE[i]) {
                    return;
                }
            }
            while (true) {
                // Each chunk is a length, a four-byte type, its data and a trailing CRC, which is
                // read and skipped.
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                byte[] data = new byte[length];
                in.readFully(data);
                in.readInt();
                String chunk = new String(type, "US-ASCII");
                if ("IEND".equals(chunk)) {
                    break;
                } else if ("IHDR".equals(chunk)) {
                    ihdr = data;
                } else if ("fcTL".equals(chunk)) {
                    // Each fcTL starts a new frame, and the data chunks that follow are appended
                    // to it.
                    current = readControl(data);
                    frames.add(current);
                } else if ("IDAT".equals(chunk)) {
                    // Image data before any fcTL is a default picture that is not part of the animation.
                    if (current != null) {
                        current.data.write(data);
                    }
                } else if ("fdAT".equals(chunk)) {
                    if (current != null) {
                        // An fdAT begins with a four-byte sequence number; dropping it leaves the
                        // same payload an IDAT would carry.
                        current.data.write(data, 4, data.length - 4);
                    }
                } else if (!"acTL".equals(chunk) && frames.isEmpty()) {
                    byte[] whole = new byte[length + 4];
                    System.arraycopy(type, 0, whole, 0, 4);
                    System.arraycopy(data, 0, whole, 4, length);
                    shared.add(whole);
                }
            }
        }
        // No header or no fcTL means the file is not an APNG, so the list stays empty.
        if (ihdr == null || frames.isEmpty()) {
            return;
        }
        int width = readInt(ihdr, 0);
        int height = readInt(ihdr, 4);
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        File dir = file.getParentFile();
        float total = 0;
        for (int i = 0; i < frames.size(); i++) {
            Frame frame = frames.get(i);
            byte[] png = toPng(ihdr, shared, frame);
            Bitmap part = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (part == null) {
                // A frame that fails to decode is skipped and its delay is not counted; i keeps
                // counting, so the file names skip its index.
                continue;
            }
            // Snapshots the canvas before drawing, so a DISPOSE_PREVIOUS frame can put it back
            // after saving.
            Bitmap previous = frame.dispose == DISPOSE_PREVIOUS ? canvasBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
            if (frame.blend == BLEND_SOURCE) {
                // Clearing first makes the frame's transparent pixels replace what was there
                // instead of lying over it.
                clear(canvas, frame);
            }
            canvas.drawBitmap(part, frame.x, frame.y, null);
            part.recycle();
            String path = new File(dir, name + i + ".png").getAbsolutePath();
            // Saves the whole canvas, not just the frame's region.
            BitmapUtils.saveBitmapToFile(canvasBitmap, true, 100, path);
            frameList.add(path);
            total += frame.delay;
            // Disposal runs after saving, so the saved file shows this frame and only the next
            // frame sees the cleared or restored canvas.
            if (frame.dispose == DISPOSE_BACKGROUND) {
                clear(canvas, frame);
            } else if (previous != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(previous, 0, 0, null);
                previous.recycle();
            }
        }
        canvasBitmap.recycle();
        if (!frameList.isEmpty()) {
            // For example, delays of 0.1, 0.1 and 0.2 give 0.4 / 3 ≈ 0.133.
            itemDuration = total / frameList.size();
        }
    }

    private static void clear(Canvas canvas, Frame frame) {
        // save and restore limit the clearing to the frame's rectangle.
        canvas.save();
        canvas.clipRect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }

    private static Frame readControl(byte[] data) {
        Frame frame = new Frame();
        // fcTL holds a four-byte sequence number, then width, height, x and y as big-endian ints,
        // a two-byte delay numerator and denominator at offsets 20 and 22, and dispose and blend
        // bytes at 24 and 25.
        frame.width = readInt(data, 4);
        frame.height = readInt(data, 8);
        frame.x = readInt(data, 12);
        frame.y = readInt(data, 16);
        // For example, num 1 with den 10 gives 0.1, and num 5 with den 0 gives 0.05.
        int num = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        int den = ((data[22] & 0xff) << 8) | (data[23] & 0xff);
        // A denominator of 0 means hundredths of a second.
        frame.delay = num / (float) (den == 0 ? 100 : den);
        frame.dispose = data[24];
        frame.blend = data[25];
        return frame;
    }

    /**
     * One frame as a still PNG: the file's header with the frame's size, the chunks before the
     * first frame (palette, transparency, ...) and the frame's image data.
     */
    private static byte[] toPng(byte[] ihdr, List<byte[]> shared, Frame frame) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(SIGNATURE);
        // Cloned so the shared header is not altered; only width and height become the frame's
        // own, and the other header fields are kept.
        byte[] header = ihdr.clone();
        writeInt(header, 0, frame.width);
        writeInt(header, 4, frame.height);
        writeChunk(out, "IHDR", header);
        for (byte[] chunk : shared) {
            byte[] data = new byte[chunk.length - 4];
            System.arraycopy(chunk, 4, data, 0, data.length);
            writeChunk(out, new String(chunk, 0, 4, "US-ASCII"), data);
        }
        // All of the frame's data goes out as a single IDAT.
        writeChunk(out, "IDAT", frame.data.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        out.flush();
        return bytes.toByteArray();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The CRC covers the type and data; getValue fits in 32 bits, so the int cast keeps every
        // bit.
        out.writeInt((int) crc.getValue());
    }

    private static int readInt(byte[] data, int offset) {
        // Big-endian: bytes 00 00 01 00 give 256.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        // Inverse of readInt, high byte first.
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}
