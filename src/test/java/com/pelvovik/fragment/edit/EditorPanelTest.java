package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.demo.draft.DraftActivity;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the tests of the editor's panels share: a folder, a list server, waits, menu taps, drags; and (public, for the
 * editor's and drafts' tests that do not extend it) the timeline's add button, a saved one-clip draft, the drafts screen.
 */
public abstract class EditorPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ListServer server;

    @Before
    public void noSaveLeftPending() {
        // An editor of an earlier test, destroyed while its full save ran (whose worker then failed), left that save
        // marked pending: every save of this test's editor would be skipped.
        ReflectionHelpers.setField(DraftManager.getInstance(), "isPendingSaveAll", false);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A list server on this machine serving {@code entries} (name, bytes) under type/category (a,b: each). */
    protected String serve(String type, String categories, Object... entries) throws Exception {
        File root = folder.newFolder("lists");
        for (String category : categories.split(",")) {
            File dir = new File(root, type + "/" + category);
            assertTrue(dir.mkdirs());
            for (int i = 0; i < entries.length; i += 2) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, (String) entries[i]))) {
                    out.write((byte[]) entries[i + 1]);
                }
            }
        }
        server = new ListServer(root);
        return server.start();
    }

    /** A list server on this machine with one voice, Aria (en-US), under edge_tts_language/English. */
    protected String serveVoice() throws Exception {
        File language = folder.newFolder("edge_tts_language", "English");
        Files.write(new File(language, "en-US-AriaNeural.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(language, "en-US-AriaNeural.json").toPath(), ("{\"ShortName\":\"en-US-AriaNeural\","
                + "\"Locale\":\"en-US\",\"FriendlyName\":\"Microsoft Aria Online (Natural) - English (United States)\"}")
                .getBytes(StandardCharsets.UTF_8));
        server = new ListServer(folder.getRoot());
        return server.start();
    }

    /** Taps the text view under {@code view} that reads {@code text} (a dialog's button, by its word). */
    public static void tapText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** A zip of {@code entries} (name, bytes). */
    protected static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A 40x40 transparent PNG. */
    protected static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Waits for what was handed to the drafts' pool (a draft save; ThumbListener runs a trim's and a move's
     * preview rebuild there) before the main thread goes on, so the two don't touch the clips at once.
     */
    public static void afterDraftsPool() throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(DraftManager.getInstance(), "executor");
        for (int i = 0; i < 1000 && pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list of the panel's page on screen, laid out, once it holds {@code count} items. */
    protected static RecyclerView listPage(Fragment panel, int count) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                if (page instanceof DataSelectionFragment && page.getView() != null) {
                    RecyclerView rv = page.getView().findViewById(R.id.rv_data);
                    if (rv.getAdapter() != null && rv.getAdapter().getItemCount() == count) {
                        list[0] = rv;
                    }
                }
            }
            return list[0] != null;
        });
        return laidOut(list[0]);
    }

    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        return list;
    }

    /** Taps each of {@code ids} on the editor, then the panel of that type it shows. */
    protected static <T extends Fragment> T click(EditActivity editor, Class<T> type, int... ids) {
        for (int id : ids) {
            editor.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        return shown(editor.getSupportFragmentManager(), type);
    }

    /** The fragment of that type among {@code fragments}' (an editor's panels or a panel's pages). */
    protected static <T extends Fragment> T shown(FragmentManager fragments, Class<T> type) {
        for (Fragment f : fragments.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The x at {@code fraction} of {@code bar}'s track, the width inside its padding. */
    protected static float trackAt(View bar, float fraction) {
        return bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    protected static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The editor opened as a picker opens it, on {@code clips} clips of {@code media}. */
    protected static EditActivity openEditor(File media, int clips) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<Scene> scenes = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(media.getAbsolutePath()));
            scenes.add(scene);
        }
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, scenes, null, 1);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    protected static EditActivity openEditor(File media) throws Exception {
        return openEditor(media, 1);
    }

    protected static MediaObject clip(EditActivity editor) {
        return editor.getSceneList().get(0).getAllMedia().get(0);
    }

    /** Taps the add button drawn at the end of the timeline's centre line: the album it opens. */
    public static ShadowActivity.IntentForResult tapTimelineAdd(EditActivity editor) {
        View line = editor.findViewById(R.id.center_line);
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect icon = (Rect) ReflectionHelpers.getField(line, "iconBounds");
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.exactCenterX(), icon.exactCenterY(), 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, icon.exactCenterX(), icon.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** A draft of one clip of {@code video} saved in the draft store (its id set). */
    public static ShortVideoInfoImp savedDraft(File video) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 2f);
        draft.setSceneList(Collections.singletonList(scene));
        draft.moveToDraft(app);
        draft.setId(DraftManager.getInstance().insert(draft));
        return draft;
    }

    /** The drafts screen as the editor's template button opens it, once its list shows the drafts. */
    public static DraftActivity draftsScreen() throws InterruptedException {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateEntry.newInstance(editor, null, 618);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        RecyclerView list = drafts.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return drafts;
    }
}
