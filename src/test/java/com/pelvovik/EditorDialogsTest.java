/*
 * Runs the editor's dialogs end to end on a Robolectric activity, using `openEditor`, `click`,
 * `clip` and `waitFor` inherited from `EditorPanelTest`. Most tests open the editor on a generated
 * MP4 and tap through panel buttons. They then find the dialog that opened with
 * `ShadowDialog.getLatestDialog`, act on its views, and let the main looper run. Each checks the
 * project state kept by the editor's param handler, or the intents the editor started. Another
 * group builds a dialog directly on a plain activity and checks its text, listeners and closing.
 * The export settings are checked as a plain object and through a parcel.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.RecordFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExportImageView;
import com.pelvovik.ui.ExtProgressDialog;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TrackToast;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.LocalSpeechRecognizerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The editor's dialogs: those its menus open (unified setting, free proportion, morph and its tip, record's permission), confirm, export progress, loading. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest extends EditorPanelTest {

    @Test
    public void textUnifiedSettingGivesTheOtherTextsTheChosenTextsSize() throws Exception {
        // The clip is a generated 2000 ms MP4 at 320×240, like the other editor tests here.
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("texts.mp4"), 320, 240, 2000, false));
        editor.findViewById(R.id.rb_text).performClick();
        // Two texts: the first made with the new-text button, the second with the add button shown
        // once a text exists.
        for (int i = 0; i < 2; i++) {
            SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, i == 0 ? R.id.btn_new_text : R.id.btn_new_text_add);
            // Lets the text panel's posted setup run for up to a second before its edit field is
            // used.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Text " + i);
            text.getView().findViewById(R.id.subtitle_save).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        List<WordInfoExt> words = editor.getParamHandler().getWordExts();
        // The sizes start different, so equal sizes afterwards show that one was copied onto the
        // other.
        words.get(0).setTextSize(0.3f);
        words.get(1).setTextSize(0.5f);
        editor.findViewById(R.id.btn_text_unified_setting).performClick();
        Dialog unified = ShadowDialog.getLatestDialog();
        // its fifth option: the size to all
        unified.findViewById(R.id.tv_5).performClick();
        // Runs the work the option's click posted before the sizes are read.
        ShadowLooper.idleMainLooper();

        // the text on screen (the one last saved) gives its size to the other
        assertEquals(2, words.size());
        // Only equality is asserted; per the comment above, the last saved text, words.get(1),
        // gives its size.
        assertEquals(words.get(1).getTextSize(), words.get(0).getTextSize(), 0f);
        assertFalse(unified.isShowing());
    }

    @Test
    public void aFreeProportionTypedInTheDialogGoesOnTheProject() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("ratio.mp4"), 320, 240, 2000, false));
        editor.findViewById(R.id.rb_proportion).performClick();
        // Opens the free-proportion dialog, which is found below as the latest dialog shown.
        editor.findViewById(R.id.btn_free).performClick();
        ShadowLooper.idleMainLooper();
        Dialog free = ShadowDialog.getLatestDialog();
        ((EditText) free.findViewById(R.id.width)).setText("5");
        ((EditText) free.findViewById(R.id.height)).setText("2");
        // A width of 5 and a height of 2 give the proportion 5 / 2 = 2.5.
        free.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2.5f, editor.getParamHandler().getProportion(), 0.001f);
        assertFalse(free.isShowing());
    }

    @Test
    public void aMorphFileImportedThroughTheMorphDialogMovesTheClip() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("morph.mp4"), 320, 240, 2000, false));
        // `click` taps the three ids in turn: the edit tab, morph, then the add button that opens
        // the morph dialog.
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_morph, R.id.btn_morph_add);
        // Confirming the dialog starts a document picker for a result; the next line captures it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // a tracking export of the eyes, nose and mouth over two frames, as a text file on the phone
        StringBuilder morph = new StringBuilder("Units Per Second\t25\nSource Width\t320\nSource Height\t240\nSource Pixel Aspect Ratio\t1\n");
        for (int table = 0; table < 4; table++) {
            // Four point tables, each with key frames at frames 0 and 25; the y values shift by
            // the table index so no two tables match.
            morph.append("Frame\tX pixels\tY pixels\n\t0\t100\t").append(80 + table).append("\n\t25\t110\t").append(90 + table).append("\n");
        }
        File file = folder.newFile("face.txt");
        Files.write(file.toPath(), morph.toString().getBytes());
        // Answers the picker with the file's URI, as a user pick would.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();

        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The clip's tag is its `VideoOb`, which is flagged once the morph file is imported.
        assertTrue(((VideoOb) clip(editor).getTag()).isImportMorph());
    }

    @Test
    public void aTextsSpeechMadeAgainReplacesItThroughTheDubbingDialog() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("dub.mp4"), 320, 240, 4000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Makes the shadow engine report the Chinese locale as available, which the speech panel
        // can list.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        // The first pass makes speech for "Hello"; the second changes the text to "World" and
        // makes speech again, so the dubbing dialog asks about the old speech.
        for (int i = 0; i < 2; i++) {
            // the device's speech engine speaks the text, then the text changed
            editor.getParamHandler().getWordExts().get(0).setText(i == 0 ? "Hello" : "World");
            TextToSpeechFragment panel = click(editor, TextToSpeechFragment.class, R.id.btn_text_to_speech);
            // Waits until the panel's language list exists before driving the engine.
            waitFor(() -> panel.getView().findViewById(R.id.rv_language) != null);
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The synthesis result is set before `onInit`, so the synthesize request made after
            // the sure click ends in success.
            shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            panel.getView().findViewById(R.id.btnSure).performClick();
            // Writes WAV bytes into the file the panel asked the engine to produce, since the
            // shadow engine writes nothing there.
            Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // the text has speech: the dubbing dialog asks; Replace checked, Start
        Dialog dubbing = ShadowDialog.getLatestDialog();
        ((CheckBox) dubbing.findViewById(R.id.cbReplace)).setChecked(true);
        dubbing.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<SoundInfo> speech = editor.getParamHandler().getSpeechSounds();
        // With Replace checked, the old speech is replaced, so there is still one, named after the
        // new text.
        assertEquals(1, speech.size());
        assertEquals("World", speech.get(0).getName());
        assertFalse(dubbing.isShowing());
    }

    @Test
    public void theMorphDialogsPromptShowsHowToMakeTheFileAndItsCloseHidesIt() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("tip.mp4"), 320, 240, 2000, false));
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_morph, R.id.btn_morph_add);
        // The prompt button on the morph dialog opens the tip dialog read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrompt).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        String text = ((TextView) tip.findViewById(R.id.textContent)).getText().toString();

        assertTrue(tip.isShowing());
        // The message argument prints the tip's text if the check fails.
        assertTrue(text, text.contains("Frame, X pixels and Y pixels"));
        tip.findViewById(R.id.btnClose).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void recordWithTheMicrophoneDeniedAsksToOpenTheAppsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the microphone is denied, so the request that follows is about recording audio.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("mic.mp4"), 320, 240, 2000, false));
        RecordFragment panel = click(editor, RecordFragment.class, R.id.rb_pip, R.id.btn_pip_recorder);
        // the program asks for the microphone; the person refuses
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        // Answers the captured request as refused, for the one permission in the results array.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.vemultitrack_dialog_message_permission),
                ((TextView) permission.findViewById(R.id.tvMessage)).getText().toString());
        // Go to settings
        permission.findViewById(R.id.btnNegative).performClick();
        // The settings screen is started for a result, so coming back is delivered through
        // `receiveResult` below.
        ShadowActivity.IntentForResult settings = shadowOf(editor).getNextStartedActivityForResult();

        assertFalse(permission.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The data is a "package:" URI with the app's own package name, which opens that app's
        // details page.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());
        // The record panel stays open while the user is away in the settings.
        assertFalse(panel.isHidden());
        // back from the settings with the microphone still denied: the panel closes
        shadowOf(editor).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // Coming back with the microphone still denied closes the panel.
        assertTrue(panel.isHidden());
    }

    @Test
    public void confirmDialogTellsThePositiveListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] which = {0};
        // The positive button is "OK" with a colour resource, and the negative is "Cancel" with 0;
        // both listeners store the `which` they get.
        Dialog dialog = DialogToastUtils.createConfirmDialog(activity, "Delete", "Delete this clip?",
                "OK", R.color.sub_menu_bgcolor, (d, w) -> which[0] = w,
                "Cancel", 0, (d, w) -> which[0] = w, true, null);
        dialog.show();
        assertEquals("Delete this clip?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        List<TextView> texts = new ArrayList<>();
        // The buttons are found by their text, by walking every view under the decor view.
        collect(dialog.getWindow().getDecorView(), texts);
        TextView ok = null;
        for (TextView t : texts) {
            if ("OK".contentEquals(t.getText())) {
                ok = t;
            }
        }
        // If no view shows "OK", `ok` stays null and this throws, which fails the test.
        ok.performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportProgressShowsThePercentOverTheCover() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shown at once; the test then feeds it a cover frame and progress values.
        HorizontalProgressDialog dialog = DialogToastUtils.showHorizontalProgress(activity, "Exporting", false, false, null);
        // A cover frame the test makes.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        dialog.setBitmap(frame);
        dialog.setMax(200);
        // 50 of a max of 200 is 50 / 200 = 25%, shown both as text and as the cover view's
        // progress.
        dialog.setProgress(50);
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.tvExportProgress)).getText().toString());
        assertEquals(25, ((ExportImageView) dialog.findViewById(R.id.iv_cover)).getProgress());
        // 500 is over the max of 200, and the text stops at "100%".
        dialog.setProgress(500);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvExportProgress)).getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void exportSettingsTakeTheSliderLevelAndSurviveAParcel() {
        ExportInfo info = new ExportInfo();
        // The slider level maps to a short side: level 2 gives 1080 ("1080P"), and level 3 gives
        // 2160 ("4K").
        info.setMinSide(2);
        assertEquals(1080, info.getMinSide());
        assertEquals("1080P", info.getResolution());
        info.setMinSide(3);
        assertEquals("4K", info.getResolution());
        info.setFps(30);
        info.setGIFMode(true);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so `createFromParcel` reads from the start of what was written.
        parcel.setDataPosition(0);
        ExportInfo back = ExportInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2160, back.getMinSide());
        assertEquals(30, back.getFps());
        assertTrue(back.isGIFMode());
        // The copy constructor keeps the frame rate too.
        assertEquals(30, new ExportInfo(back).getFps());
    }

    @Test
    public void aLoadingShownRightAfterTheLastOneClosedStaysOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogToastUtils.showLoading(activity, "Loading");
        DialogToastUtils.dismissProgress();
        // Asked for right after the close, while the closed dialog's cancel is still pending on
        // the looper.
        ExtProgressDialog next = DialogToastUtils.showLoading(activity, "Saving");
        // the closed one's cancel is told after this one is shown
        ShadowLooper.idleMainLooper();
        assertTrue(next.isShowing());
        DialogToastUtils.dismissProgress();
    }

    @Test
    public void shakingLoadingDialogAsksBeforeItCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] cancels = {0};
        // With shake on, the cancel icon first shows a tip asking the user to confirm.
        LoadingDialog dialog = new LoadingDialog.Builder(activity)
                .setIsShake(true)
                .setListener(() -> cancels[0]++)
                .create();
        dialog.show();
        View tips = dialog.findViewById(R.id.ll_shake_tips);
        // The first tap on the cancel icon only asks.
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(0, cancels[0]);
        // Keep waiting hides the tip without calling the listener.
        dialog.findViewById(R.id.tvKeepWaiting).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        dialog.findViewById(R.id.iv_cancel).performClick();
        // Asking again and then choosing cancel calls the listener once.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertEquals(1, cancels[0]);
        dialog.setProgress("50%");
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
    }

    @Test
    public void trackLoadingShowsItsProgressAndKeepsItsSureButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackToast dialog = new TrackToast.Builder(activity).create();
        dialog.show();
        dialog.setProgress("50%");
        // The sure button's label stays "Sure" after the progress text is set.
        assertEquals("Sure", ((TextView) dialog.findViewById(R.id.tvSure)).getText().toString());
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
    }

    /**
     * Depth-first walk that gathers every TextView, Buttons included since they extend TextView,
     * in child order.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    @Test
    public void recordWithThePermissionRequestInterruptedAsksForThePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are denied, so recording asks for both.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("cut.mp4"), 320, 240, 2000, false));
        click(editor, RecordFragment.class, R.id.rb_pip, R.id.btn_pip_recorder);
        // the request is interrupted: the system hands back no answer at all
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        // Empty arrays stand for an interrupted request, where the system returns no permissions
        // and no results.
        editor.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();

        Dialog permission = ShadowDialog.getLatestDialog();
        // Even with no answer, the editor shows the same permission dialog as for a refusal.
        assertTrue(permission.isShowing());
        assertEquals(editor.getString(R.string.vemultitrack_dialog_message_permission),
                ((TextView) permission.findViewById(R.id.tvMessage)).getText().toString());
    }
}
