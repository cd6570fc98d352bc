/*
 * Turns a reversed mask entry of a theme into the item the theme's timeline shows and checks that
 * item's times. The entry has a 640x360 clip and a mask of 2000 ms each, begins at 1000 and is
 * reversed, and the theme's last duration is 500.
 */
package com.alvaza.models.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.internal.editor.modal.M;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A theme's effect entry turned into the item the theme's timeline shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordResultTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void reversedMaskRunsToTheThemeEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        RecordResult mask = new RecordResult();
        mask.setFilter("mask");
        mask.setPath(VirtualVideoTest.writeMp4(folder.newFile("light.mp4"), 640, 360, 2000).getAbsolutePath());
        mask.setMaskPath(VirtualVideoTest.writeMp4(folder.newFile("mask.mp4"), 640, 360, 2000).getAbsolutePath());
        mask.setBeginTime(1000);
        mask.setReversed(true);
        ThemeInfo theme = new ThemeInfo();
        theme.setLastDuration(500);

        // The item must come back non-null before its times can be checked.
        M item = mask.toPaddedMediaItem(theme);
        assertNotNull(item);
        assertEquals(1000, item.getTimelineStart());
        // The start keeps the begin time of 1000, while the end is the theme's last duration of
        // 500 negated.
        assertEquals(-500, item.getTimelineEnd());
    }
}
