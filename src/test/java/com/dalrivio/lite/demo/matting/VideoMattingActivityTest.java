/*
 * Drives the matting screen end to end under Robolectric. Each test starts from open, which serves
 * a folder of list files from a local list server, then goes from the launcher through the album
 * tool with a generated 640x360 clip and builds the matting activity from the intent the tool
 * starts. Tests then tap views, drag seek bars and wait for background loads, and read the
 * resulting state from the activity's scene and stroke by reflection. The list server's address
 * lives in a system property that open sets and clearServer clears after each test, so no test
 * sees another test's server.
 */
package com.dalrivio.lite.demo.matting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.VirtualVideoTest;
import com.alvaza.models.MattingStrokeObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.lite.api.AlbumToolActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.ve.proxy.MainActivity;
import com.ve.proxy.core.ProxyConfig;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's cutout (the album's code 2024) opens the matting screen on the picked video; each
 * of its tabs changes the screen's one scene: the keying tab's listed outline goes around the cut
 * out subject on the matting green (its colour row colours it; tapped again, its adjust panel sets
 * its width), the background tab's original, listed and picked pictures and its colour go behind
 * it, the music tab's sound used plays under it, the ratio tab refits it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMattingActivityTest extends EditorPanelTest {

    /**
     * Loads the native engine once for the class, before any test builds a screen that uses it.
     */
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @After
    public void clearServer() {
        // Removes the address open stored in the system property, so the next test does not start
        // with a stale server URL.
        System.clearProperty(ProxyConfig.LIST_SERVER_PROPERTY);
    }

    @Test
    public void keyingTabsListedOutlineGoesAroundTheSubjectOnGreenAndAdjusts() throws Exception {
        // One outline is served: a zip holding a config that names a fragment shader, plus a
        // thumbnail under the same name.
        File lists = folder.newFolder("lists");
        write(new File(lists, "video_matting/0/Wave.zip"), zip(
                "config.json", "{\"name\":\"wave\",\"fragShader\":\"wave.frag\"}".getBytes(StandardCharsets.UTF_8),
                "wave.frag", "void main() { gl_FragColor = vec4(1.0); }".getBytes(StandardCharsets.UTF_8)));
        write(new File(lists, "video_matting/0/Wave.png"), png());
        VideoMattingActivity activity = open(lists);

        RecyclerView strokes = activity.findViewById(R.id.rv_keying);
        // The list loads in the background. With one served outline it holds three entries, so two
        // entries come from the screen itself and position 2 is the served outline.
        waitFor(() -> strokes.getAdapter().getItemCount() == 3);
        laidOut(strokes).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon).performClick();
        // Choosing the outline fetches and applies it off the main thread, so the test waits until
        // the first media carries a stroke.
        waitFor(() -> stroke(activity) != null);

        MattingStrokeObject stroke = stroke(activity);
        // A positive effect id shows the outline's shader was registered. The stroke starts white,
        // and the scene's background becomes the matting green while the colour row is shown.
        assertTrue((int) ReflectionHelpers.getField(stroke, "effectId") > 0);
        assertEquals(Color.WHITE, stroke.getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.vepub_veliteuisdk_matting_green), scene(activity).getBackgroundColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_keying_color).getVisibility());
        // its colour row's black swatch: a black outline
        tapBlack(activity.findViewById(R.id.keying_color));
        assertEquals(Color.BLACK, stroke.getColor());

        // tapped again, its adjust panel: the size bar sets the outline's width, Reset puts it back
        laidOut(strokes).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon).performClick();
        // Runs posted work so the adjust panel is shown before its bar is dragged.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_adjust_fragment).getVisibility());
        // Dragging the 400-pixel bar from its middle (200) to its end (400) sets it to its
        // maximum, which the stroke reads as width 1. Reset returns the width to 0.5, the middle.
        drag(laidOutBar(activity.findViewById(R.id.sbColorSize)), 200, 400);
        assertEquals(1f, stroke.getLine(), 0.001f);
        activity.findViewById(R.id.btnReset).performClick();
        assertEquals(0.5f, stroke.getLine(), 0.001f);
        // Sure closes the panel, and the looper is run so any posted hiding has happened before
        // the visibility check.
        activity.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_adjust_fragment).getVisibility());
    }

    @Test
    public void shiftedOutlinesAdjustResetPutsBackItsShiftAsOpened() throws Exception {
        File lists = folder.newFolder("lists");
        // Three identical outlines are served, so the list holds five entries and the third served
        // outline sits at position 4.
        for (String name : new String[]{"A", "B", "C"}) {
            write(new File(lists, "video_matting/0/" + name + ".zip"), zip(
                    "config.json", "{\"name\":\"wave\",\"fragShader\":\"wave.frag\"}".getBytes(StandardCharsets.UTF_8),
                    "wave.frag", "void main() { gl_FragColor = vec4(1.0); }".getBytes(StandardCharsets.UTF_8)));
        }
        VideoMattingActivity activity = open(lists);
        RecyclerView strokes = activity.findViewById(R.id.rv_keying);
        waitFor(() -> strokes.getAdapter().getItemCount() == 5);
        // the third listed outline (mode 4) is the shifted one: its adjust panel shifts it
        laidOut(strokes).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon).performClick();
        waitFor(() -> stroke(activity) != null);
        MattingStrokeObject stroke = stroke(activity);
        // A second tap on the outline already chosen opens its adjust panel instead of choosing it
        // again.
        laidOut(strokes).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
        // Dragging the X bar to its end shifts the outline. The check adds the magnitudes of both
        // offsets and expects 1, so it holds whichever axis and sign the shift lands on.
        drag(laidOutBar(activity.findViewById(R.id.sbX)), 200, 400);
        activity.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        float shiftX = stroke.getOffSetX();
        float shiftY = stroke.getOffSetY();
        assertEquals(1f, Math.abs(shiftX) + Math.abs(shiftY), 0.001f);

        // opened again on that shift: the other bar moved, Reset puts back the shift it opened on
        laidOut(strokes).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
        // Moving the Y bar to its start changes the shift. Reset must then restore the offsets
        // read after Sure, which are the values the panel opened with, not zero.
        drag(laidOutBar(activity.findViewById(R.id.sbY)), 200, 0);
        activity.findViewById(R.id.btnReset).performClick();
        assertEquals(shiftX, stroke.getOffSetX(), 0.001f);
        assertEquals(shiftY, stroke.getOffSetY(), 0.001f);
    }

    @Test
    public void backgroundTabsOriginalListedAndPickedPictureGoBehindTheSubject() throws Exception {
        // One background picture is served. The list then shows three tiles: the local tile at
        // position 1 and the served picture at 2.
        File lists = folder.newFolder("lists");
        write(new File(lists, "bg_matting/0/Beach.png"), png());
        VideoMattingActivity activity = open(lists);
        // Opens the background tab, which marks its icon selected.
        activity.findViewById(R.id.btnBackground).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.iv_background).isSelected());

        // the original: the video itself, blurred, behind it
        activity.findViewById(R.id.original_bg).performClick();
        // The original option uses the video's own path as the background, with a Gaussian blur.
        MediaObject behind = scene(activity).getBackground();
        assertEquals(activity.getPath(), behind.getMediaPath());
        assertEquals(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN, behind.getBlurConfig().getBlurType());

        // the listed picture, downloaded
        RecyclerView pictures = activity.findViewById(R.id.recyclerView);
        waitFor(() -> pictures.getAdapter().getItemCount() == 3);
        laidOut(pictures).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Waits until the download replaces the blurred original. The file's length matching the
        // served PNG shows it arrived whole.
        waitFor(() -> scene(activity).getBackground() != null && scene(activity).getBackground() != behind);
        File picture = new File(scene(activity).getBackground().getMediaPath());
        assertEquals(png().length, picture.length());

        // the local tile: a picture picked in the album goes behind it and into the list after local
        laidOut(pictures).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The local tile starts the album for a result. The test answers that same request with a
        // picked file under the album_result key.
        Intent toAlbum = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), toAlbum.getComponent().getClassName());
        File own = folder.newFile("own.png");
        write(own, png());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(own.getAbsolutePath());
        shadowOf(activity).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        ShadowLooper.idleMainLooper();
        assertEquals(own.getAbsolutePath(), scene(activity).getBackground().getMediaPath());
        // The picked picture adds a tile, taking the list from three to four.
        assertEquals(4, pictures.getAdapter().getItemCount());

        // the colour row's black swatch tapped: black instead of a picture
        tapBlack(activity.findViewById(R.id.color));
        // A colour clears the background media and sets the scene colour instead.
        assertNull(scene(activity).getBackground());
        assertEquals(Color.BLACK, scene(activity).getBackgroundColor());
    }

    @Test
    public void musicTabsSoundUsedPlaysUnderTheVideoAndDefaultTakesItOff() throws Exception {
        File lists = folder.newFolder("lists");
        // The served cloud category Birds holds one WAV sound, Chirp.
        File birds = new File(lists, "cloud_music/Birds");
        assertTrue(birds.mkdirs());
        File sound = VirtualVideoTest.writeWav(new File(birds, "Chirp.wav"), 8000, 1, 1);
        VideoMattingActivity activity = open(lists);
        activity.findViewById(R.id.btnMusic).performClick();
        ShadowLooper.idleMainLooper();
        // the video's own sound bar dragged to its start mutes the video
        drag(laidOutBar(activity.findViewById(R.id.sbVideo)), 200, 0);
        assertEquals(0, scene(activity).getAllMedia().get(0).getMixFactor());

        // Replace opens the music panel: a listed sound, downloaded and used
        activity.findViewById(R.id.tv_replace).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView sorts = activity.findViewById(R.id.rv_sort_sound);
        // The music panel lists one category, the served folder. Its icon opens that category's
        // sounds.
        waitFor(() -> sorts.getAdapter().getItemCount() == 1);
        laidOut(sorts).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView sounds = activity.findViewById(R.id.rvSound);
        // Row 0 is the served sound. Its download button fetches the sound, and its add button
        // turns visible once the download is done.
        waitFor(() -> sounds.getAdapter().getItemCount() == 2);
        laidOut(sounds).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.down_state).performClick();
        waitFor(() -> laidOut(sounds).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_add).getVisibility() == View.VISIBLE);
        laidOut(sounds).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_add).performClick();
        ShadowLooper.idleMainLooper();

        // The activity keeps the sound in use in its bgMusic field. Equal lengths show the
        // downloaded file matches the served one. Using the sound closes the panel and shows its
        // name without the extension.
        Music music = ReflectionHelpers.getField(activity, "bgMusic");
        assertEquals(sound.length(), new File(music.getMusicPath()).length());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_music_fragment).getVisibility());
        assertEquals("Chirp", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
        // its bar, now open, sets its level under the video
        SeekBar musicBar = laidOutBar(activity.findViewById(R.id.sbAudio));
        // The music bar is enabled once a sound is in use. At the bar's start the sound's mix
        // factor is 0.
        assertTrue(musicBar.isEnabled());
        drag(musicBar, 200, 0);
        assertEquals(0, music.getMixFactor());

        // Default drops the music: bgMusic becomes null and the name falls back to the nothing
        // string.
        activity.findViewById(R.id.tvDefault).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ReflectionHelpers.getField(activity, "bgMusic"));
        assertEquals(activity.getString(R.string.veliteuisdk_nothing),
                ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
    }

    @Test
    public void musicPanelTakesADeviceSongWhoseFileIsGoneOutOfTheMediaStore() throws Exception {
        // the device's media store holds one song, id 7, whose file is gone
        List<String> deleted = new CopyOnWriteArrayList<>();
        // Registers a fake provider for the media authority. Every query returns one row, id 7,
        // whose path does not exist. Each delete is recorded as the uri, the where clause and its
        // first argument.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor songs = new MatrixCursor(new String[]{"_id", "_data"});
                songs.addRow(new Object[]{7, "/gone/song.mp3"});
                return songs;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) {
                deleted.add(uri + " " + where + args[0]);
                return 1;
            }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        VideoMattingActivity activity = open(folder.newFolder("lists"));
        activity.findViewById(R.id.btnMusic).performClick();
        ShadowLooper.idleMainLooper();
        // Replace opens the music panel, which reads the device's songs
        activity.findViewById(R.id.tv_replace).performClick();
        // The panel reads the songs in the background. The wait ends once the panel has deleted a
        // row, and the check shows it removed the missing file from the external audio table by
        // its id.
        waitFor(() -> !deleted.isEmpty());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + " _id = ? 7", deleted.get(0));
    }

    @Test
    public void ratioTabsSquareRefitsThePreview() throws Exception {
        VideoMattingActivity activity = open(folder.newFolder("lists"));
        PreviewFrameLayout preview = activity.findViewById(R.id.pfl_video);
        // The preview frame starts at the clip's ratio, 640/360, about 1.78.
        assertEquals(640 / 360.0, preview.getAspectRatio(), 0.01);
        activity.findViewById(R.id.btnProportion).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.rbProportion1x1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.rbProportion1x1).isSelected());
        assertEquals(1.0, preview.getAspectRatio(), 0.001);
        // the video is fitted anew into the square frame
        assertTrue(scene(activity).getAllMedia().get(0).getShowRectF().isEmpty());
    }

    @Test
    public void aMediaThatCannotBeReadClosesTheScreen() throws Exception {
        // Opens the matting screen directly, with a text file as its one media and no launcher or
        // list server.
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File broken = folder.newFile("broken.txt");
        write(broken, "not a video".getBytes(StandardCharsets.UTF_8));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(broken.getAbsolutePath());
        Intent toMatting = new Intent(app, VideoMattingActivity.class).putStringArrayListExtra("extra_media_list", picked);
        VideoMattingActivity activity = Robolectric.buildActivity(VideoMattingActivity.class, toMatting).setup().get();
        // Advances the main looper's clock by 200 ms and runs the tasks that fall due, so a
        // delayed close can take place.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    /** The launcher's cutout with the lists of {@code lists}, and a 640x360 video picked in the album. */
    private VideoMattingActivity open(File lists) throws Exception {
        // Initializes the engine in the app's external files folder. Then it starts the list
        // server on lists, keeps it in server, and points the proxy config's URLs at the server's
        // address.
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        server = new ListServer(lists);
        System.setProperty(ProxyConfig.LIST_SERVER_PROPERTY, server.start());
        ProxyConfig.updateUrls(app);
        // A 640x360 MP4 clip, the size the ratio test expects.
        File video = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 3000, false);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The launcher's videoMatting entry starts the album tool, and the tool starts the album.
        // The clip comes back to the tool as the album's result, after which the tool starts the
        // matting screen.
        launcher.onClickLite(launcher.getString(com.ve.demo.R.string.videoMatting));
        Intent toTool = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AlbumToolActivity.class.getName(), toTool.getComponent().getClassName());
        AlbumToolActivity tool = Robolectric.buildActivity(AlbumToolActivity.class, toTool).setup().get();
        Intent toAlbum = shadowOf(tool).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(video.getAbsolutePath());
        shadowOf(tool).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        Intent toMatting = shadowOf(tool).getNextStartedActivity();
        assertEquals(VideoMattingActivity.class.getName(), toMatting.getComponent().getClassName());
        VideoMattingActivity activity = Robolectric.buildActivity(VideoMattingActivity.class, toMatting).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Scene scene(VideoMattingActivity activity) {
        // The screen keeps its scenes in sceneList. Every test here uses the first one, the scene
        // of the picked video.
        List<Scene> scenes = ReflectionHelpers.getField(activity, "sceneList");
        return scenes.get(0);
    }

    private static MattingStrokeObject stroke(VideoMattingActivity activity) {
        // The outline is stored in the first media's mMattingStroke field, which stays null until
        // an outline is chosen.
        return ReflectionHelpers.getField(scene(activity).getAllMedia().get(0), "mMattingStroke");
    }

    /** Taps the black swatch (the second) of a colour row. */
    private static void tapBlack(View colours) {
        // Lays the row out 40 px high with an unspecified width so its swatch rectangles get
        // computed. The second rectangle is the black swatch. A down and an up event 50 ms apart
        // at its centre, at mid height 20, make a tap.
        colours.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, colours.getMeasuredWidth(), 40);
        Rect black = ((Rect[]) ReflectionHelpers.getField(colours, "swatchRects"))[1];
        long now = SystemClock.uptimeMillis();
        colours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, black.centerX(), 20, 0));
        colours.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, black.centerX(), 20, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives the bar a fixed 400x48 layout so pixel drags map to known progress: x 0 is the start,
     * 200 the middle and 400 the end.
     */
    private static SeekBar laidOutBar(SeekBar bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 48);
        return bar;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders. The assert fails if they can be neither found nor made.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
