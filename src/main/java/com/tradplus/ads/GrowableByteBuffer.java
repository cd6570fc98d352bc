package com.tradplus.ads;

import java.nio.ByteBuffer;

/**
 * A holder class for a {@link ByteBuffer}, with the ability to have the buffer grow when necessary.
 * This class does not provide any synchronization guarantees.
 */
public class GrowableByteBuffer extends BaseBuffer {
    /**
     * Holds the buffered bytes. NOTE: this buffer may be larger than the data it holds.
     */
    public ByteBuffer buffer;

    /**
     * The timestamp of the buffered data.
     */
    public long timestamp;

    /**
     * Buffer metadata.
     */
    public final BufferMetadata metadata = new BufferMetadata();

    /**
     * Any value other than 1 or 2 makes the holder fixed-size. allocate then always throws, even
     * for the first buffer, where the message reports 0.
     */
    private final int allocationType;

    public GrowableByteBuffer(int allocationType) {
        this.allocationType = allocationType;
    }

    private ByteBuffer allocate(int capacity) {
        // 1 allocates on the heap, 2 allocates a direct buffer
        if (allocationType == 1) {
            return ByteBuffer.allocate(capacity);
        } else if (allocationType == 2) {
            return ByteBuffer.allocateDirect(capacity);
        }

        // Any other type may not allocate a replacement buffer.
        int bufferCapacity = buffer == null ? 0 : buffer.capacity();
        throw new IllegalStateException(
                "Buffer too small (" + bufferCapacity + " < " + capacity + ")");
    }

    @Override
    public void clear() {
        super.clear();
        // Resets position and limit only; capacity and the old bytes stay, so the buffer is reused
        // rather than reallocated.
        if (buffer != null) {
            buffer.clear();
        }
    }

    /**
     * Invoke to ensure that a buffer is present and of sufficient size to hold data of a specified
     * length. If required a new buffer is allocated whose storage is allocated using the specified
     * allocation type. Any data in the buffer up to its position is copied to the new buffer.
     *
     * @param length The length for which to ensure available storage.
     * @throws IllegalStateException If insufficient capacity is available.
     */
    public void ensureCapacity(int length) throws IllegalStateException {
        if (buffer == null) {
            // The buffer doesn't exist yet, so create it.
            buffer = allocate(length);
            // The first allocation is exactly length bytes, with no headroom.
            return;
        }

        // Check whether the current buffer is sufficient.
        int capacity = buffer.capacity();
        int position = buffer.position();
        // Space is counted from position, so bytes already written are kept. Example: capacity
        // 100, position 80, length 30 need 110, so a new buffer is allocated.
        int requiredCapacity = position + length;
        if (capacity >= requiredCapacity) {
            return;
        }

        // The current buffer isn't sufficient. Allocate a new buffer with the required length.
        ByteBuffer newBuffer = allocate(requiredCapacity);

        // Copy data up to the current position from the old buffer to the new one. No need to worry
        // about what comes after that - we're about to write to it!
        if (position > 0) {
            // Limit is set to position so put copies only the written bytes. The new buffer's
            // position then ends where the old one stood, and writing continues there. The old
            // buffer is dropped, so changing its limit is harmless.
            buffer.position(0);
            buffer.limit(position);
            newBuffer.put(buffer);
        }

        // Use the new buffer in this holder.
        buffer = newBuffer;
    }

    public final void flip2() {
        // Needs a buffer from ensureCapacity first. Sets limit to the written length and position
        // to zero for reading.
        buffer.flip();
    }

    public final boolean isAtMaxCapacity() {
        // Tests bit 30 (1 << 30) of the flags through hasFlag.
        return hasFlag(1073741824);
    }
}
