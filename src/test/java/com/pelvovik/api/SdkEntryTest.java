package com.pelvovik.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalrivio.publik.SelectMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The album calls of the editor's entry open the picker with the kind of media asked for. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {

    @Test
    public void albumCallsOpenThePickerForTheirMedia() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(host);

        SdkEntry.openAlbum(host, SelectMediaActivity.TYPE_VIDEO, 7);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertEquals(SelectMediaActivity.TYPE_VIDEO, started.intent.getIntExtra("select_media_type", -1));

        // The splice tool picks up to nine pictures and videos.
        SdkEntry.spliceSelectMediaNew(host, 102);
        Intent splice = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SdkEntry.ALBUM_ALL, splice.getIntExtra("select_media_type", -1));
        assertEquals(9, splice.getIntExtra("select_media_limit", -1));
    }
}
