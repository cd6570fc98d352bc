/*
 * Serves a temporary folder through ListServer, with two empty .ttf files under
 * font_family_2/serif, and points a FontPicker on a GridView at the server's list url. The test
 * polls the adapter until three entries exist: the built-in font first, then the server's two in
 * either order. A tap on position 0 must send the built-in font's display name to the callback.
 */
package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.pelvovik.model.FontInfo;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The font picker of the text screens: the built-in font first, then the fonts of the server's
 * list at the url it is given; a tap on a font on the device picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class FontPickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    /**
     * Stops the server after every test, including failed ones. server stays null if the test
     * failed before starting it.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listsTheServerFontsAfterTheDefaultOne() throws Exception {
        File fonts = folder.newFolder("font_family_2", "serif");
        new File(fonts, "Alpha.ttf").createNewFile();
        new File(fonts, "Beta.ttf").createNewFile();
        server = new ListServer(folder.getRoot());
        // start() returns the base url, and the list endpoint path is appended to it.
        String url = server.start() + "/api/v1/file/list";

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        activity.setContentView(grid);
        List<String> picked = new ArrayList<>();
        FontPicker picker = new FontPicker(grid, (name, position) -> picked.add(name), false, url);
        long end = System.currentTimeMillis() + 10000;
        // The list arrives asynchronously, so the test polls for up to 10 seconds and idles the
        // main looper so that callbacks reach the adapter.
        while (picker.mAdapter.getCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, picker.mAdapter.getCount());
        assertEquals("defaultttf", picker.mAdapter.getFontInfo(0).key);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < 3; i++) {
            FontInfo info = picker.mAdapter.getFontInfo(i);
            names.add(info.name);
        }
        // The server's order is not fixed, so the names are sorted before comparing.
        names.sort(null);
        assertEquals("[Alpha, Beta]", names.toString());

        // A tap on position 0 picks the built-in font, and the callback gets its localised name.
        grid.performItemClick(null, 0, 0);
        assertEquals(1, picked.size());
        assertEquals(activity.getString(R.string.default_ttf), picked.get(0));
    }
}
