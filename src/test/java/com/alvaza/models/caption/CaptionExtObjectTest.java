/*
 * Exercises CaptionExtObject in three ways. First, a caption on a one-image edit is refreshed into
 * a single picture file bound to the preview; removing the lite objects must then unbind the
 * picture, drop the list and delete the file. Second, with no edit at all, the box is measured
 * around the text once setParentSize is set, and registered receivers get a remeasure report only
 * when the main looper runs. With auto size off, the box keeps its width until refreshSize is
 * called. Third, a text mask is built whose picture covers the whole 720x1280 parent.
 */
package com.alvaza.models.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's text captions: labels drawn into a picture the preview shows, the box that follows
 * the text, and the receivers told when the labels are measured again.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionExtObjectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Puts a 720x1280 preview view into a new activity, builds the edit into it and runs the main
     * looper's queue before handing the view back.
     */
    private VirtualVideoView preview(VirtualVideo virtualVideo) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view, new FrameLayout.LayoutParams(720, 1280));
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void captionIsDrawnIntoThePreviewAndTakenOff() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        VirtualVideo virtualVideo = new VirtualVideo();
        File png = folder.newFile("still.png");
        // A blank 64x64 image saved as a PNG gives the scene an image clip for the caption to sit
        // over.
        Bitmap still = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            still.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, png.getAbsolutePath()));
        virtualVideo.addScene(scene);
        VirtualVideoView view = preview(virtualVideo);

        CaptionExtObject caption = new CaptionExtObject();
        CaptionItem item = new CaptionItem();
        item.setTextContent("Hello");
        item.setOutline(true);
        caption.addLabel(item);
        caption.setVirtualVideo(virtualVideo, view);
        caption.setTimelineRange(0, 2);
        // Refresh is what produces the picture list read next; without it the list has nothing to
        // check.
        caption.refresh(false, false);

        List<CaptionLiteObject> pictures = caption.getCaptionLiteList(false);
        assertEquals(1, pictures.size());
        CaptionLiteObject picture = pictures.get(0);
        assertTrue(new File(picture.getPath()).isFile());
        // The picture takes the caption's own box and ends at the caption's timeline end of 2.
        assertEquals(caption.getShowRectF(), picture.getShowRectF());
        assertEquals(2f, picture.getTimelineEnd(), 0.001f);
        // shown: the preview's overlays for the picture are bound to it
        assertFalse(((List<?>) picture.getBindInternalObject()).isEmpty());

        // After removal the caption has no list at all rather than an empty one, and the picture
        // file is gone from disk.
        caption.removeListLiteObject();
        assertNull(caption.getCaptionLiteList(false));
        assertNull(picture.getBindInternalObject());
        assertFalse(new File(picture.getPath()).exists());
    }

    @Test
    public void autoSizedBoxFollowsTheTextAndReceiversAreTold() {
        CaptionExtObject caption = new CaptionExtObject();
        caption.setParentSize(720, 1280);
        caption.getCaptionItem().setTextContent("Hi");
        caption.setCenter(new android.graphics.PointF(0.5f, 0.5f));
        caption.refresh(false, false);
        // Copied so the short box keeps its values when the caption's box is measured again below.
        RectF shortBox = new RectF(caption.getShowRectF());
        caption.setText("A much longer line of text");
        caption.refresh(false, false);
        RectF longBox = caption.getShowRectF();
        assertTrue(longBox.width() > shortBox.width());
        // The longer text widens the box around the centre set earlier, so its centre stays at
        // 0.5.
        assertEquals(0.5f, longBox.centerX(), 0.001f);

        final List<Intent> told = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        };
        String key = caption.registered(receiver);
        // refreshMeasuring only queues the report: the list is still empty here, and after the
        // looper runs it holds one LabelStatusUpdatedIntent whose label is the key that registered
        // returned.
        caption.refreshMeasuring();
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof LabelStatusUpdatedIntent);
        assertEquals(key, ((LabelStatusUpdatedIntent) told.get(0)).getLabel());
        caption.unRegistered(receiver);
        // Once the receiver is unregistered, measureImmediately adds no report, so the count stays
        // at 1.
        caption.measureImmediately();
        assertEquals(1, told.size());

        // a fixed box keeps its size until it is told to take the measured one
        caption.setAutoSize(false);
        caption.setText("Hi");
        caption.refresh(false, false);
        assertEquals(longBox.width(), caption.getShowRectF().width(), 0.0001f);
        // refreshSize(false) applies the measured size, which for "Hi" equals the width of the
        // first short box.
        caption.refreshSize(false);
        assertEquals(shortBox.width(), caption.getShowRectF().width(), 0.0001f);
    }

    @Test
    public void textMaskCutsWithItsTextOverTheWholePicture() {
        CaptionExtObject caption = new CaptionExtObject();
        caption.setParentSize(720, 1280);
        caption.getCaptionItem().setTextContent("MASK");
        MaskObject mask = new MaskObject();
        // buildTextMask writes the caption's text into the mask's media file and leaves one lite
        // picture in the caption.
        mask.buildTextMask(caption);

        String path = mask.getMediaPath();
        assertTrue(new File(path).isFile());
        CaptionLiteObject shape = caption.getCaptionLiteList(false).get(0);
        assertEquals(720, shape.getWidth());
        assertEquals(1280, shape.getHeight());
        // The shape spans the full 720x1280 parent, that is 0 to 1 on both axes.
        assertEquals(new RectF(0, 0, 1, 1), shape.getShowRectF());
        // A mask made from this one must carry the same caption text.
        assertEquals("MASK", new MaskObject(mask).getCaption().getText());
    }
}
