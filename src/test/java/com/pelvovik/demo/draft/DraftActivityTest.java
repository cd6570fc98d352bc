/*
 * Drives the drafts screen under Robolectric against the real draft store, and for backups against
 * a local ListServer kept in a temporary folder whose files the tests read back. Tests insert
 * their drafts through DraftManager, most open the screen through EditorPanelTest.draftsScreen and
 * lay its lists out by hand so rows exist, and every test deletes its drafts and their data in a
 * finally block. Work done on background pools is awaited by polling for up to 60 seconds,
 * sleeping 50 ms and idling the main looper each round so posted results run. Tests that point the
 * UI configuration's backupUrl at the server set it back to null afterwards, and noCurrentDraft
 * clears the manager's listener and current project before each test.
 */
package com.pelvovik.demo.draft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.AssetTextReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.ve.proxy.server.ListServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * The drafts screen as the editor's template button opens it (the project being a saved draft): it
 * lists the draft, and the row's menu renames it, which the draft store keeps; its sort strip's second tab turns to the
 * backup page; a long press starts selection, and the rows picked are deleted by the delete button once confirmed (or,
 * sent to backup, taken off its list by their cancel mark). The
 * backup page lists the drafts backed up on the server: a row tapped is downloaded and brought back in as a draft, and a
 * row's menu deletes the backup on the server. The video the editor exports on a draft its row opened goes on to the
 * drafts screen's caller.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    /**
     * Holds the covers and the server's storage; JUnit removes it after each test, and its newFile
     * fails on a name already used in the same test, so coveredDraft can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** No editor's draft left current by an earlier test: the drafts screen would open it by its id. */
    @Before
    public void noCurrentDraft() {
        // The manager is one shared instance, so its listener and current project outlive a test
        // unless they are cleared here.
        DraftManager.getInstance().setListener(null);
        DraftManager.getInstance().setShortInfo(null);
    }

    @Test
    public void aDraftIsRenamedFromItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 6f);
        draft.setName("Trip");
        // The draft is moved and then inserted; insert returns the store id, which is set back on
        // the object because queryOne, delete and the editor's intent all find the draft by it.
        draft.moveToDraft(app);
        int id = DraftManager.getInstance().insert(draft);
        draft.setId(id);
        // the editor's project is this draft (not one an earlier editor left behind)
        DraftManager.getInstance().setShortInfo(draft);
        try {
            RecyclerView list = EditorPanelTest.draftsScreen().findViewById(R.id.recyclerView);
            // A RecyclerView adds its rows only in a layout pass, which nothing drives here, so
            // the list is measured and laid out on a 1080 by 1920 box before getChildAt(0) can
            // return the first row.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

            list.getChildAt(0).findViewById(R.id.ivMore).performClick();
            // The row's more button shows an options dialog whose list is laid out the same way;
            // the option at adapter position 3 is the one that opens the rename dialog filled in
            // next.
            RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rv_option);
            options.measure(0, 0);
            options.layout(0, 0, 1080, 1920);
            options.findViewHolderForAdapterPosition(3).itemView.performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.etName)).setText("Trip to the sea");
            rename.findViewById(R.id.btnSure).performClick();

            // The rename is checked in the store, not in the row, through SdkEntry.queryOne with
            // the saved id.
            assertEquals("Trip to the sea", SdkEntry.queryOne(app, id).getName());
        } finally {
            // Runs even when an assertion fails, so a failed test still removes its draft from the
            // shared store and from disk.
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }

    @Test
    public void theVideoExportedInTheEditorGoesOnToTheDraftsCaller() throws Exception {
        ShortVideoInfoImp draft = coveredDraft("Trip");
        try {
            DraftActivity drafts = EditorPanelTest.draftsScreen();
            // Drops the activity started before the row is tapped, so the next read below is the
            // one the row's tap starts.
            shadowOf(drafts).getNextStartedActivityForResult();
            RecyclerView list = drafts.findViewById(R.id.recyclerView);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();
            // The editor's intent is kept so receiveResult can deliver the result against this
            // same request.
            ShadowActivity.IntentForResult editor = shadowOf(drafts).getNextStartedActivityForResult();
            assertEquals(500, editor.requestCode);

            // the editor's export hands back its video
            shadowOf(drafts).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/sdcard/trip.mp4"));

            // Passing the result on finishes the drafts screen with RESULT_OK and the same
            // edit_result path.
            assertTrue(drafts.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(drafts).getResultCode());
            assertEquals("/sdcard/trip.mp4", shadowOf(drafts).getResultIntent().getStringExtra("edit_result"));
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void theSortStripTurnsToTheBackupPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 6f);
        DraftManager.getInstance().init(app);
        draft.moveToDraft(app);
        draft.setId(DraftManager.getInstance().insert(draft));
        try {
            DraftActivity drafts = EditorPanelTest.draftsScreen();
            RecyclerView strip = drafts.findViewById(R.id.rv_name);
            strip.measure(0, 0);
            strip.layout(0, 0, 1080, 120);
            // Position 1 in the sort strip is its second tab; idling lets the click's page change
            // run before the pager is read.
            strip.findViewHolderForAdapterPosition(1).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, ((ViewPager) drafts.findViewById(R.id.viewpager)).getCurrentItem());
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void theRowsPickedAreDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        ArrayList<ShortVideoInfoImp> saved = new ArrayList<>();
        for (String name : new String[]{"Kept", "Gone"}) {
            // Adding saved.size() keeps the two drafts' time values one millisecond apart, so they
            // never share one.
            ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis() + saved.size(), 6f);
            draft.setName(name);
            draft.moveToDraft(app);
            draft.setId(DraftManager.getInstance().insert(draft));
            saved.add(draft);
        }
        try {
            DraftActivity drafts = EditorPanelTest.draftsScreen();
            RecyclerView list = drafts.findViewById(R.id.recyclerView);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View gone = null;
            // Row order is not assumed; the Gone row is found by its shown name.
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("Gone".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText())) {
                    gone = list.getChildAt(i);
                }
            }
            // The long press turns selection on, which shows the delete button (btnExport); the
            // list is laid out again before the tap so the rows match selection mode.
            gone.performLongClick();
            assertEquals(View.VISIBLE, drafts.findViewById(R.id.btnExport).getVisibility());
            list.layout(0, 0, 1080, 1920);
            gone.performClick();
            drafts.findViewById(R.id.btnExport).performClick();
            // The delete button asks for confirmation; the dialog's button with the del text
            // confirms it, and idling runs the deletion before the store is queried.
            Dialog confirm = ShadowDialog.getLatestDialog();
            EditorPanelTest.tapText(confirm.getWindow().getDecorView(), app.getString(R.string.del));
            ShadowLooper.idleMainLooper();

            // Only the picked draft is gone: queryOne returns null for Gone and still finds Kept.
            assertNull(SdkEntry.queryOne(app, saved.get(1).getId()));
            assertNotNull(SdkEntry.queryOne(app, saved.get(0).getId()));
        } finally {
            for (ShortVideoInfoImp draft : saved) {
                DraftManager.getInstance().delete(draft.getId());
                draft.deleteData();
            }
        }
    }

    @Test
    public void aPickedDraftsCancelTakesItOffTheUploadList() throws Exception {
        ShortVideoInfoImp draft = coveredDraft("Trip");
        try {
            DraftActivity drafts = firstDraftPicked();
            RecyclerView rows = drafts.findViewById(R.id.rv_upload);
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            // With one draft queued for upload the backup button is enabled.
            assertTrue(drafts.findViewById(R.id.btn_backup).isEnabled());

            // the waiting row's cancel mark
            rows.getChildAt(0).findViewById(R.id.iv_statue).performClick();

            // Cancelling the only queued draft empties the upload list and disables the backup
            // button again.
            assertEquals(0, rows.getAdapter().getItemCount());
            assertFalse(drafts.findViewById(R.id.btn_backup).isEnabled());
        } finally {
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void theBackupButtonUploadsThePickedDraftAndListsItsBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        // the backup service on this machine, the address the drafts screen reads
        ListServer server = new ListServer(folder.newFolder("server"));
        // start() returns the server's base address; the screen reads backupUrl from the shared UI
        // configuration, so the finally block sets it back for later tests.
        SdkEntry.getSdkService().getUIConfig().backupUrl = server.start() + "/backup";
        File cover = folder.newFile("cover.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is written as the cover, and its bytes are kept to compare with what the
        // server stores.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(cover.toPath(), png.toByteArray());
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 6f);
        draft.setName("Trip");
        draft.setCover(cover.getAbsolutePath());
        draft.moveToDraft(app);
        draft.setId(DraftManager.getInstance().insert(draft));
        try {
            DraftActivity drafts = firstDraftPicked();
            // firstDraftPicked leaves the upload page (R.id.fragment) shown.
            assertEquals(View.VISIBLE, drafts.findViewById(R.id.fragment).getVisibility());
            drafts.findViewById(R.id.btn_backup).performClick();

            // The upload runs off the main thread and ends by storing the backup's ubid on the
            // draft, so the store is polled until it is set or 60 seconds pass.
            for (long end = System.currentTimeMillis() + 60000; SdkEntry.queryOne(app, draft.getId()).getUBid() == null
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            String ubid = SdkEntry.queryOne(app, draft.getId()).getUBid();
            // The server keeps each backup in server/backup/<ubid> with info.json, cover.jpg and
            // file.zip; cover.jpg must hold exactly the PNG bytes written above.
            File kept = new File(folder.getRoot(), "server/backup/" + ubid);
            assertTrue(new String(Files.readAllBytes(new File(kept, "info.json").toPath())).contains("\"title\":\"Trip\""));
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(kept, "cover.jpg").toPath()));
            try (ZipFile zip = new ZipFile(new File(kept, "file.zip"))) {
                assertTrue(zip.size() > 0);
            }
            // the row shows the draft backed up; the backup page lists it
            RecyclerView rows = drafts.findViewById(R.id.rv_upload);
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            assertEquals("Trip", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            // The prompt is vemultitrack_upload_prompt formatted with 1 and 0, as the screen shows
            // it after this single upload.
            assertEquals(app.getString(R.string.vemultitrack_upload_prompt, 1, 0),
                    ((TextView) drafts.findViewById(R.id.tv_prompt)).getText().toString());
        } finally {
            server.stop();
            SdkEntry.getSdkService().getUIConfig().backupUrl = null;
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    @Test
    public void aBackedUpPortraitDraftKeepsItsRatio() throws Exception {
        ListServer server = new ListServer(folder.newFolder("server"));
        SdkEntry.getSdkService().getUIConfig().backupUrl = server.start() + "/backup";
        ShortVideoInfoImp draft = coveredDraft("Portrait");
        // a 9:16 project
        draft.setProportion(9 / 16f);
        DraftManager.getInstance().update(draft);
        try {
            String ubid = backUp(draft);
            try (ZipFile zip = new ZipFile(new File(folder.getRoot(), "server/backup/" + ubid + "/file.zip"))) {
                JSONObject base;
                try (InputStream in = zip.getInputStream(zip.getEntry("file/config.json"))) {
                    base = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getJSONObject("base");
                }
                // The zip's file/config.json base size keeps that ratio: 720 by 1280 is also
                // 0.5625, with the width below the height.
                assertEquals(720, base.getInt("width"));
                assertEquals(1280, base.getInt("height"));
            }
        } finally {
            server.stop();
            SdkEntry.getSdkService().getUIConfig().backupUrl = null;
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    /**
     * Reads the stream to its end into a byte array in 8 KB chunks; the loop stops at the first
     * read that returns 0 or -1.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aBackupTappedOnTheBackupPageIsBroughtBackAsADraftThatOpens() throws Exception {
        ListServer server = new ListServer(folder.newFolder("server"));
        SdkEntry.getSdkService().getUIConfig().backupUrl = server.start() + "/backup";
        ShortVideoInfoImp draft = coveredDraft("Trip to the hills");
        // backUp uploads through DraftUploader at once, so the backup holds the name the draft had
        // at that moment.
        String ubid = backUp(draft);
        // renamed on this device since it was backed up; the backup keeps the name it had
        draft.setName("Trip at home");
        DraftManager.getInstance().update(draft);
        IShortVideoInfo imported = null;
        try {
            DraftActivity drafts = EditorPanelTest.draftsScreen();
            shadowOf(drafts).getNextStartedActivityForResult();
            // backupRows waits until the backup page lists this one backup.
            RecyclerView backups = backupRows(drafts, 1);
            backups.getChildAt(0).performClick();

            // the local page lists it beside the draft it came from (the import and the list's reload run on pools;
            // the store is read once they are done, as the import's insert closes its connection)
            RecyclerView list = drafts.findViewById(R.id.recyclerView);
            View row = null;
            // Each round idles the looper and lays the list out again, since the import and the
            // reload end on pool threads at no fixed time; the loop stops once a row named Trip to
            // the hills appears or 60 seconds pass.
            for (long end = System.currentTimeMillis() + 60000; row == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if ("Trip to the hills".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText())) {
                        row = list.getChildAt(i);
                    }
                }
            }
            // The imported draft is found by the ubid it was restored from; the original was
            // renamed, so the name check shows the import kept the backup's name.
            for (IShortVideoInfo info : DraftManager.getInstance().getAll()) {
                if (ubid.equals(info.getUBid())) {
                    imported = info;
                }
            }
            assertEquals("Trip to the hills", imported.getName());
            // and its row opens it in the editor
            assertEquals(0, ((ViewPager) drafts.findViewById(R.id.viewpager)).getCurrentItem());
            row.performClick();
            ShadowActivity.IntentForResult opened = shadowOf(drafts).getNextStartedActivityForResult();
            assertEquals("com.pelvovik.activity.EditActivity", opened.intent.getComponent().getClassName());
            // The editor is opened on the imported draft's own store id, passed as
            // intent_extra_short_id.
            assertEquals(imported.getId(), opened.intent.getIntExtra("intent_extra_short_id", -1));
        } finally {
            server.stop();
            SdkEntry.getSdkService().getUIConfig().backupUrl = null;
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
            // imported stays null if the import never showed up, and only then is its delete
            // skipped.
            if (imported != null) {
                DraftManager.getInstance().delete(imported.getId());
            }
        }
    }

    @Test
    public void aBackupDeletedFromItsMenuLeavesTheServerAndTheBackupPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ListServer server = new ListServer(folder.newFolder("server"));
        SdkEntry.getSdkService().getUIConfig().backupUrl = server.start() + "/backup";
        ShortVideoInfoImp draft = coveredDraft("Trip");
        String ubid = backUp(draft);
        // the local draft is the one backed up (as the backup button leaves it)
        draft.setUBid(ubid);
        DraftManager.getInstance().update(draft);
        try {
            DraftActivity drafts = EditorPanelTest.draftsScreen();
            RecyclerView backups = backupRows(drafts, 1);
            backups.getChildAt(0).findViewById(R.id.ivMore).performClick();
            RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rv_option);
            options.measure(0, 0);
            options.layout(0, 0, 1080, 1920);
            // Position 0 in the backup row's options is delete, which then asks for confirmation.
            options.findViewHolderForAdapterPosition(0).itemView.performClick();
            EditorPanelTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.del));

            // The server call runs off the main thread; the list is polled until its row goes or
            // 60 seconds pass.
            for (long end = System.currentTimeMillis() + 60000; backups.getAdapter().getItemCount() > 0
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(0, backups.getAdapter().getItemCount());
            assertFalse(new File(folder.getRoot(), "server/backup/" + ubid).exists());
            // Deleting the backup also clears the ubid on the local draft that pointed at it.
            assertNull(SdkEntry.queryOne(app, draft.getId()).getUBid());
        } finally {
            server.stop();
            SdkEntry.getSdkService().getUIConfig().backupUrl = null;
            DraftManager.getInstance().delete(draft.getId());
            draft.deleteData();
        }
    }

    /** A draft of that name with a cover, saved in the draft store and the editor's project. */
    /** On the drafts screen, the first draft picked (a long press, then a tap) and the upload page opened. */
    private static DraftActivity firstDraftPicked() throws Exception {
        // Same long press, layout again and tap as in theRowsPickedAreDeleted, on the row laid out
        // first; btn_export_template then opens the upload page with that draft queued.
        DraftActivity drafts = EditorPanelTest.draftsScreen();
        RecyclerView list = drafts.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        row.performLongClick();
        list.layout(0, 0, 1080, 1920);
        row.performClick();
        drafts.findViewById(R.id.btn_export_template).performClick();
        return drafts;
    }

    /**
     * Writes an 8 by 8 PNG cover, moves and inserts the draft, sets its id and makes it the
     * manager's current project; the fixed file name lets TemporaryFolder allow only one call per
     * test.
     */
    private ShortVideoInfoImp coveredDraft(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        File cover = folder.newFile("cover.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(cover.toPath(), png.toByteArray());
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 6f);
        draft.setName(name);
        draft.setCover(cover.getAbsolutePath());
        draft.moveToDraft(app);
        draft.setId(DraftManager.getInstance().insert(draft));
        DraftManager.getInstance().setShortInfo(draft);
        return draft;
    }

    /** The draft backed up on the backup service by the drafts screen's uploader: its ubid. */
    private static String backUp(ShortVideoInfoImp draft) throws InterruptedException {
        String[] answer = new String[2];
        // The callbacks fill answer: slot 0 with the success message, used as the ubid, and slot 1
        // with the phase that failed; the other callbacks are not needed here.
        DraftUploader uploader = new DraftUploader(RuntimeEnvironment.getApplication(), new UploadCallback() {
            @Override
            public void onUploadFail(int what, int error, String errorPhase) {
                answer[1] = errorPhase;
            }

            @Override
            public void onUploadSuccess(int what, String message) {
                answer[0] = message;
            }

            @Override
            public void onUploadList(ArrayList<IShortVideoInfo> uploadList) {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onUploadFile(String zipPath, String coverPath) {
            }
        });
        // The address comes from the shared backupUrl, so the caller must point it at a running
        // server first.
        uploader.setCredentials("VEDeluxeDemo", AssetTextReader.readText(), SdkEntry.getSdkService().getUIConfig().backupUrl);
        uploader.uploadDraft(draft);
        // Polls until either callback fires or 60 seconds pass; a failure fails the test through
        // assertNull, and a timeout returns null.
        for (long end = System.currentTimeMillis() + 60000; answer[0] == null && answer[1] == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNull(answer[1]);
        return answer[0];
    }

    /** The backup page's list, laid out once it holds {@code count} rows. */
    private static RecyclerView backupRows(DraftActivity drafts, int count) throws InterruptedException {
        BackupFragment page = null;
        // The backup page is found among the screen's fragments; the last BackupFragment listed is
        // used.
        for (Fragment f : drafts.getSupportFragmentManager().getFragments()) {
            if (f instanceof BackupFragment) {
                page = (BackupFragment) f;
            }
        }
        RecyclerView rows = page.getView().findViewById(R.id.recyclerView);
        // The page loads its list from the server in the background, so the adapter count is
        // polled before the rows are laid out for the caller.
        for (long end = System.currentTimeMillis() + 60000; rows.getAdapter().getItemCount() != count
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }
}
