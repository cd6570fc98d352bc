/*
 * Adds LiteFunctionsFragment to a minimal host that records only onClickLite. It then checks the
 * page title, the number of tools and which label a tap on one row reports.
 */
package com.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ve.demo.Callback;
import com.ve.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's tools page lists the tools, and a tap hands the picked tool's label to the
 * host screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteFunctionsFragmentTest {

    /**
     * picked stays null until onClickLite runs; onMenu does nothing, so a menu callback cannot
     * satisfy the assertion.
     */
    public static class Host extends FragmentActivity implements Callback {
        String picked;

        @Override
        public void onMenu(String name) {
        }

        @Override
        public void onClickLite(String name) {
            picked = name;
        }
    }

    @Test
    public void aTapHandsTheToolToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LiteFunctionsFragment page = LiteFunctionsFragment.newInstance();
        // commitNow attaches the fragment synchronously, and idling the looper runs posted work,
        // so requireView and the adapter are ready.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(host.getString(R.string.utils), ((TextView) page.requireView().findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = page.requireView().findViewById(R.id.rvData);
        // The list holds 17 tools, and the row at position 4 is expected to be the video crop
        // tool.
        assertEquals(17, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // depends on position 4 being shown.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(host.getString(R.string.aloneVideoCrop), host.picked);
    }
}
