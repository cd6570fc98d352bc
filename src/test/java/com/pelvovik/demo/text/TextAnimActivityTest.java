package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.text.fragment.CanvasFragment;
import com.pelvovik.demo.text.fragment.MusicFragment;
import com.pelvovik.demo.text.fragment.ProportionFragment;
import com.pelvovik.demo.text.fragment.VolumeFragment;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.TimeFormatter;
import com.tradplus.ads.LocalSpeechRecognizerTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The text animation opened as text to speech hands on its lines (a voice and two timed lines):
 * once the preview is ready, each line becomes an animated caption; the Proportion panel's 1:1 makes the video
 * square; the Edit button's caption list clears the captions and restores them. The Background panel's palette
 * sets the canvas colour; the Volume panel's voice bar sets the voice's mix, its music bar a picked song's (the Music
 * panel's server music page's cancel closes its list); the caption list's edit icon and
 * Add open the caption editor, whose result comes back into the list. The progress bar dragged seeks the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAnimActivityTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Each case ends once the preview's builds are done and their prepares handled: a prepare that came later would
     * lay out this screen's time while the next case's start has no application yet. The pool and the main thread
     * are idle twice, a moment apart, as a worker the pool has just started for a build is not yet counted as active.
     */
    @After
    public void previewBuildsDone() throws InterruptedException {
        do {
            waitFor(TextAnimActivityTest::previewIdle);
            Thread.sleep(200);
        } while (!previewIdle());
    }

    private static boolean previewIdle() {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "sExecutorEx");
        return (pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The text animation opened as text to speech opens it, on two lines, once both are captions. */
    private static TextAnimActivity open(ArrayList<Music> audio) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<TextNode> lines = new ArrayList<>();
        lines.add(new TextNode(0f, 1f, "Hello"));
        lines.add(new TextNode(1f, 2f, "World"));
        Intent intent = TextAnimActivity.createIntent(app, 2f,
                new ItemVoice("Aria", "en-US-AriaNeural", "en-US"), audio, lines, null, null);
        TextAnimActivity activity = Robolectric.buildActivity(TextAnimActivity.class, intent).setup().get();
        TextAnimActivityViewModel model = model(activity);
        waitFor(() -> model.wordInfos.size() == 2);
        return activity;
    }

    private static TextAnimActivityViewModel model(TextAnimActivity activity) {
        return new ViewModelProvider(activity).get(TextAnimActivityViewModel.class);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void eachLineBecomesACaption() throws Exception {
        TextAnimActivity activity = open(null);
        TextAnimActivityViewModel model = model(activity);
        assertEquals(2, model.textNodes.size());
        assertEquals(2, model.wordInfos.size());

        // the Proportion panel's 1:1 makes the video square
        activity.findViewById(R.id.btnProportion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ratios = activity.getSupportFragmentManager().getFragments().stream()
                .filter(panel -> panel instanceof ProportionFragment).findFirst().get().getView().findViewById(R.id.data);
        ratios.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 400, 400);
        ratios.getChildAt(2).findViewById(R.id.icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, activity.getAspectRatio(), 0.001f);

        // the Edit button's caption list: Clear empties it, Restore brings the two lines back
        activity.findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.editFragment).getView();
        list.findViewById(R.id.btnClear).performClick();
        assertEquals(0, model.textNodes.size());
        list.findViewById(R.id.btnReduction).performClick();
        assertEquals(2, model.textNodes.size());
    }

    @Test
    public void thePaletteSetsTheBackgroundColour() throws Exception {
        TextAnimActivity activity = open(null);
        activity.findViewById(R.id.btnBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View palette = shown(activity.getSupportFragmentManager(), CanvasFragment.class).getView().findViewById(R.id.color);
        Rect swatch = ((Rect[]) ReflectionHelpers.getField(palette, "swatchRects"))[2];

        tap(palette, swatch.exactCenterX(), swatch.exactCenterY());

        assertEquals(0xFFFE7978, model(activity).background.getColor());
        assertNull(model(activity).background.getPath());
    }

    @Test
    public void aWidePictureBackgroundKeepsItsShapeOnTheSquareVideo() throws Exception {
        TextAnimActivity activity = open(null);
        File picture = folder.newFile("wide.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        model(activity).background.setPath(picture.getAbsolutePath());
        // the preview that the captions' build started is ready, so no earlier scene is built after the square one
        waitFor(() -> ReflectionHelpers.getField(activity, "loadingDialog") == null);

        // the Proportion panel's 1:1 rebuilds the square video on the 16:9 picture
        activity.findViewById(R.id.btnProportion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ratios = activity.getSupportFragmentManager().getFragments().stream()
                .filter(panel -> panel instanceof ProportionFragment).findFirst().get().getView().findViewById(R.id.data);
        laidOut(ratios).getChildAt(2).findViewById(R.id.icon).performClick();
        // the rebuild is done once its loading is gone
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return model(activity).aspectRatio == 1f && ReflectionHelpers.getField(activity, "loadingDialog") == null;
        });

        // the picture spans the full height and 16/9 of the width, centred
        RectF shown = ((Scene) ReflectionHelpers.getField(activity, "currentScene")).getBackground().getShowRectF();
        assertEquals(-7f / 18, shown.left, 0.01f);
        assertEquals(25f / 18, shown.right, 0.01f);
        assertEquals(0f, shown.top, 0.001f);
        assertEquals(1f, shown.bottom, 0.001f);
    }

    @Test
    public void theVoiceBarSetsTheVoiceMix() throws Exception {
        File voice = folder.newFile("voice.wav");
        Files.write(voice.toPath(), LocalSpeechRecognizerTest.wav(32000));
        ArrayList<Music> audio = new ArrayList<>();
        audio.add(BaseVirtual.createMusic(voice.getAbsolutePath()));
        TextAnimActivity activity = open(audio);
        activity.findViewById(R.id.btnVolume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = shown(activity.getSupportFragmentManager(), VolumeFragment.class).getView();
        SeekBar bar = panel.findViewById(R.id.bar_original);
        // the voice's full mix shows as a full bar; there is no music, so its bar is masked
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.mask_music).getVisibility());

        drag(bar, bar.getWidth() - 1, trackAt(bar, 0.5f));

        assertEquals(50, model(activity).musics.get(0).getMixFactor(), 2);
    }

    @Test
    public void theMusicBarSetsThePickedSongsMix() throws Exception {
        File song = folder.newFile("song.wav");
        Files.write(song.toPath(), LocalSpeechRecognizerTest.wav(32000));
        TextAnimActivity activity = open(null);
        // the Music panel's device song: the music list asks the system for a song (request 100)
        activity.findViewById(R.id.btnMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(activity.getSupportFragmentManager(), MusicFragment.class).getView().findViewById(R.id.btnLocalMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(activity.getSupportFragmentManager(), com.pelvovik.fragment.edit.MusicFragment.class)
                .getView().findViewById(R.id.btnLocalMusic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btnVolume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = shown(activity.getSupportFragmentManager(), VolumeFragment.class).getView();
        SeekBar bar = panel.findViewById(R.id.bar_music);
        assertEquals(View.GONE, panel.findViewById(R.id.mask_music).getVisibility());
        drag(bar, bar.getWidth() - 1, trackAt(bar, 0.5f));

        assertEquals(50, model(activity).musicInfo.getMusic().getMixFactor(), 2);
    }

    @Test
    public void theServersMusicPagesCancelClosesTheMusicList() throws Exception {
        String base = serve("audio", "Hits", "Tune.wav", LocalSpeechRecognizerTest.wav(32000));
        TextAnimActivity activity = open(null);
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        String[] was = {config.soundTypeUrl, config.soundUrl};
        config.soundTypeUrl = base + "/api/v1/category/list";
        config.soundUrl = base + "/api/v1/file/list";
        try {
            activity.findViewById(R.id.btnMusic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown(activity.getSupportFragmentManager(), MusicFragment.class).getView().findViewById(R.id.btnNetworkMusic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment list = shown(activity.getSupportFragmentManager(), com.pelvovik.fragment.edit.MusicFragment.class);
            // the sort's page, once the server's sorts came
            waitFor(() -> list.getChildFragmentManager().getFragments().stream().anyMatch(page -> page instanceof CloudSoundFragment));

            shown(list.getChildFragmentManager(), CloudSoundFragment.class).getView().findViewById(R.id.tvCancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(activity.getSupportFragmentManager().getFragments().contains(list));
        } finally {
            config.soundTypeUrl = was[0];
            config.soundUrl = was[1];
        }
    }

    @Test
    public void theProgressBarDraggedSeeksThePreview() throws Exception {
        TextAnimActivity activity = open(null);
        SeekBar bar = activity.findViewById(R.id.sbProgress);
        VirtualVideoView preview = activity.findViewById(R.id.epvPreview);
        // the rebuild with the captions prepared: the 2 s of the lines
        waitFor(() -> preview.getDuration() > 1.99f);

        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.5f));

        // half the 2 s animation: the preview at 1 s, its time shown
        assertEquals(1f, preview.getCurrentPosition(), 0.02f);
        assertEquals(TimeFormatter.format(1000, true, true), ((TextView) activity.findViewById(R.id.tvCurTime)).getText().toString());
    }

    /** The caption list the Edit button opens, laid out and drawn, its list bound. */
    private static View captionList(TextAnimActivity activity) {
        activity.findViewById(R.id.btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.editFragment).getView();
        View lines = list.findViewById(R.id.list);
        lines.draw(new Canvas(Bitmap.createBitmap(lines.getWidth(), lines.getHeight(), Bitmap.Config.ARGB_8888)));
        return list;
    }

    /** Runs the caption editor the list started, types {@code text}, taps OK and hands its result back. */
    private static void edit(TextAnimActivity activity, String text) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubtitleEditActivity.class.getName(), opened.intent.getComponent().getClassName());
        SubtitleEditActivity editor = Robolectric.buildActivity(SubtitleEditActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnKeyboard).performClick();
        ((EditText) editor.findViewById(R.id.et_subtitle)).setText(text);
        editor.findViewById(R.id.btn_sure).performClick();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The device's speech engine speaks the edited line into a 2 s sound. */
    private static File spoken() throws Exception {
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> shadowOf(tts).getLastSynthesizeToFile() != null);
        File file = shadowOf(tts).getLastSynthesizeToFile();
        Files.write(file.toPath(), LocalSpeechRecognizerTest.wav(32000));
        return file;
    }

    /** The list's Add with its position bar at {@code fraction}, the line typed as "Added" and spoken. */
    private static void addLine(TextAnimActivity activity, View list, float fraction) throws Exception {
        SeekBar bar = list.findViewById(R.id.bar_position);
        drag(bar, bar.getPaddingLeft(), trackAt(bar, fraction));
        list.findViewById(R.id.btnAdd).performClick();
        edit(activity, "Added");
        spoken();
    }

    @Test
    public void aLineEditedInTheEditorComesBackIntoTheList() throws Exception {
        TextAnimActivity activity = open(null);
        TextAnimActivityViewModel model = model(activity);
        View lines = captionList(activity).findViewById(R.id.list);
        Rect editIcon = ((ArrayList<Rect>) ReflectionHelpers.getField(lines, "startRects")).get(1);

        tap(lines, editIcon.exactCenterX(), editIcon.exactCenterY());
        edit(activity, "Again");
        File speech = spoken();

        TextNode line = model.textNodes.get(1);
        waitFor(() -> "Again".equals(line.getText()));
        assertEquals(speech.getAbsolutePath(), line.getTTSMusic().getMusicPath());
        // the line keeps its time, 1-2 s
        assertEquals(1000, line.getWordExt().getStart());
        assertEquals(2000, line.getWordExt().getEnd());
    }

    @Test
    public void theCaptionListMeasuresToTheWidthItsColumnGivesIt() throws Exception {
        TextAnimActivity activity = open(null);
        View lines = captionList(activity).findViewById(R.id.list);

        // the column's width alone, no measure mode taken for a state flag beside it
        assertEquals(((View) lines.getParent()).getWidth(), lines.getMeasuredWidthAndState());
    }

    @Test
    public void addPutsTheEditedLineAtTheBarsTime() throws Exception {
        TextAnimActivity activity = open(null);
        TextAnimActivityViewModel model = model(activity);
        addLine(activity, captionList(activity), 0.75f);

        waitFor(() -> model.textNodes.size() == 3 && "Added".equals(model.textNodes.get(2).getText()));
        assertEquals(1500, model.textNodes.get(2).getWordExt().getStart(), 50);
    }

    @Test
    public void backOnTheCaptionListPutsTheAddedLineInTimeOrderAndClosesIt() throws Exception {
        TextAnimActivity activity = open(null);
        TextAnimActivityViewModel model = model(activity);
        addLine(activity, captionList(activity), 0.25f);
        waitFor(() -> model.textNodes.size() == 3 && "Added".equals(model.textNodes.get(2).getText()));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added", model.textNodes.get(1).getText());
        assertEquals(model.textNodes.get(1).getWordExt(), model.wordInfos.get(1));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editFragment));
    }

    @Test
    public void aLineAddedAfterClearIsTheOnlyCaptionLeft() throws Exception {
        TextAnimActivity activity = open(null);
        TextAnimActivityViewModel model = model(activity);
        View list = captionList(activity);
        list.findViewById(R.id.btnClear).performClick();
        addLine(activity, list, 0.5f);
        waitFor(() -> model.textNodes.size() == 1 && "Added".equals(model.textNodes.get(0).getText()));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, model.wordInfos.size());
        assertEquals(model.textNodes.get(0).getWordExt(), model.wordInfos.get(0));
    }
}
