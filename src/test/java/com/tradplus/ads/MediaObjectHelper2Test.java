/*
 * Checks MediaObjectHelper2's two copies of a clip. copyWithPath puts a new file under the clip
 * and keeps its timeline slot, alpha, beauty value and tag. copyWithSrcMedia, called on that
 * swapped copy, brings back the first file with its trim. The first file's path travels in the
 * shared VideoOb tag's src media between the two calls. The native library is loaded once, and the
 * engine is initialised before each test.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.pelvovik.model.VideoOb;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A clip's media swapped for another file (a reversed or interpolated copy) keeps its place and
 * settings, and the original comes back with its own trim.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaObjectHelper2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void swappedMediaKeepsItsSlotAndTheOriginalComesBack() throws Exception {
        // The two files have the same size and length, so only the path tells the swapped copy
        // from the source.
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 4000);
        File reversed = VirtualVideoTest.writeMp4(folder.newFile("reversed.mp4"), 1280, 720, 4000);
        MediaObject clip = new MediaObject(app, video.getAbsolutePath());
        // Trim runs 1 to 3 and the timeline 5 to 7. The restore is expected to give back trim 1 to
        // 3 and keep timeline start 5.
        clip.setTimeRange(1f, 3f);
        clip.setTimelineRange(5f, 7f);
        clip.setAlpha(0.5f);
        BeautyValue beauty = new BeautyValue();
        beauty.whitening = 0.3f;
        clip.setBeautyValue(beauty);

        MediaObject swapped = MediaObjectHelper2.copyWithPath(app, clip, reversed.getAbsolutePath());

        assertEquals(reversed.getAbsolutePath(), swapped.getMediaPath());
        assertEquals(5f, swapped.getTimelineFrom(), 0.01f);
        assertEquals(7f, swapped.getTimelineTo(), 0.01f);
        assertEquals(0.5f, swapped.getAlpha(), 0f);
        assertEquals(0.3f, swapped.getBeautyValue().whitening, 0f);
        VideoOb videoOb = (VideoOb) swapped.getTag();
        // The swapped copy shares the very same tag object, whose src media holds the first file's
        // path.
        assertSame(clip.getTag(), videoOb);
        assertEquals(video.getAbsolutePath(), videoOb.getSrcMedia().getSrc());

        MediaObject restored = MediaObjectHelper2.copyWithSrcMedia(app, swapped);

        assertEquals(video.getAbsolutePath(), restored.getMediaPath());
        assertEquals(1f, restored.getTrimStart(), 0.01f);
        assertEquals(3f, restored.getTrimEnd(), 0.01f);
        assertEquals(5f, restored.getTimelineFrom(), 0.01f);
        // After restoring, the tag's src media is expected to be cleared.
        assertNull(videoOb.getSrcMedia());
    }
}
