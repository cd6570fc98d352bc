/*
 * Tells whether a file is an animated PNG by walking its chunk headers. After checking the
 * standard PNG signature, it reads each chunk's length and type. It answers true at the first acTL
 * chunk and false at IDAT or IEND, because an animation control chunk comes before the image data.
 * A read error, a file that ends early or a negative length also gives false.
 */
package com.alvaza.apng.animation.apng.decode;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a PNG's chunk headers to tell an animated PNG: one with an animation control chunk
 * (acTL) before its image data.
 */
public class APNGParser {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    public static boolean isAPNG(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, SIGNATURE)) {
                return false;
            }
            byte[] type = new byte[4];
            while (true) {
                // The chunk length is big-endian and read as a signed int, so a length above
                // Integer.MAX_VALUE appears negative and ends the scan.
                int length = in.readInt();
                in.readFully(type);
                String name = new String(type, "US-ASCII");
                if ("acTL".equals(name)) {
                    return true;
                }
                if ("IDAT".equals(name) || "IEND".equals(name) || length < 0) {
                    return false;
                }
                // Skips the chunk's data plus its four-byte CRC. The long sum keeps a length near
                // Integer.MAX_VALUE from overflowing.
                long skip = length + 4L;
                while (skip > 0) {
                    // skip may move fewer bytes than asked, so it loops until the chunk is passed.
                    // A result of zero is treated as end of file and answers false.
                    long skipped = in.skip(skip);
                    if (skipped <= 0) {
                        return false;
                    }
                    skip -= skipped;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
