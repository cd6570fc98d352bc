package com.alvaza.internal.effect.keyframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyframe changes an edit hands to the renderer: duplicates are sent once, a removal (5)
 * cancels a pending add (4) of the same keyframe, and sending drains the set.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyframeSetTest {

    @Test
    public void removalCancelsPendingAddAndSendingDrains() {
        KeyframeSet set = new KeyframeSet();
        set.add(4, 7);
        set.add(5, 7);
        assertNull(set.toBytes(false));

        set.add(4, 1);
        set.add(4, 1);
        set.add(3);
        byte[] bytes = set.toBytes(true);
        assertNotNull(bytes);

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        assertEquals(1, parcel.readInt());
        assertEquals(2, parcel.readInt());
        assertEquals(4L | (1L << 16), parcel.readLong());
        assertEquals(3L, parcel.readLong());
        parcel.recycle();

        assertNull(set.toBytes(true));
    }
}
