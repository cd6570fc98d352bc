package com.tradplus.ads;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads dataSource through a peek buffer. buffer[0, bufferLimit) holds bytes that were peeked but
 * not yet consumed, starting at stream offset position. Reads and skips take from that buffer
 * before the source.
 */
public final class BufferedExtractorInput implements ExtractorInput {

    /**
     * Shared discard target for skips; this class only writes into it and never reads it.
     */
    private static final byte[] scratchBuffer = new byte[4096];

    /**
     * 数据源
     */
    private final com.galvezo.upstream.e dataSource;

    /**
     * 缓冲区
     */
    private byte[] buffer;

    /**
     * Peek cursor within buffer, kept within 0 ≤ bufferOffset ≤ bufferLimit. Any consumption from
     * the buffer resets it to 0.
     */
    private int bufferOffset;
    private int bufferLimit;

    /**
     * Stream offset of buffer[0]. It advances only for consumed bytes, so peeks leave it
     * unchanged.
     */
    private long position;

    /**
     * 流长度
     */
    private final long streamLength;

    /**
     * 构造
     * @param dataSource 数据源
     * @param position 开始位置
     * @param length 长度
     */
    public BufferedExtractorInput(com.galvezo.upstream.e dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.streamLength = length;
        this.buffer = new byte[65536];
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        // After a successful peek, the requested bytes sit just below the advanced bufferOffset.
        if (!peekBuffered(length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(buffer, bufferOffset - length, target, offset, length);
        return true;
    }

    @Override
    public void resetPeekPosition() {
        // Buffered bytes are kept, so later peeks and reads replay them instead of reading the
        // source again.
        bufferOffset = 0;
    }

    @Override
    public int skip(int length) throws IOException, InterruptedException {
        // Takes bytes from the buffer, or from the source only when the buffer was empty, never
        // both. The result can be less than length, or -1 at end.
        int skipped = skipFromBuffer(length);
        if (skipped == 0) {
            skipped = readFromSource(scratchBuffer, 0, Math.min(length, scratchBuffer.length), 0,
                    true);
        }
        updatePosition(skipped);
        return skipped;
    }

    @Override
    public boolean readFullyOrEnd(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        int remaining = length;
        int read = readFromBuffer(target, offset, remaining);
        // A partial buffer read is topped up from the source. End of input after any byte throws
        // EOFException even when allowEndOfInput is true.
        while (read < remaining && read != -1) {
            read = readFromSource(target, offset, remaining, read, allowEndOfInput);
        }
        updatePosition(read);
        return read != -1;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getPeekPosition() {
        // Example: position 100 with bufferOffset 12 gives 112.
        return position + bufferOffset;
    }

    @Override
    public void advancePeekPosition(int length) throws IOException, InterruptedException {
        peekBuffered(length, false);
    }

    @Override
    public long getLength() {
        return streamLength;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException, InterruptedException {
        int bytesRead = readFromBuffer(target, offset, length);
        // The source is read only when nothing was buffered, so a call may return fewer than
        // length bytes.
        if (bytesRead == 0) {
            bytesRead = readFromSource(target, offset, length, 0, true);
        }
        updatePosition(bytesRead);
        return bytesRead;
    }

    @Override
    public void readFully(byte[] target, int offset, int length)
            throws IOException, InterruptedException {
        readFullyOrEnd(target, offset, length, false);
    }

    @Override
    public void peekFully(byte[] target, int offset, int length)
            throws IOException, InterruptedException {
        peekFully(target, offset, length, false);
    }

    @Override
    public void skipFully(int length) throws IOException, InterruptedException {
        skipFullyOrEnd(length, false);
    }

    /**
     * Updates {@link #position} by {@code bytesRead} if the amount of bytes read is not the
     * end of input (-1).
     *
     * @param bytesRead Amount of bytes read.
     */
    private void updatePosition(int bytesRead) {
        if (bytesRead != -1) {
            position += bytesRead;
        }
    }

    /**
     * Ensures {@link #buffer} is large enough to fit {@code length} more bytes from {@link #bufferOffset}.
     *
     * @param length Additional number of bytes.
     */
    private void ensureBufferCapacity(int length) {
        int requiredCapacity = bufferOffset + length;
        // Growing keeps the peeked bytes at the same indices.
        if (requiredCapacity > buffer.length) {
            int allocationLength = com.galvezo.util.t.g(
                    buffer.length * 2, 65536 + requiredCapacity, requiredCapacity + 524288);
            // Copy more than just the required length to reduce future allocations.
            buffer = Arrays.copyOf(buffer, allocationLength);
        }
    }

    /**
     * Reads {@code length} from {@link #dataSource}, starting {@code bytesAlreadyRead} bytes
     * into the reading position.
     *
     * @param target           A target array into which data should be written.
     * @param offset           The offset into the target array at which to write.
     * @param length           The number of bytes to read from the input.
     * @param bytesAlreadyRead The number of bytes already read.
     * @param allowEndOfInput  True if encountering the end of the input having read
     *                         {@code bytesAlreadyRead} bytes is allowed.
     * @return The number of bytes read, or -1 if the input has ended.
     * @throws IOException          If an error occurs reading from the input.
     * @throws EOFException         If not enough bytes could be read.
     * @throws InterruptedException If the thread is interrupted.
     */
    private int readFromSource(byte[] target, int offset, int length, int bytesAlreadyRead,
                               boolean allowEndOfInput) throws IOException, InterruptedException {
        // Checked before each source read so a blocked loop can be interrupted. Thread.interrupted
        // also clears the flag.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        int bytesRead = dataSource.read(target, offset + bytesAlreadyRead,
                length - bytesAlreadyRead);
        if (bytesRead == -1) {
            // -1 is returned only when this call read nothing and end is allowed. A partially
            // filled request throws EOFException.
            if (bytesAlreadyRead == 0 && allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        return bytesAlreadyRead + bytesRead;
    }

    /**
     * Reads up to {@code length} bytes from {@link #buffer}.
     *
     * @param target A target array into which data should be written.
     * @param offset The offset into the target array at which to write.
     * @param length The maximum number of bytes to read from the input.
     * @return The number of bytes read.
     */
    private int readFromBuffer(byte[] target, int offset, int length) {
        // An empty buffer reports 0 without compacting, leaving the source read to the caller.
        if (bufferLimit == 0) {
            return 0;
        }
        int peekBytes = Math.min(bufferLimit, length);
        System.arraycopy(buffer, 0, target, offset, peekBytes);
        compactBuffer(peekBytes);
        return peekBytes;
    }

    /**
     * Skips up to {@code length} bytes from {@link #buffer}.
     *
     * @param length The maximum number of bytes to skip from the input.
     * @return The number of bytes which were skipped.
     */
    private int skipFromBuffer(int length) {
        int bytes = Math.min(bufferLimit, length);
        compactBuffer(bytes);
        return bytes;
    }

    /**
     * Discards {@code bytes} from the buffer, compacting or reallocating it if necessary.
     *
     * @param bytes The number of bytes to discard from the buffer.
     */
    private void compactBuffer(int bytes) {
        // Shrinks once more than 512 KiB would sit unused. For example, a 1,000,000-byte buffer
        // left holding 100,000 bytes becomes a 165,536-byte array.
        bufferLimit -= bytes;
        bufferOffset = 0;
        byte[] newBuffer = buffer;
        if (bufferLimit < buffer.length - 524288) {
            newBuffer = new byte[65536 + bufferLimit];
        }
        // Remaining bytes move down to index 0 either way; System.arraycopy handles the
        // overlapping same-array copy.
        System.arraycopy(buffer, bytes, newBuffer, 0, bufferLimit);
        buffer = newBuffer;
    }

    /**
     * Peeks {@code length} bytes from the input, retrying if required, returning whether there
     * were any bytes left to peek when EOF is encountered.
     *
     * @param length          The number of bytes to peek from the input.
     * @param allowEndOfInput True if encountering the end of the input on the first read is allowed.
     * @return True if the peek was successful. False if there were no more bytes to peek and
     * {@code allowEndOfInput} was true.
     * @throws InterruptedException If the thread is interrupted.
     * @throws IOException          If an error occurs peeking from the input.
     */
    public boolean peekBuffered(int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        // Bytes already buffered past bufferOffset count toward the peek. Only the shortfall is
        // read from the source, into buffer at bufferOffset.
        ensureBufferCapacity(length);
        int peekBytes = Math.min(bufferLimit - bufferOffset, length);
        while (peekBytes < length) {
            peekBytes = readFromSource(buffer, bufferOffset, length, peekBytes, allowEndOfInput);
            // On end of input, bufferOffset and bufferLimit stay unchanged, so the peek position
            // does not move.
            if (peekBytes == -1) {
                return false;
            }
            bufferLimit = Math.max(bufferLimit, bufferOffset + peekBytes);
        }
        bufferOffset += length;
        // bufferLimit only grows here, so re-peeking after resetPeekPosition stays within already
        // buffered bytes.
        bufferLimit = Math.max(bufferLimit, bufferOffset);
        return true;
    }

    /**
     * Skips {@code length} bytes from the input, retrying if necessary. If the end of the input
     * is encountered, depending on {@code allowEndOfInput}, either throws an {@link EOFException}
     * or returns {@code false}.
     *
     * @param length          The number of bytes to skip from the input.
     * @param allowEndOfInput True if encountering the end of the input on the first read is allowed.
     * @return True if the skip was successful. False if there were no more bytes to skip and
     * {@code allowEndOfInput} was true.
     * @throws EOFException         If the end of input was encountered having partially skipped the data
     *                              and {@code allowEndOfInput} is false.
     * @throws IOException          If an error occurs peeking from the input.
     * @throws InterruptedException If the thread is interrupted.
     */
    public boolean skipFullyOrEnd(int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        int remainingBytes = length;
        int bytesSkipped = skipFromBuffer(remainingBytes);
        while (bytesSkipped < remainingBytes && bytesSkipped != -1) {
            // Keeps each source read within scratchBuffer. Example: remaining 10000 with 3000
            // skipped from the buffer gives 7096, so 4096 bytes are read.
            int minSkipSize = Math.min(remainingBytes, scratchBuffer.length + bytesSkipped);
            // Offset -bytesSkipped cancels bytesAlreadyRead, so every source read writes at
            // scratchBuffer[0].
            bytesSkipped = readFromSource(scratchBuffer, -bytesSkipped, minSkipSize,
                    bytesSkipped, allowEndOfInput);
        }
        // A result of -1 leaves position unchanged.
        updatePosition(bytesSkipped);
        return bytesSkipped != -1;
    }
}
