/*
 * Tests the editor core. MGroup places its clips back to back, re-times them when one is removed
 * and comes back intact from a Parcel, and an editor built from a group takes the group's length.
 * Further tests cover the output size when a clip gives no ratio, how speed and clip range shorten
 * a VideoObject, and that export fails without writing when the volume has too little free space.
 * The last checks that the play clock advances only while playing. The native library is loaded
 * once for the class and the editor is initialised before each test.
 */
package com.alvaza.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.AspectRatioProvider;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.internal.editor.modal.VideoObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * The editor core: clips laid out on the timeline by their group, the editor's length and play
 * clock over them, and its export, which needs room on the volume (through the native stand-in
 * library).
 */
@RunWith(RobolectricTestRunner.class)
public class EnhanceVideoEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loaded once, before any test in the class creates an editor.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() {
        // Initialised before every test with the Robolectric application.
        EnhanceVideoEditor.init(RuntimeEnvironment.getApplication(), "key", "app", "secret", null);
    }

    @Test
    public void groupLaysItsClipsOutBackToBack() {
        // The first clip runs from 0 to 3000 and the second from 3000 to 5000, so the group lasts
        // 5000.
        ImageObject first = new ImageObject("/sdcard/a.png", 3000, 640, 360);
        ImageObject second = new ImageObject("/sdcard/b.png", 2000, 640, 360);
        MGroup group = new MGroup(first, second);
        assertEquals(0, first.getTimelineStart());
        assertEquals(3000, first.getTimelineEnd());
        assertEquals(3000, second.getTimelineStart());
        assertEquals(5000, group.getDuration());
        // Each child records the id of the group it belongs to.
        assertEquals(group.getId(), second.getGroupId());

        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        assertTrue(editor.addDataSource(group));
        // A clip that is in a group is refused on its own.
        assertFalse(editor.addDataSource(first));
        // Once built, the editor's length is the group's 5000.
        assertTrue(editor.build(false, 0, false, false, false, 0));
        assertEquals(5000, editor.getDuration());

        // Removing the first child moves the second to start at 0 and shrinks the group to 2000.
        group.removeChild(first);
        assertEquals(0, second.getTimelineStart());
        assertEquals(2000, group.getDuration());
        editor.release();
    }

    @Test
    public void groupComesBackFromAParcel() {
        MGroup group = new MGroup(new ImageObject("/sdcard/a.png", 3000, 640, 360),
                new ImageObject("/sdcard/b.png", 2000, 640, 360));
        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        MGroup restored = MGroup.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Both children and their combined length of 5000 are restored.
        assertEquals(2, restored.childCount());
        assertEquals(5000, restored.getDuration());
    }

    @Test
    public void mediaWithoutARatioGetsTheLandscapeSize() {
        AspectRatioProvider unknown = new AspectRatioProvider() {
            @Override
            public float getDisAspectRatio(float srcAspect) {
                // A ratio of 0 means the item gives no ratio.
                return 0;
            }
        };
        EnhanceVideoEditor.Size size = new EnhanceVideoEditor.Size();
        // With no ratio from its only item, the editor uses 16:9 and 720 becomes the width. The
        // expected height is 406, one more than 720 × 9 / 16 = 405.
        float ratio = EnhanceVideoEditor.computeSizeFromItems(Collections.singletonList(unknown),
                size, 0, 720, false, true);
        assertEquals(16 / 9f, ratio, 0f);
        assertEquals(720, size.width);
        assertEquals(406, size.height);
    }

    @Test
    public void speedChangesTheClipsLength() {
        VideoObject video = new VideoObject("/sdcard/v.mp4", 8000, 1280, 720, true);
        assertEquals(8000, video.getDuration());
        // At speed 2, the 8000 clip plays for 4000.
        assertTrue(video.setSpeed(2f));
        assertEquals(4000, video.getDuration());
        // A range of 1000 to 5000 covers 4000 of the source, which lasts 2000 at speed 2.
        video.setClipRange(1000, 5000);
        assertEquals(2000, video.getDuration());
        // Out of range: refused, the speed stays.
        assertFalse(video.setSpeed(200f));
        assertEquals(2f, video.getSpeed(), 0f);
    }

    @Test
    public void exportNeedsRoomOnTheVolume() throws Exception {
        File dir = folder.newFolder("out");
        File out = new File(dir, "movie.mp4");
        // Starts at Integer.MIN_VALUE so that a later 0 shows onFinish ran with that result.
        final int[] finished = {Integer.MIN_VALUE};
        EnhanceVideoEditor.ExportListener2 listener = new EnhanceVideoEditor.ExportListener2() {
            @Override
            public void onStart(EnhanceVideoEditor editor) {
            }

            @Override
            public void onFinish(EnhanceVideoEditor editor, int result) {
                finished[0] = result;
            }

            @Override
            public void onProgress(EnhanceVideoEditor editor, int ms, int maxMs) {
            }
        };
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(new ImageObject("/sdcard/a.png", 3000, 640, 360));

        // The output folder is registered with 1000 blocks, none free or available. The export is
        // then refused with RESULT_CORE_ERROR_LOW_DISK and no file is written.
        ShadowStatFs.registerStats(dir, 1000, 0, 0);
        assertEquals(VirtualVideo.RESULT_CORE_ERROR_LOW_DISK,
                editor.exportNormal(out.getAbsolutePath(), new VideoEncodeParams(), null, listener, 0));
        assertFalse(out.exists());

        // With 90000 of 100000 blocks free, exportNormal returns 0.
        ShadowStatFs.registerStats(dir, 100000, 90000, 90000);
        assertEquals(0, editor.exportNormal(out.getAbsolutePath(), new VideoEncodeParams(), null, listener, 0));
        // onFinish comes through the main looper, so the looper is run before finished is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, finished[0]);
        assertTrue(out.exists());
        editor.release();
    }

    @Test
    public void playClockFollowsStartPauseAndSeek() {
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(new ImageObject("/sdcard/a.png", 6000, 640, 360));
        assertTrue(editor.build(false, 16 / 9f, false, false, false, 0));

        editor.start();
        assertTrue(editor.isPlaying());
        // After 1500 ms of playing on Robolectric's clock, the position is 1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertEquals(1500, editor.getCurrentPosition());
        editor.pause();
        // While paused, a further 1000 ms leaves the position at 1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(1500, editor.getCurrentPosition());
        editor.seekTo(4000, 0);
        // A seek sets the position directly, even while paused.
        assertEquals(4000, editor.getCurrentPosition());
        editor.release();
    }
}
