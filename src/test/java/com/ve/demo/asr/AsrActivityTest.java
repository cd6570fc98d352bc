package com.ve.demo.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.utils.StoragePaths;
import com.ve.demo.R;
import com.ve.proxy.asr.AsrSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The speech recognition screen lists its sources: a tap on the cloud saves it as the model, a tap
 * on the on-device models opens their list, which back closes before the screen itself; a model of
 * that list whose file is on the device is picked by a tap on its row.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrActivityTest {

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksTheCloudAndOpensTheLocalModels() {
        AsrActivity activity = Robolectric.buildActivity(AsrActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sources = activity.findViewById(R.id.rcModel);
        assertEquals(3, sources.getAdapter().getItemCount());

        tap(sources, 1);
        assertEquals("tencentKey", AsrSettings.getWhisperModel(activity));

        tap(sources, 2);
        View models = activity.findViewById(R.id.fragment);
        assertEquals(View.VISIBLE, models.getVisibility());
        RecyclerView local = models.findViewById(R.id.rvModel);
        assertEquals(5, local.getAdapter().getItemCount());

        activity.onBackPressed();
        assertEquals(View.GONE, models.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aDownloadedOnDeviceModelIsPickedByATapOnItsRow() throws Exception {
        File tiny = new File(StoragePaths.getAssetFilePath("Tiny"));
        tiny.getParentFile().mkdirs();
        tiny.createNewFile();
        AsrActivity activity = Robolectric.buildActivity(AsrActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.rcModel), 2);

        RecyclerView models = activity.findViewById(R.id.rvModel);
        // each of the five models shows its row
        assertEquals(5, models.getChildCount());
        tap(models, 0);
        assertEquals("Tiny", AsrSettings.getWhisperModel(activity));
    }
}
