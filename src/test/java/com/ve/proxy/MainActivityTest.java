/*
 * Checks the launcher activity's three-page pager and its tab radio group, one menu entry started
 * for result, and the page switch triggered by a local broadcast. Each test sets the activity up
 * and idles the main looper before reading any view.
 */
package com.ve.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ve.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsItsThreePagesAndOpensTheLiveRoom() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.mainVPager);
        RadioGroup tabs = activity.findViewById(R.id.rgMain);
        // The pager holds three pages, and the home radio button starts checked.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.id.rbHome, tabs.getCheckedRadioButtonId());

        ((RadioButton) activity.findViewById(R.id.rbTool)).performClick();
        // Clicking a tab moves the pager to that tab's index (tool to 1, mine to 2), and the
        // group's checked id follows the click.
        assertEquals(1, pager.getCurrentItem());
        ((RadioButton) activity.findViewById(R.id.rbMine)).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.rbMine, tabs.getCheckedRadioButtonId());

        activity.onMenu(activity.getString(R.string.home_page_live_room));
        // The live room entry is started for result, so the plain started-activity queue would not
        // carry its request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("com.pelvovik.demo.live.LiveRoomActivity", started.intent.getComponent().getClassName());
        // The live room's request code is 107.
        assertEquals(107, started.requestCode);
    }

    @Test
    public void aWrittenDraftShowsTheDraftsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.mainVPager);
        assertEquals(0, pager.getCurrentItem());

        // The add_draft action sent through LocalBroadcastManager reaches the activity only once
        // the looper is idled, and it moves the pager from page 0 to page 2.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("add_draft"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
    }
}
