/*
 * Gives SmallFunctionsFragment the first three menus from SmallFunctionMenus and attaches it to a
 * host that records only onMenu. It then checks that an unused button slot is hidden and what a
 * tap reports.
 */
package com.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ve.demo.Callback;
import com.ve.demo.MenuBean;
import com.ve.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The home page's menu grid shows the menus it is given, hides the slots past them, and a tap
 * hands the menu's label to the host screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallFunctionsFragmentTest {

    /**
     * picked is set only by onMenu; onClickLite does nothing.
     */
    public static class Host extends FragmentActivity implements Callback {
        String picked;

        @Override
        public void onMenu(String name) {
            picked = name;
        }

        @Override
        public void onClickLite(String name) {
        }
    }

    @Test
    public void aTapHandsTheMenuToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // subList is a view of the built list, so it is copied into a new ArrayList, the type
        // newInstance takes.
        ArrayList<MenuBean> menus = new ArrayList<>(SmallFunctionMenus.buildSmallMenus(host).subList(0, 3));
        SmallFunctionsFragment page = SmallFunctionsFragment.newInstance(menus);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // With only three menus, btn4 has no menu and is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, page.requireView().findViewById(R.id.btn4).getVisibility());
        // btn2 is expected to carry the menu at index 1 of the list.
        page.requireView().findViewById(R.id.btn2).performClick();
        assertEquals(menus.get(1).getName(), host.picked);
    }
}
