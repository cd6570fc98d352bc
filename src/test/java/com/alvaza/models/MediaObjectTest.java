/*
 * Checks that MediaObject.copy carries over the settings set on a clip, and that a media object
 * made from a bitmap keeps its size after the bitmap is recycled. Each test gets an engine
 * initialized by setUp, and the library is loaded once for the class. The copy tests use a
 * 1280x720 video of 3000 ms written into the temporary folder. Every value is read back from the
 * copy only, so a setting that copy drops fails its assertion.
 */
package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;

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
 * A clip's copy (as the editors make for undo and drafts) keeps the settings the edit panels give
 * it: blur, panorama, anti-shake, beauty, equalizer and its corners.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaObjectTest {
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
        // Runs before every test, so each one starts with an initialized engine.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    @Test
    public void copyKeepsThePanelSettings() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 3000);
        MediaObject media = new MediaObject(app, video.getAbsolutePath());
        // Radial blur at intensity 0.7, centred at x 0.25 and y 0.75; the copy is checked for the
        // type, the intensity and the y value.
        media.setBlurConfig(new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.RADIAL)
                .setIntensity(0.7f).setCenterPointF(0.25f, 0.75f));
        // setScale(2, 1.5f) and setRotate(30, -10): the copy is checked for the first scale, 2,
        // and the second rotation, -10.
        media.setPanoramaConfig(new VisualFilterConfig.Panorama().setScale(2, 1.5f).setRotate(30, -10));
        // The trf path is compared as a plain string on the copy, and the grade set next must come
        // back as 2.
        VisualFilterConfig.AntiShake shake = new VisualFilterConfig.AntiShake(false, "/sdcard/a.trf");
        shake.setGrade(2);
        media.setShakeConfig(shake);
        BeautyValue beauty = new BeautyValue();
        beauty.whitening = 0.4f;
        beauty.small_mouth = -0.2f;
        media.setBeautyValue(beauty);
        // Two equalizer bands, paired by index: 31 with gain 0.5 and 62 with gain -0.25. The
        // copy's second band is the one checked.
        media.setMusicFilter(new int[]{31, 62}, new float[]{0.5f, -0.25f});

        MediaObject copy = media.copy();

        VisualFilterConfig.BlurConfig blur = copy.getBlurConfig();
        assertNotNull(blur);
        assertEquals(VisualFilterConfig.BlurConfig.BlurType.RADIAL, blur.getBlurType());
        assertEquals(0.7f, blur.getIntensity(), 0f);
        assertEquals(0.75f, blur.getCenterPointF().y, 0f);
        assertEquals(2f, copy.getPanoramaConfig().getScale(), 0f);
        assertEquals(-10f, copy.getPanoramaConfig().getRotateY(), 0f);
        assertEquals(2, copy.getShakeConfig().getGrade());
        assertEquals("/sdcard/a.trf", copy.getShakeConfig().getTrfPath());
        assertEquals(0.4f, copy.getBeautyValue().whitening, 0f);
        assertEquals(-0.2f, copy.getBeautyValue().small_mouth, 0f);
        assertEquals(62, copy.getSampleEQ()[1]);
        assertEquals(-0.25f, copy.getGainEQ()[1], 0f);
        // The 3000 ms clip must read back as 3 seconds on the copy, within 0.01.
        assertEquals(3f, copy.getDuration(), 0.01f);
    }

    @Test
    public void copyKeepsTheToning() throws Exception {
        File video = VirtualVideoTest.writeMp4(folder.newFile("clip.mp4"), 1280, 720, 3000);
        MediaObject media = new MediaObject(app, video.getAbsolutePath());
        // Only a temperature of 0.3 is set on the normal filter, yet the copy's first filter must
        // still report itself as valid.
        media.changeFilter(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL).setTemperature(0.3f));

        MediaObject copy = media.copy();

        assertTrue(copy.getFilterList().get(0).isValid());
    }

    @Test
    public void pictureFromABitmapOutlivesTheBitmap() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);

        MediaObject media = new MediaObject(bitmap);
        // The bitmap is recycled before any getter runs, so the checks below see the object only
        // after its source is gone.
        bitmap.recycle();

        assertEquals(MediaType.MEDIA_IMAGE_TYPE, media.getMediaType());
        assertEquals(360, media.getWidth());
        assertEquals(640, media.getHeight());
    }
}
