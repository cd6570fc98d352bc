package com.alvaza.internal.editor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Values written into a buffer and loaded from its bytes into another read back in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelBufferTest {

    @Test
    public void loadedBytesReadBackFromTheFirstValue() {
        ParcelBuffer written = ParcelBuffer.obtain().writeInt(7).writeFloat(1.5f);
        byte[] bytes = written.toByteArray();
        written.recycle();

        ParcelBuffer loaded = ParcelBuffer.obtain();
        loaded.unmarshallBytes(bytes, 0, bytes.length);
        assertEquals(7, loaded.readInt());
        assertEquals(1.5f, loaded.readFloat(), 0f);
        loaded.recycle();
    }
}
