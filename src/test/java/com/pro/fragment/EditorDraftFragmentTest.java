/*
 * Exercises the launcher's drafts page against the shared DraftManager store in four cases. They
 * are a draft inserted by hand, a draft that is opened, edited and then deleted from the follow-up
 * dialog, a draft the editor saves on Back, and a split clip with a changed speed that must come
 * back the same when reopened. noDraftLeft runs before each test, so each one starts from an empty
 * store. Most steps idle the main looper afterwards, so posted work such as list loading and
 * dialogs has run before any assertion. The helpers open the editor through the launcher's Create
 * video flow, lay out the drafts list so its rows exist, and read each scene's speed.
 */
package com.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.models.Scene;
import com.dalrivio.api.IShortVideoInfo;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.ve.demo.R;
import com.ve.proxy.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorDraftFragmentTest extends EditorPanelTest {

    /**
     * Calls init before anything else on the manager, then onExit, then deletes every stored draft
     * by id, so the counts asserted later start from zero.
     */
    @Before
    public void noDraftLeft() {
        // The draft store is one database for the run: the editors other tests opened left their
        // drafts in it.
        DraftManager.getInstance().init(RuntimeEnvironment.getApplication());
        DraftManager.getInstance().onExit();
        for (IShortVideoInfo left : DraftManager.getInstance().getAll()) {
            DraftManager.getInstance().delete(left.getId());
        }
    }

    @Test
    public void theDraftsPageListsASavedDraft() {
        DraftManager.getInstance().init(RuntimeEnvironment.getApplication());
        // As the editor saves one: the draft's folder first, then its row and config.
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 12.5f);
        draft.moveToDraft(RuntimeEnvironment.getApplication());
        // The id that insert returns is kept for the delete in the finally block.
        int id = DraftManager.getInstance().insert(draft);
        // The try/finally removes both the row and the draft's data even when an assertion in
        // showsTheDraft fails.
        try {
            showsTheDraft(12.5f);
        } finally {
            // The draft store outlives the test (one database for the run).
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }

    @Test
    public void anEditedDraftIsOfferedForDeletion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 4f);
        draft.moveToDraft(app);
        DraftManager.getInstance().insert(draft);
        // The launcher is built after the insert, so its drafts page has exactly the one draft to
        // list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rbMine)).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out with fixed bounds makes the RecyclerView create its row views;
        // without this, getChildAt(0) would find no child.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).performClick();
        // Tapping the row starts EditActivity for a result with request code 500; Robolectric
        // records the start instead of launching the activity.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.pelvovik.activity.EditActivity", editor.intent.getComponent().getClassName());
        assertEquals(500, editor.requestCode);
        // A 2 s 320x240 file written to the app's files folder becomes the edit_result path handed
        // back to the launcher.
        File work = new File(app.getFilesDir(), "work.mp4");
        TestMedia.mp4(work, 320, 240, 2000, false);
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("edit_result", work.getAbsolutePath()));
        ShadowLooper.idleMainLooper();

        // The result makes the launcher ask about the draft. That dialog's negative button deletes
        // the draft, after which the store is empty and the empty placeholder shows.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.draft_dialog_title_release),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, DraftManager.getInstance().getAll().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_draft).getVisibility());
    }

    @Test
    public void theEditorsSavedDraftShowsOnTheOpenDraftsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Mine tab opens on an empty store first, shown by the visible placeholder.
        draftRows(launcher);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.empty_draft).getVisibility());

        // A 64x48 PNG is the third pick, so the project holds two videos and one picture.
        File picture = new File(app.getFilesDir(), "still.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditActivity editor = createVideo(launcher, TestMedia.mp4(new File(app.getFilesDir(), "one.mp4"), 320, 240, 2000, true),
                TestMedia.mp4(new File(app.getFilesDir(), "two.mp4"), 320, 240, 1000, true), picture);
        // left unedited by its Back: saved as it is
        afterDraftsPool();
        // afterDraftsPool, inherited from EditorPanelTest, is called on both sides of the Back
        // press. waitFor blocks until the editor reports it is finishing, so the save has been
        // reached before the page is checked.
        editor.onBackPressed();
        waitFor(editor::isFinishing);
        afterDraftsPool();

        // the same launcher's page, not built again, lists it
        assertEquals(1, draftRows(launcher).getAdapter().getItemCount());
        // draftRows taps the Mine tab again on the launcher built before the save, so the page
        // must pick up a draft saved after it was first shown.
        assertEquals(View.GONE, launcher.findViewById(R.id.empty_draft).getVisibility());
        // There is one scene per picked file: two videos and the picture.
        assertEquals(3, ((ShortVideoInfoImp) DraftManager.getInstance().getAll().get(0)).getSceneList().size());
    }

    @Test
    public void aSplitDraftReopensWithItsSplitAndSpeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // One 3 s clip; the split at 1000 ms should leave two scenes, which the length check on
        // speeds confirms.
        EditActivity editor = createVideo(launcher, TestMedia.mp4(new File(app.getFilesDir(), "split.mp4"), 320, 240, 3000, true));
        editor.findViewById(com.pelvovik.R.id.rb_edit).performClick();
        editor.onSeekTo(1000, true);
        ShadowLooper.idleMainLooper();
        editor.findViewById(com.pelvovik.R.id.btn_split).performClick();
        ShadowLooper.idleMainLooper();
        SpeedFragment speed = click(editor, SpeedFragment.class, com.pelvovik.R.id.btn_speed, com.pelvovik.R.id.btn_speed_conventional);
        View ruler = speed.getView().findViewById(com.pelvovik.R.id.rs_speed);
        // The ruler is dragged from a third of its width to its right end. The assertion accepts
        // either scene being the fast one, since it only needs one speed above 1.5.
        drag(ruler, ruler.getWidth() / 3f, ruler.getWidth() - 1);
        speed.getView().findViewById(com.pelvovik.R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        float[] speeds = speeds(editor.getSceneList());
        assertEquals(2, speeds.length);
        assertTrue(speeds[0] > 1.5f || speeds[1] > 1.5f);
        // the editor's save: Back through its open menus to its exit popup, then Save
        afterDraftsPool();
        // Back is pressed at most five times and stops as soon as a popup window exists, because
        // earlier presses may only close open menus.
        for (int i = 0; i < 5 && shadowOf(app).getLatestPopupWindow() == null; i++) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // Save on the exit popup writes the draft, and waitFor then blocks until the editor is
        // finishing.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.pelvovik.R.id.exitSave).performClick();
        waitFor(editor::isFinishing);

        // the launcher's drafts page: its row opens the editor on the draft
        draftRows(launcher).getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(500, opened.requestCode);
        // The intent the launcher recorded builds a new EditActivity, which reopens the draft the
        // way a real tap would.
        EditActivity again = Robolectric.buildActivity(EditActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, again.getSceneList().size());
        // Durations and speeds are floats, so they are compared with a 0.001 tolerance. Matching
        // both scenes shows the split and the speed change were saved along with the media.
        assertEquals(editor.getSceneList().get(0).getDuration(), again.getSceneList().get(0).getDuration(), 0.001f);
        assertEquals(editor.getSceneList().get(1).getDuration(), again.getSceneList().get(1).getDuration(), 0.001f);
        assertEquals(speeds[0], speeds(again.getSceneList())[0], 0.001f);
        assertEquals(speeds[1], speeds(again.getSceneList())[1], 0.001f);
    }

    /**
     * Reads the speed of the first media in each scene, in scene order; a scene with no media
     * would make get(0) throw.
     */
    private static float[] speeds(List<Scene> scenes) {
        float[] speeds = new float[scenes.size()];
        for (int i = 0; i < speeds.length; i++) {
            speeds[i] = scenes.get(i).getAllMedia().get(0).getSpeed();
        }
        return speeds;
    }

    /** The editor the launcher's Create video opens on {@code media} picked. */
    private static EditActivity createVideo(MainActivity launcher, File... media) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        launcher.findViewById(R.id.createVideo).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<String> paths = new ArrayList<>();
        for (File file : media) {
            paths.add(file.getAbsolutePath());
        }
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", paths));
        ShadowLooper.idleMainLooper();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** The launcher's drafts page (its Mine tab) laid out. */
    private static RecyclerView draftRows(MainActivity launcher) {
        ((RadioButton) launcher.findViewById(R.id.rbMine)).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = launcher.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Builds a new launcher, opens Mine, and expects one row, a hidden placeholder, a count label
     * of 1 and the row's duration formatted from seconds.
     */
    private static void showsTheDraft(float seconds) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rbMine)).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_draft).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvNum)).getText().toString());
        TextView duration = list.getChildAt(0).findViewById(R.id.tvDuration);
        assertEquals(activity.getString(R.string.draft_duration, seconds), duration.getText().toString());
    }
}
