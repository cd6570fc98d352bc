/*
 * Runs the export utility on real MP4, WAV and PNG files written into a temporary folder, and
 * checks the listener's callbacks as strings in one list. Each test starts the engine again before
 * it runs. The native library is loaded once for the whole class. The two successful exports first
 * register free space on the folder's volume with the StatFs shadow. They also idle the main
 * looper before checking the list, so anything posted there has run. The two invalid-media cases
 * check the list without any idling and expect a single end with no start.
 */
package com.alvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The tools' exports that need no licence: joining recorded clips, the reverse tool's reverse of a
 * video, and a reverse of something that is no video.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Collects callbacks in the order they arrive. JUnit builds a new test instance for each
     * method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Progress calls are not recorded and always answer true, so only start and end appear in the
     * list.
     */
    private final ExportListener listener = new ExportListener() {
        @Override
        public void onExportStart() {
            events.add("start");
        }

        @Override
        public boolean onExporting(int progress, int max) {
            return true;
        }

        @Override
        public void onExportEnd(int result, int extra, String info) {
            // The result code is appended, so a successful export shows as "end 0" and the
            // invalid-media cases as "end -4".
            events.add("end " + result);
        }
    };

    @BeforeClass
    public static void loadEngine() {
        // Static and run once before any test in the class, because the engine's native code must
        // be loaded before initialize.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, with the engine's directory as "ve" under the app's external
        // files directory.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void fastExportJoinsTheClips() throws Exception {
        List<MediaObject> clips = new ArrayList<>();
        clips.add(new MediaObject(app, VirtualVideoTest.writeMp4(folder.newFile("a.mp4"), 720, 1280, 3000).getAbsolutePath()));
        clips.add(new MediaObject(app, VirtualVideoTest.writeMp4(folder.newFile("b.mp4"), 720, 1280, 2000).getAbsolutePath()));
        File out = new File(folder.getRoot(), "joined.mp4");
        // Registers free space on the volume holding the output, as in the reverse test below, so
        // the export can start.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);

        ExportUtils.fastExport(app, clips, out.getAbsolutePath(), listener);
        // Runs what was posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one start followed by a successful end; a second end or a missing start changes
        // the string.
        assertEquals("[start, end 0]", events.toString());
        assertTrue(out.exists());
    }

    @Test
    public void reverseOfAVideoWritesTheReversedFile() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 720, 1280, 3000);
        File out = new File(folder.getRoot(), "reversed.mp4");
        // the export starts only with room for it on the volume (StatFs answers 0 unless told)
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 90000, 90000);

        ExportUtils.reverseExport(app, video.getAbsolutePath(), out.getAbsolutePath(), null, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, end 0]", events.toString());
        assertTrue(out.exists());
    }

    @Test
    public void reverseOfANonVideoEndsAsInvalidMedia() throws Exception {
        // No free space is registered and the looper is never idled, so the start and end checks
        // rest on what happens inside the call itself.
        File wav = VirtualVideoTest.writeWav(folder.newFile("voice.wav"), 8000, 1, 1);

        ExportUtils.reverseExport(app, wav.getAbsolutePath(), new File(folder.getRoot(), "r.mp4").getAbsolutePath(),
                null, listener);

        assertEquals("[end -4]", events.toString());
    }

    @Test
    public void fastReverseOfAPictureEndsAsInvalidMedia() throws Exception {
        File png = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 64x64 ARGB bitmap compressed to PNG gives a real image file rather than a video.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ExportUtils.fastReverseExport(app, new MediaObject(app, png.getAbsolutePath()),
                new File(folder.getRoot(), "r.mp4").getAbsolutePath(), 0, listener);

        assertEquals("[end -4]", events.toString());
    }
}
