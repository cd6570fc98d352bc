/*
 * Robolectric tests that drive the video editor's clip, picture-in-picture, music beat, effect and
 * transition panels by tapping its own menu buttons, on a generated 320x240, 2000 ms MP4. Each
 * test opens the editor, opens a panel with the inherited click helper, feeds touches, clicks or
 * activity results, and then asserts on the models held by the editor's param handler or on the
 * clip itself. addPip, beatPointOnALocalSong, tapEffect and openWithEffect build state that
 * several tests start from. The main looper is idled after each step so that posted UI work has
 * run before the next tap or assertion.
 */
package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideoTest;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.ListSeekBar2View;
import com.pelvovik.utils.StoragePaths;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The clip menu's tools no other test opens, each from the editor's own menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest extends EditorPanelTest {

    /**
     * Writes the 2000 ms, 320x240 test video into the app's files directory and opens the editor
     * on one clip of it.
     */
    private EditActivity openOnVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, false));
    }

    /**
     * A down and an up 50 ms apart at height 10 make a tap. The main looper is then idled so that
     * the click's posted work runs before the caller asserts.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Picture in picture, New: the album's pick (a 1 s video) becomes a picture in picture at the playhead. */
    private static CollageInfo addPip(EditActivity editor) throws Exception {
        // The picked video is 1000 ms at 160x120, which is shorter and smaller than the main clip.
        File pip = TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pip.mp4"), 160, 120, 1000, false);
        // The type is plain Fragment, so any fragment satisfies the lookup; only the album launch
        // that btn_new_pip starts matters here.
        click(editor, Fragment.class, R.id.rb_pip, R.id.btn_new_pip);
        // The album is never shown. Its recorded request is answered directly with an
        // "album_result" list holding the one path.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(pip.getAbsolutePath()))));
        // Idles for a second of looper time so that delayed posts made while the collage is added
        // also run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Takes the first collage, so this helper expects no earlier picture in picture in the
        // editor.
        return editor.getParamHandler().getCollages().get(0);
    }

    @Test
    public void stabilizeHighAsksTheEngineAndTheLicenceRefuses() throws Exception {
        EditActivity editor = openOnVideo();
        ShakeFragment shake = click(editor, ShakeFragment.class, R.id.rb_edit, R.id.btn_shake);
        ListSeekBar2View grades = shake.getView().findViewById(R.id.lsb_shake);
        // The mask starts hidden, so the grade bar can take touches.
        assertEquals(View.GONE, shake.getView().findViewById(R.id.mask).getVisibility());

        // The bar is given a 400x40 layout so that the tap at x = 400 lands on its right end, the
        // highest grade.
        grades.layout(0, 0, 400, 40);

        // High: the clip has no shake data yet, so the engine's export makes it; the licence refuses that
        tap(grades, 400);
        // The loading dialog appears while the engine is asked to make the shake data.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // Waits up to waitFor's 60 s for the engine to answer and close the dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the refusal the bar falls back to grade 0 and the clip gets no shake config, so a
        // failure leaves the clip unchanged.
        assertEquals(0, grades.getIndex());
        assertNull(clip(editor).getShakeConfig());
    }

    @Test
    public void mixedModeScreenGoesOnThePictureInPicture() throws Exception {
        EditActivity editor = openOnVideo();
        MediaObject layer = addPip(editor).getMediaObject();

        // Only btn_pip_mixed is tapped, because addPip leaves the picture-in-picture menu showing.
        MixedModeFragment mixed = click(editor, MixedModeFragment.class, R.id.btn_pip_mixed);
        RecyclerView blends = laidOut(mixed.getView().findViewById(R.id.rv_data));
        // the second tile, after none (a tile is the list's width, so it is scrolled to)
        blends.scrollToPosition(1);
        // Laid out again after the scroll, because without a new layout the holder for position 1
        // is not bound and the lookup below returns null.
        laidOut(blends);
        blends.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Confirming writes the chosen blend onto the layer and closes the panel.
        mixed.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(layer.getBlendParameters() instanceof BlendParameters.Screen);
        assertFalse(mixed.isVisible());
    }

    @Test
    public void mixedModeOpacityBarGoesOnThePictureInPicture() throws Exception {
        EditActivity editor = openOnVideo();
        MediaObject layer = addPip(editor).getMediaObject();
        MixedModeFragment mixed = click(editor, MixedModeFragment.class, R.id.btn_pip_mixed);
        // In this panel the bar with id sb_volume sets the layer's opacity.
        View bar = mixed.getView().findViewById(R.id.sb_volume);
        // Drags from the start of the track to its middle. For example, with width 200 and padding
        // 10 on each side, trackAt gives 10 + 0.5 × 180 = 100, which should give an alpha near
        // 0.5.
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));
        assertEquals(0.5f, layer.getAlpha(), 0.02f);
    }

    /** Taps the icon of the item that starts at 0 s on the phone editor's line of item icons (it centres time 0). */
    private static void tapItemAtStart(EditActivity editor) {
        // The phone layout's line of item icons on the timeline.
        View line = editor.findViewById(R.id.dataline);
        // Drawn once onto a throwaway bitmap so that its drawing pass has run before the touch is
        // hit-tested.
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
        // The screen's horizontal centre, where the line puts time 0.
        float x = line.getResources().getDisplayMetrics().widthPixels / 2f;
        // A point below the middle of the line where the icons sit. For example, a height of 160
        // gives 160 × 5 / 8 + 12 = 112.
        float y = line.getHeight() * 5 / 8f + 12;
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles for a second so that the item's menu, opened by the selection, is shown before the
        // next click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The editor on a video with a song picked from the device, on which a beat point is added at the playhead. */
    private EditActivity beatPointOnALocalSong() throws Exception {
        EditActivity editor = openOnVideo();
        click(editor, EditMenuFragment.class, R.id.rb_audio, R.id.btn_music_many);
        // No ids are passed, so this only finds the music panel that the previous taps opened.
        MusicFragment songs = click(editor, MusicFragment.class);
        songs.getView().findViewById(R.id.btnLocalMusic).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Writes a 3 s stereo WAV at 44100 Hz into the rule's temporary folder, which deletes it
        // after the test.
        File song = VirtualVideoTest.writeWav(folder.newFile("song.wav"), 44100, 2, 3);
        // The device picker is answered with the file's URI as the intent's data.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        ShadowLooper.idleMainLooper();

        // the song selected on the timeline: its menu has Beat point
        tapItemAtStart(editor);
        KadianFragment beats = click(editor, KadianFragment.class, R.id.btn_audio_planted_point);
        // Adds a point at the playhead, which is still at 0 s.
        beats.getView().findViewById(R.id.addKaDian).performClick();
        beats.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void beatPointAddedAtThePlayheadGoesOnTheMusic() throws Exception {
        EditActivity editor = beatPointOnALocalSong();
        // Exactly one point, at 0 s, reaches the song's SoundInfo after confirming.
        assertEquals(Collections.singletonList(0f), editor.getParamHandler().getMusicInfoList().get(0).getBeatList());
    }

    @Test
    public void beatPointsKeepTheirCountWhenTheBeatEditorIsOpenedAgain() throws Exception {
        EditActivity editor = beatPointOnALocalSong();
        // opened again and confirmed unchanged: the one point stays one
        tapItemAtStart(editor);
        KadianFragment again = click(editor, KadianFragment.class, R.id.btn_audio_planted_point);
        // Confirming without a change must neither duplicate nor drop the saved point.
        again.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(0f), editor.getParamHandler().getMusicInfoList().get(0).getBeatList());
    }

    @Test
    public void automaticBeatsPutThePointsAtTheClicksAndOffTakesThemAway() throws Exception {
        EditActivity editor = openOnVideo();
        click(editor, EditMenuFragment.class, R.id.rb_audio, R.id.btn_music_many);
        MusicFragment songs = click(editor, MusicFragment.class);
        songs.getView().findViewById(R.id.btnLocalMusic).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // a 3 s song, silent but for a 20 ms click every 0.5 s
        File song = VirtualVideoTest.writeWav(folder.newFile("clicks.wav"), 8000, 1, 3);
        // The file is reopened read-write so that samples can be overwritten in place; its length
        // stays 3 s.
        try (RandomAccessFile pcm = new RandomAccessFile(song, "rw")) {
            for (int click = 1; click < 6; click++) {
                // Skips the 44-byte header. At 8000 Hz, mono and 2 bytes per sample, 8000 bytes
                // are 0.5 s, so clicks 1 to 5 start at 0.5, 1, 1.5, 2 and 2.5 s.
                pcm.seek(44 + click * 8000);
                // 160 samples of 2 bytes each, which is 20 ms at 8000 Hz.
                for (int i = 0; i < 160; i++) {
                    pcm.write(new byte[]{0x20, 0x4e});
                }
            }
        }
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        ShadowLooper.idleMainLooper();
        // room on the device for the song's copy the beats are looked for in
        ShadowStatFs.registerStats(new File(StoragePaths.getMusicPath("")).getParentFile(), 100000, 90000, 90000);

        tapItemAtStart(editor);
        KadianFragment beats = click(editor, KadianFragment.class, R.id.btn_audio_planted_point);
        // This check box is the automatic beat switch.
        CheckBox auto = beats.getView().findViewById(R.id.sw_clears);
        // This view shows while the beats are being looked for.
        View loading = beats.getView().findViewById(R.id.loading);
        auto.performClick();
        // Waits until the search ends and hides the loading view; the looper is idled once more
        // afterwards so that the results reach the list.
        waitFor(() -> loading.getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        beats.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        SoundInfo sound = editor.getParamHandler().getMusicInfoList().get(0);
        // The found times equal the five click offsets written above.
        assertEquals(Arrays.asList(0.5f, 1f, 1.5f, 2f, 2.5f), sound.getAutoTimeList());
        assertTrue(sound.isAutoPlanting());

        // opened again, the switch is on with the points; off takes them away
        tapItemAtStart(editor);
        KadianFragment again = click(editor, KadianFragment.class, R.id.btn_audio_planted_point);
        CheckBox on = again.getView().findViewById(R.id.sw_clears);
        assertTrue(on.isChecked());
        // Unchecks the switch that the reopened panel showed as on.
        on.performClick();
        again.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The same SoundInfo read before is checked, so the switch changed that object.
        assertTrue(sound.getAutoTimeList().isEmpty());
        assertFalse(sound.isAutoPlanting());
    }

    /**
     * Effect → Picture effects, the list server's effect tapped: it goes on at 0 s (a shader with the float param
     * "amount"); the panel.
     */
    private EffectsFragment tapEffect() throws Exception {
        // Lays out the list server's tree as type/category: specialeffects, with one category
        // called Shake.
        File sort = new File(folder.getRoot(), "lists/specialeffects/Shake");
        assertTrue(sort.mkdirs());
        // The effect package is a zip with a config and the fragment shader that it names.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(sort, "Wave.zip")))) {
            zip.putNextEntry(new ZipEntry("config.json"));
            // Duration 1.5 and one float uniform, "amount", with a single key frame at time 0 and
            // value 0.5.
            zip.write(("{\"name\":\"wave\",\"fragShader\":\"wave.frag\",\"duration\":1.5,\"uniformParams\":"
                    + "[{\"paramName\":\"amount\",\"type\":\"float\",\"frameArray\":[{\"time\":0,\"value\":0.5}]}]}").getBytes());
            zip.putNextEntry(new ZipEntry("wave.frag"));
            zip.write("void main() { gl_FragColor = vec4(amount); }".getBytes());
        }
        // A 40x40 PNG next to the zip serves as the effect's icon.
        try (FileOutputStream png = new FileOutputStream(new File(sort, "Wave.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Stored in the inherited field so that stopServer shuts it down after the test.
        server = new ListServer(new File(folder.getRoot(), "lists"));
        String base = server.start();
        // Points the UI configuration at this server's category and file list endpoints before the
        // editor opens, so that the effects panel loads from it.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openOnVideo();
        EffectsFragment panel = click(editor, EffectsFragment.class, R.id.rb_effect, R.id.btn_effects);
        // Waits for a page of the panel whose list holds two items.
        RecyclerView list = listPage(panel, 2);
        // Lays the list out again on each poll until the first holder is bound.
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_effect).performClick();
        // The effect is added after its package loads, so this waits until the editor holds
        // exactly one effect.
        waitFor(() -> editor.getParamHandler().getEffects().size() == 1);
        return panel;
    }

    /** The editor with the list server's effect put on at 0 s and its panel confirmed. */
    private EditActivity openWithEffect() throws Exception {
        EffectsFragment panel = tapEffect();
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // The panel's activity is the editor that openOnVideo opened inside tapEffect.
        return (EditActivity) panel.requireActivity();
    }

    @Test
    public void effectTappedAgainInItsPanelOpensItsAdjustment() throws Exception {
        EffectsFragment panel = tapEffect();
        // the effect has a param, so a second tap opens its adjust panel in the effects panel
        listPage(panel, 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_effect).performClick();
        ShadowLooper.idleMainLooper();
        // The adjust panel is a child of the effects panel, placed in its R.id.fragment container.
        AdjustFragment adjust = (AdjustFragment) panel.getChildFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView rows = laidOut(adjust.getView().findViewById(R.id.rvData));
        // Row 0 is the speed, so row 1 holds the package's "amount".
        View amount = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seekBar);
        // Dragging from the middle (0.5) to the last pixel sets the value to about 1.
        drag(amount, amount.getWidth() / 2f, amount.getWidth() - 1);
        adjust.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        EffectInfo effect = ((EditActivity) panel.requireActivity()).getParamHandler().getEffects().get(0);
        assertEquals(1f, effect.getUniformParamList().get(0).getFrameArray().get(0).value, 0.01f);
        // Confirming hides the container that held the adjust panel.
        assertEquals(View.GONE, panel.getView().findViewById(R.id.fragment).getVisibility());
    }

    @Test
    public void effectAdjustedInItsMenuGoesOnTheEffect() throws Exception {
        EditActivity editor = openWithEffect();
        tapItemAtStart(editor);
        // This button is on the menu of the effect that tapItemAtStart selected.
        AdjustFragment adjust = click(editor, AdjustFragment.class, R.id.btn_effect_adjust);
        // its rows: the speed, then the package's param "amount" (0.5), dragged to the end
        RecyclerView rows = laidOut(adjust.getView().findViewById(R.id.rvData));
        View amount = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seekBar);
        drag(amount, amount.getWidth() / 2f, amount.getWidth() - 1);
        adjust.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        EffectInfo effect = editor.getParamHandler().getEffects().get(0);
        assertEquals(1f, effect.getUniformParamList().get(0).getFrameArray().get(0).value, 0.01f);
        // and the engine builds the effect with them
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(effect.build(), "values")).containsKey("amount"));
        assertFalse(adjust.isVisible());
    }

    @Test
    public void effectRoleBindsItToThePictureInPicture() throws Exception {
        EditActivity editor = openWithEffect();
        MediaObject layer = addPip(editor).getMediaObject();
        tapItemAtStart(editor);
        RoleFragment role = click(editor, RoleFragment.class, R.id.btn_effect_role);
        // the covers: the whole video, then the picture in picture under the playhead
        RecyclerView covers = role.getView().findViewById(R.id.rv_role);
        // Waits until both covers are listed: the whole video, then the picture in picture.
        waitFor(() -> covers.getAdapter().getItemCount() == 2);
        laidOut(covers).findViewHolderForAdapterPosition(1).itemView.performClick();
        role.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        EffectInfo effect = editor.getParamHandler().getEffects().get(0);
        // Binding to a picture in picture sets the apply range to 0 and stores that same
        // MediaObject on the effect.
        assertEquals(0, effect.getApplyRange());
        assertSame(layer, effect.getPIPMediaobject());
        assertFalse(role.isVisible());
    }

    @Test
    public void transitionGlobalBindsThePictureInPictureToItsClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two clips of the same video, so that a joint lies between them.
        EditActivity editor = openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, false), 2);
        CollageInfo pip = addPip(editor);
        TransitionFragment joint = click(editor, TransitionFragment.class, R.id.rb_edit, R.id.btn_transition);
        // The global button fills the transition panel's child container with the role list.
        joint.getView().findViewById(R.id.btnGlobal).performClick();
        ShadowLooper.idleMainLooper();
        TransitionRoleFragment roles = (TransitionRoleFragment) joint.getChildFragmentManager().findFragmentById(R.id.fragment);
        // the pictures in picture about the joint: the one at 0 s, tapped, is bound to the first clip
        laidOut(roles.getView().findViewById(R.id.rv_role)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The collage is bound to the editor's own first Scene object, not to a copy of it.
        assertSame(editor.getSceneList().get(0), pip.getBindScene());
        assertTrue(pip.isBindScene());
        roles.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming hides the container that holds the role list.
        assertEquals(View.GONE, ((View) roles.getView().getParent()).getVisibility());
    }
}
