/*
 * Each test saves a 2 s draft through EditorPanelTest.savedDraft, opens the preview from a plain
 * activity with SdkEntry.draftPreview, and builds PreviewActivity from the intent that call
 * started. One test checks the total time label against getTime(2000); the other drags the time
 * bar to its middle and reads the player's position. The draft is taken out of DraftManager and
 * its data deleted in a finally block, so a failed assertion does not leave it behind for the next
 * test.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoView;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest extends EditorPanelTest {

    /** The preview as the drafts screen's preview button opens it, on the draft {@code id}. */
    private static PreviewActivity open(int id) {
        // A bare activity plays the drafts screen: draftPreview starts the preview from it, and
        // the started intent is taken from its shadow.
        Activity drafts = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.draftPreview(drafts, id);
        Intent opened = shadowOf(drafts).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, opened).setup().get();
        // Setup alone leaves posted work pending; idling runs it before the caller reads the
        // screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ShortVideoInfoImp draft(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // The engine is set up before the video is written and saved as a draft; each test passes
        // its own file name, so the two tests never share a video file.
        return EditorPanelTest.savedDraft(TestMedia.mp4(new File(app.getFilesDir(), name), 320, 240, 2000, false));
    }

    @Test
    public void aSavedDraftOpensInThePreview() throws Exception {
        ShortVideoInfoImp draft = draft("preview.mp4");
        int id = draft.getId();
        try {
            PreviewActivity activity = open(id);
            assertFalse(activity.isFinishing());
            // The player prepared the draft's scene: its length is the total time.
            assertEquals(activity.getTime(2000), ((TextView) activity.findViewById(R.id.tv_total_time)).getText().toString());
        } finally {
            // Runs even when an assertion above fails: the draft leaves the manager and its data
            // is deleted.
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }

    @Test
    public void theTimeBarDraggedSeeksThePlayer() throws Exception {
        ShortVideoInfoImp draft = draft("seek.mp4");
        int id = draft.getId();
        try {
            PreviewActivity activity = open(id);
            View bar = activity.findViewById(R.id.sb_time);
            // The finger goes down at the bar's left padding, where the track starts, and is moved
            // to the point trackAt gives for 0.5.
            drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));
            // half the 2 s draft: the player at 1 s
            assertEquals(1f, ((VirtualVideoView) activity.findViewById(R.id.vvp_video)).getCurrentPosition(), 0.02f);
        } finally {
            // Cleanup as in the first test, reached whether the seek check passes or fails.
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }
}
