/*
 * Robolectric test that writes a keyframe-data text of four point tracks, parses it through
 * MorphManager and checks the key frames MorphInfo builds from the eye positions.
 */
package com.pelvovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.net.Uri;

import com.alvaza.models.AnimationObject;
import com.pelvovik.manager.MorphManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** A face track imported for a media turns into key frames that follow the eyes. */
@RunWith(RobolectricTestRunner.class)
public class MorphInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trackedEyesMoveAndScaleTheMedia() throws Exception {
        // The header's 25 units per second is the fps asserted below, and its 1000x1000 source
        // size is the scale the expected centre shift is measured against.
        StringBuilder text = new StringBuilder("Adobe After Effects Keyframe Data\n\n")
                .append("\tUnits Per Second\t25\n\tSource Width\t1000\n\tSource Height\t1000\n")
                .append("\tSource Pixel Aspect Ratio\t1\n");
        // Left eye, right eye, nose and mouth: between frame 0 and frame 25 the face moves 100
        // pixels right and the eyes spread to twice their distance.
        String[][] tables = {
                {"0\t400\t500", "25\t450\t500"},
                {"0\t500\t500", "25\t650\t500"},
                {"0\t450\t550", "25\t550\t550"},
                {"0\t450\t600", "25\t550\t600"}};
        for (String[] rows : tables) {
            // Each table becomes its own block with a column header, followed by tab-led frame, x,
            // y rows.
            text.append("\nFrame\tX pixels\tY pixels\n");
            for (String row : rows) {
                text.append('\t').append(row).append('\n');
            }
        }
        File file = folder.newFile("face.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text.toString());
        }
        Application app = RuntimeEnvironment.getApplication();
        MorphInfo info = MorphManager.getInstance().parsing(app, Uri.fromFile(file));
        assertNotNull(info);
        assertEquals(25, info.getFps());

        List<AnimationObject> keys = info.getKeyframeList(1f, false);
        // One key frame per tracked frame: frame 0 and frame 25.
        assertEquals(2, keys.size());
        assertEquals(0.5f, keys.get(0).getRectPosition().centerX(), 1e-4);
        // Frame 25 at 25 frames per second falls at 1 s.
        assertEquals(1f, keys.get(1).getAtTime(), 1e-4);
        // The eyes' midpoint moves from 450 to 550 px, a shift of 100 / 1000 = 0.1 of the source
        // width, so the centre goes from 0.5 to 0.6.
        assertEquals(0.6f, keys.get(1).getRectPosition().centerX(), 1e-4);
        // The eye distance grows from 100 px (400 to 500) to 200 px (450 to 650), so the width
        // doubles to 2.
        assertEquals(2f, keys.get(1).getRectPosition().width(), 1e-4);
    }
}
