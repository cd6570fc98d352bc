package com.galvezo.util;

/**
 * A utility class to parse a byte buffer as a bit stream.
 * 一个实用的类解析字节缓冲区作为位流
 */
public final class BitReader {

    /**
     * Encoded bytes may contain H.264/H.265 emulation prevention bytes (0x03 after two 0x00);
     * every move across bytes skips them.
     */
    private byte[] data;//读取的数据

    private int byteOffset;//字节的偏移位置
    /**
     * Bit position inside data[byteOffset], 0..7, counted from the most significant bit.
     */
    private int bitOffset;//实际位的偏移量
    /**
     * Exclusive end; the position may sit exactly at limit only on a byte boundary.
     */
    private int limit;//数据的最大长度

    /**
     * Creates a new instance that reads bits from the specified byte array.
     *
     * @param data   The array from which bits should be read.
     * @param offset The offset (inclusive) at which to begin reading.
     * @param limit  The offset (exclusive) at which to stop reading.
     */
    public BitReader(byte[] data, int offset, int limit) {
        reset(data, offset, limit);
    }

    // Sets the reader to the state being able to read from the given data buffer.

    /**
     * Reset components
     *
     * @param data   buf
     * @param offset position
     * @param limit  the max len
     */
    public void reset(byte[] data, int offset, int limit) {
        this.data = data;
        byteOffset = offset;
        this.limit = limit;
        // A fresh buffer is always read from a byte boundary.
        bitOffset = 0;
        assertValidOffset();
    }

    /**
     * Returns whether or not it is possible to read {@code numBits} bits.
     *
     * @param numBits The number of bits.
     * @return Whether or not it is possible to read {@code numBits} bits.
     */
    public boolean canReadBits(int numBits) {
        // Works the move out on copies so the reader's position is left unchanged.
        int oldByteOffset = byteOffset;

        int newBitsCount = numBits;
        int newByteOffset = byteOffset + (newBitsCount / 8);
        int newBitOffset = bitOffset + (newBitsCount % 8);
        //bitOffset最大值为7，超过这个值，进入下一个字节
        if (newBitOffset > 7) {
            newByteOffset++;
            newBitOffset -= 8;
        }

        // Each escape byte inside the span pushes the end one byte further. After an escape at i,
        // neither i+1 nor i+2 can be one (both would need data[i] to be 0x00), so the scan resumes
        // at i+3.
        for (int i = oldByteOffset + 1; i <= newByteOffset && newByteOffset < limit; i++) {
            if (isEscapeByte(i)) {
                // Skip the emulation prevention byte.
                //如果是转义字符，字节数量+1，掠过对应的转义字符
                newByteOffset++;
                i += 2;
            }
        }

        // True at limit only when nothing of that byte is needed, e.g. limit 4, byteOffset 3,
        // bitOffset 0, numBits 8 ends at 4:0.
        return newByteOffset < limit || (newByteOffset == limit && newBitOffset == 0);
    }

    /**
     * Skips the specified number of bits.
     *
     * @param numBits The number of bits to skip.
     */
    public void skipBits(int numBits) {
        //把原始数据分割size为8bit(1byte)，看看可以拆分出多少个
        int oldByteOffset = byteOffset;
        int numBytes = numBits / 8;
        byteOffset += numBytes;
        bitOffset += numBits % 8;
        if (bitOffset > 7) {
            byteOffset++;
            bitOffset -= 8;
        }
        // Same escape skipping as canReadBits; the check afterwards rejects a skip past limit.
        for (int i = oldByteOffset + 1; i <= byteOffset; i++) {
            if (isEscapeByte(i)) {
                // Skip the emulation prevention byte.
                byteOffset++;
                i += 2;
            }
        }
        assertValidOffset();
    }

    /**
     * Reads a single bit.
     *
     * @return True if the bit is set. False otherwise.
     */
    public boolean readBit() {
        return readBits(1) == 1;
    }

    /**
     * Reads up to 32 bits.
     *
     * @param numBits The number of bits to read.
     * @return An integer whose bottom {@code numBits} bits are set to the next {@code numBits}
     * bits in the stream.
     */
    public int readBits(int numBits) {
        if (numBits == 0) {
            return 0;
        }
        //获取总共的字节数量
        int returnValue = 0;
        // Whole bytes first, each built across the current bit offset; the remaining 1..7 bits
        // come after.
        int wholeBytes = numBits / 8;
        //计算掉8进制后的字节
        for (int i = 0; i < wholeBytes; i++) {
            int nextByteOffset = isEscapeByte(byteOffset + 1) ? byteOffset + 2 : byteOffset + 1;
            int byteValue;
            if (bitOffset != 0) {
                // With bitOffset 3 the byte is the low 5 bits of data[byteOffset] followed by the
                // top 3 bits of the next non-escape byte.
                byteValue = (data[byteOffset] & 0xFF) << bitOffset
                        | (data[nextByteOffset] & 0xFF) >>> (8 - bitOffset);
            } else {
                byteValue = data[byteOffset];
            }
            numBits -= 8;
            returnValue |= (byteValue & 0xFF) << numBits;
            byteOffset = nextByteOffset;
        }
        //计算8进制的余数长度
        if (numBits > 0) {
            int nextBit = bitOffset + numBits;
            // Keeps only the low numBits bits, e.g. numBits 3 gives 0x07.
            byte writeMask = (byte) (0xFF >> (8 - numBits));
            int nextByteOffset = isEscapeByte(byteOffset + 1) ? byteOffset + 2 : byteOffset + 1;
            // The remaining bits span two bytes, e.g. bitOffset 6 and numBits 4 gives nextBit 10:
            // 2 bits from this byte, 2 from the next.
            if (nextBit > 8) {
                returnValue |= ((data[byteOffset] & 0xFF) << (nextBit - 8)
                        | (data[nextByteOffset] & 0xFF) >> (16 - nextBit)) & writeMask;
                byteOffset = nextByteOffset;
            } else {
                returnValue |= ((data[byteOffset] & 0xFF) >> (8 - nextBit)) & writeMask;
                // The byte is used up only when the read ends exactly on its last bit.
                if (nextBit == 8) {
                    byteOffset = nextByteOffset;
                }
            }
            bitOffset = nextBit % 8;
        }
        assertValidOffset();
        return returnValue;
    }

    /**
     * Reads an Exp-Golomb-coded string.
     *
     * @return The read value.
     */
    public int readUnsignedExpGolombCodedInt() {
        return readExpGolombCodeNum();
    }

    /**
     * Reads a signed Exp-Golomb-coded string.
     */
    public int readSignedExpGolombCodedInt() {
        int codeNum = readExpGolombCodeNum();
        // Maps 1,2,3,4 to 1,-1,2,-2; 0 stays 0.
        int value = (codeNum + 1) / 2;
        return (codeNum % 2 == 0) ? -value : value;
    }

    /**
     * Reads n zero bits, a one bit, then an n-bit suffix. Bits 00101 give n=2, suffix 1, value
     * 3+1=4.
     */
    private int readExpGolombCodeNum() {
        int leadingZeros = 0;
        while (!readBit()) {
            leadingZeros++;
        }
        int suffix = leadingZeros > 0 ? readBits(leadingZeros) : 0;
        return (1 << leadingZeros) - 1 + suffix;
    }

    private boolean isEscapeByte(int byteOffset) {
        return 2 <= byteOffset
                && byteOffset < limit
                && data[byteOffset] == (byte) 0x03
                && data[byteOffset - 2] == (byte) 0x00
                && data[byteOffset - 1] == (byte) 0x00;
    }

    private void assertValidOffset() {
        // It is fine for position to be at the end of the array, but no further.
        Assertions.checkState(
                0 <= byteOffset
                        && 0 <= bitOffset
                        && bitOffset < 8
                        && (byteOffset < limit || (byteOffset == limit && bitOffset == 0)));
    }

    /**
     * Returns whether an Exp-Golomb-coded integer can be read from the current position.
     */
    public boolean hasReadTrailingData() {
        int position = byteOffset;
        // Local copy shadows the field; both are restored below after the trial reads.
        int bitOffset = this.bitOffset;
        int numZeroBits = 0;
        while (byteOffset < limit && !readBit()) {
            numZeroBits++;
        }
        boolean result = byteOffset != limit;
        // restore the original position
        this.byteOffset = position;
        this.bitOffset = bitOffset;
        // A full code from the saved position is n zeros, a one and n suffix bits, which is 2n+1
        // bits.
        return result && canReadBits(numZeroBits * 2 + 1);
    }
}
