package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.mask.TextFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.tradplus.ads.LocalSpeechRecognizerTest;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The Text menu's tools (identify subtitles, text to speech, an animation's paint), through the editor's own menus. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsTest extends EditorPanelTest {

    @Test
    public void identifySubtitlesExportsTheClipsSoundWhichTheLicenceRefuses() throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("speech.mp4"), 320, 240, 2000, true));
        IdentifyFragment panel = click(editor, IdentifyFragment.class, R.id.rb_text, R.id.btn_identify_subtitles);
        panel.getView().findViewById(R.id.btnSure).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(editor.getString(R.string.vemultitrack_export_error), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.getParamHandler().getWordExts().isEmpty());
    }

    @Test
    public void textToSpeechPutsTheTextsSpeechInTheProject() throws Exception {
        TextToSpeechFragment panel = speechPanel("tts.mp4");
        // no voice service answers the function check: the device's speech engine, which has Chinese
        waitFor(() -> panel.getView().findViewById(R.id.rv_language) != null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        TextToSpeech tts = engineStarted();
        panel.getView().findViewById(R.id.btnSure).performClick();
        // Robolectric's engine writes the text itself where a device's writes the speech: 2 s of sound here
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        EditActivity editor = (EditActivity) panel.getActivity();
        WordInfoExt word = editor.getParamHandler().getWordExts().get(0);
        SoundInfo speech = editor.getParamHandler().getSpeechSounds().get(0);
        assertEquals("Hello", shadowOf(tts).getLastSynthesizeToFileText());
        assertEquals("Hello", speech.getName());
        assertEquals(word.getId(), speech.getId());
        assertEquals(speech.getPath(), word.getSpeechPath());
    }

    @Test
    public void aDeviceEngineWithoutTheLanguageWritesNoSpeech() throws Exception {
        TextToSpeechFragment panel = speechPanel("nolanguage.mp4");
        waitFor(() -> panel.getView().findViewById(R.id.rv_language) != null);
        engineStarted();
        int toasts = ShadowToast.shownToastCount();
        panel.getView().findViewById(R.id.btnSure).performClick();
        // the engine has no Chinese voice: the panel says it could not save the speech and stays
        waitFor(() -> ShadowToast.shownToastCount() > toasts);

        assertTrue(((EditActivity) panel.getActivity()).getParamHandler().getSpeechSounds().isEmpty());
        assertTrue(panel.isVisible());
    }

    @Test
    public void aLanguageTappedInTheDeviceEnginesListSpeaksTheTextInIt() throws Exception {
        TextToSpeechFragment panel = speechPanel("english.mp4");
        waitFor(() -> panel.getView().findViewById(R.id.rv_language) != null);
        // the engine has US English, not the Chinese it starts in
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = engineStarted();
        // the list's second language tapped: the engine takes it and reads the text out; the speech is made in it
        laidOut(panel.getView().findViewById(R.id.rv_language)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
        panel.getView().findViewById(R.id.btnSure).performClick();
        Files.write(shadowOf(tts).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        SoundInfo speech = ((EditActivity) panel.getActivity()).getParamHandler().getSpeechSounds().get(0);
        assertEquals("英语", speech.getTTSItem().getSortId());
    }

    @Test
    public void aListedVoiceAppliedToAllSpeaksEveryTextIntoTheProject() throws Exception {
        voiceService();
        TextToSpeechFragment panel = speechPanel("all.mp4", "Hello", "World");
        pickVoice(panel);
        ((CheckBox) panel.getView().findViewById(R.id.cbApplyAll)).setChecked(true);
        panel.getView().findViewById(R.id.btnSure).performClick();
        // the other text's speech, 2 s of sound from the device's speech engine
        ShadowLooper.idleMainLooper();
        Files.write(shadowOf(engineStarted()).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<SoundInfo> speech = ((EditActivity) panel.getActivity()).getParamHandler().getSpeechSounds();
        assertEquals(2, speech.size());
        assertEquals("Hello", speech.get(0).getName());
        assertEquals("World", speech.get(1).getName());
        assertEquals("en-US-AriaNeural", speech.get(1).getTTSItem().getShortName());
    }

    @Test
    public void aPaintPickedOnThePaintPageGoesOnTheTextsAnimation() throws Exception {
        EditActivity editor = penAndPaintListed("paint.mp4");
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hi");
        text.getView().findViewById(R.id.menu_anim).performClick();
        ShadowLooper.idleMainLooper();
        // the Text panel's Anim tab: its pen animation's paint page
        penTappedTwice(text);
        paintConfirmed(click(editor, AnimPaintFragment.class));
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        AnimInfo painted = editor.getParamHandler().getWordExts().get(0).getAnimIn().getCustomPaint();
        assertTrue(painted.getAnimId() > 0);
    }

    @Test
    public void aPaintConfirmedOnTheMaskTextsPaintPageClosesItWithThePaintOnTheText() throws Exception {
        EditActivity editor = penAndPaintListed("maskpaint.mp4");
        // the Edit menu's Mask, its text type, the text page's Anim tab: the entrance page's pen animation tapped twice
        MaskFragment mask = click(editor, MaskFragment.class, R.id.rb_edit, R.id.btn_mask);
        laidOut(mask.getView().findViewById(R.id.mask_type)).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();
        TextFragment text = shown(mask.getChildFragmentManager(), TextFragment.class);
        text.getView().findViewById(R.id.btnAnim).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = penTappedTwice(text);
        paintConfirmed(shown(text.getChildFragmentManager(), AnimPaintFragment.class));
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, text.getView().findViewById(R.id.fragments).getVisibility());
        CaptionItem item = clip(editor).getMaskObject().getCaption().getCaptionAll().get(0);
        assertTrue(item.getAnimationId(1) > 0);
        assertNotEquals(((AnimDataAdapter) list.getAdapter()).getAnimInfo(1).getAnimId(), item.getAnimationId(1));
    }

    @Test
    public void aLoopsCycleDraggedOnItsBarGoesOnTheText() throws Exception {
        // one animation listed in each sort (entrance, exit, loop), from a list server on this machine
        File root = folder.newFolder("lists");
        for (String sort : new String[]{"in", "out", "repeat"}) {
            write(new File(root, "ani_subtitle/" + sort + "/Spin.zip"), zip("config.json", "{\"name\":\"spin\"}".getBytes()));
        }
        serve(root);
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile("loop.mp4"), 320, 240, 2000, false));
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hi");
        text.getView().findViewById(R.id.menu_anim).performClick();
        ShadowLooper.idleMainLooper();
        SubtitleAnimFragment anims = shown(text.getChildFragmentManager(), SubtitleAnimFragment.class);
        // every sort's page listed first: the loop page's list landing after the loop sort's pick takes the panel back to the first sort
        FragmentManager pages = anims.getChildFragmentManager();
        waitFor(() -> pages.getFragments().stream().filter(p -> p.getView() != null
                && ((RecyclerView) p.getView().findViewById(R.id.rv_data)).getAdapter().getItemCount() == 2).count() == 3);
        laidOut(anims.getView().findViewById(R.id.rv_sort)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        laidOut(pages.findFragmentByTag("f2").getView().findViewById(R.id.rv_data)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // downloaded and on the text, its cycle 1 s: the loop's cycle bar shows; dragged to 3/4 of its track, 1.5 s of the text's 2 s
        View bar = anims.getView().findViewById(R.id.bar_cycle_duration);
        waitFor(bar::isShown);
        drag(bar, bar.getPaddingLeft(), trackAt(bar, 0.75f));
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1.5f, editor.getParamHandler().getWordExts().get(0).getAnimGroup().getCycleDuration(), 0.05f);
    }

    /** The editor's lists and its function check from a list server on this machine serving {@code root}. */
    private void serve(File root) throws Exception {
        server = new ListServer(root);
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setTitlingUrl(base + "/api/v1/file/list")
                .setFunctionCheckUrl(base + "/files/service.json").get());
    }

    /** An entrance animation drawn as a pen writes, and one paint, listed on this machine; the editor on a test-made clip. */
    private EditActivity penAndPaintListed(String video) throws Exception {
        File root = folder.newFolder("lists");
        write(new File(root, "ani_subtitle/in/Write.zip"), zip("config.json", "{\"name\":\"write\",\"other\":[{\"name\":\"pen\"}]}".getBytes()));
        write(new File(root, "paint/brush/Brush.zip"), zip("config.json", "{\"penAspectRatio\":1}".getBytes()));
        serve(root);
        return openEditor(TestMedia.mp4(folder.newFile(video), 320, 240, 2000, false));
    }

    /** On the text page's Anim tab, the entrance page's pen animation tapped (on) and tapped again (its paint page). */
    private static RecyclerView penTappedTwice(Fragment text) throws Exception {
        RecyclerView list = listPage(text.getChildFragmentManager().findFragmentById(R.id.fragment), 2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> ((AnimDataAdapter) list.getAdapter()).getAnimInfo(1).getAnimId() > 0);
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The paint page's listed paint tapped (downloaded, put on), then the page's confirm. */
    private static void paintConfirmed(AnimPaintFragment paints) throws Exception {
        RecyclerView paintList = paints.getView().findViewById(R.id.rvPaint);
        waitFor(() -> paintList.getAdapter().getItemCount() == 2);
        laidOut(paintList).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> ((AnimPaintAdapter) paintList.getAdapter()).getPaint(1).isDownload());
        paints.getView().findViewById(R.id.paint_sure).performClick();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** The editor on a test-made video, new texts ("Hello" if none given) saved, the Text menu's Text to speech. */
    private TextToSpeechFragment speechPanel(String name, String... texts) throws Exception {
        EditActivity editor = openEditor(TestMedia.mp4(folder.newFile(name), 320, 240, 2000, false));
        editor.findViewById(R.id.rb_text).performClick();
        String[] typed = texts.length == 0 ? new String[]{"Hello"} : texts;
        for (int i = 0; i < typed.length; i++) {
            SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, i == 0 ? R.id.btn_new_text : R.id.btn_new_text_add);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText(typed[i]);
            text.getView().findViewById(R.id.subtitle_save).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return click(editor, TextToSpeechFragment.class, R.id.btn_text_to_speech);
    }

    /** The voice service switched on (the function check's answer) with one English voice, from a list server. */
    private void voiceService() throws Exception {
        File root = folder.newFolder("lists");
        write(new File(root, "service.json"), "{\"code\":0,\"data\":[{\"name\":\"edge_tts\",\"status\":1}]}".getBytes());
        write(new File(root, "edge_tts_language/English/en-US-AriaNeural.json"), "{\"ShortName\":\"en-US-AriaNeural\",\"Locale\":\"en-US\"}".getBytes());
        write(new File(root, "edge_tts_language/English/en-US-AriaNeural.mp3"), new byte[]{1});
        serve(root);
    }

    /** The panel's listed voice tapped: its speech, 2 s of sound from the device's speech engine. */
    private static void pickVoice(TextToSpeechFragment panel) throws Exception {
        RecyclerView voices = panel.getView().findViewById(R.id.rvData);
        waitFor(() -> voices.getAdapter().getItemCount() == 2);
        laidOut(voices).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Files.write(shadowOf(engineStarted()).getLastSynthesizeToFile().toPath(), LocalSpeechRecognizerTest.wav(32000));
        ShadowLooper.idleMainLooper();
    }

    /** The device's speech engine last made, started, writing files as it is asked. */
    private static TextToSpeech engineStarted() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
