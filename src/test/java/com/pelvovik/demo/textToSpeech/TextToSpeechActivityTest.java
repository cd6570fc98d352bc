package com.pelvovik.demo.textToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideoTest;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.fragment.CopywritingMaterialsFragment;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Text to speech opened as the launcher's entry opens it (SdkEntry.textToSpeech), on a list server
 * (this machine): the screen loads the voice list and takes its first voice, shown by its friendly
 * name and short name, and a voice picked in its voice list replaces it; a copywriting material used
 * from its panel puts its text into the editor; a song picked in the background music panel is the speech's music.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechActivityTest extends EditorPanelTest {

    /** The screen as the launcher opens it, on a list server of the folder with one voice language (one voice) added. */
    private TextToSpeechActivity open() throws Exception {
        String base = serveVoice();
        SdkEntry.initVEApi(RuntimeEnvironment.getApplication());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setFilterUrl(base + "/api/v1/file/list").get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.textToSpeech(host, 300);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TextToSpeechActivity.class, intent).setup().get();
    }

    @Test
    public void takesTheServersFirstVoiceThenThePickedOne() throws Exception {
        TextToSpeechActivity activity = open();
        TextView name = activity.findViewById(R.id.tv_singer_name);
        waitFor(() -> "Aria".contentEquals(name.getText()));
        assertEquals("AriaNeural", ((TextView) activity.findViewById(R.id.tv_singer_details)).getText().toString());
        assertTrue(activity.getIntent().hasExtra("_text_anim"));

        // a second voice, picked in the voice list (More), becomes the screen's voice
        File language = new File(folder.getRoot(), "edge_tts_language/English");
        Files.write(new File(language, "en-US-GuyNeural.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(language, "en-US-GuyNeural.json").toPath(), ("{\"ShortName\":\"en-US-GuyNeural\","
                + "\"Locale\":\"en-US\",\"FriendlyName\":\"Microsoft Guy Online (Natural) - English (United States)\"}")
                .getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.tv_more_anchors).performClick();
        RecyclerView list = dataPage(activity, AnchorListFragment.class, 2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "Guy".contentEquals(name.getText()));
        assertEquals("GuyNeural", ((TextView) activity.findViewById(R.id.tv_singer_details)).getText().toString());
    }

    /** The laid-out list of the panel's data page on screen once it holds {@code count} items. */
    private static RecyclerView dataPage(TextToSpeechActivity activity, Class<? extends Fragment> type, int count)
            throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment page : type.isInstance(panel) ? panel.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    if (page.getView() != null) {
                        list[0] = laidOut(page.getView().findViewById(R.id.rv_data));
                    }
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        return list[0];
    }

    @Test
    public void aCopywritingMaterialUsedGoesIntoTheEditor() throws Exception {
        Files.write(new File(folder.newFolder("speech_text", "Stories"), "Morning.txt").toPath(),
                "Good morning, sea.".getBytes(StandardCharsets.UTF_8));
        TextToSpeechActivity activity = open();
        activity.findViewById(R.id.tv_copywriting_materials).performClick();
        RecyclerView list = dataPage(activity, CopywritingMaterialsFragment.class, 1);
        waitFor(() -> "Good morning, sea.".contentEquals(
                ((TextView) laidOut(list).getChildAt(0).findViewById(R.id.tv_anchor_details)).getText()));
        list.getChildAt(0).findViewById(R.id.tv_use).performClick();

        assertEquals("Good morning, sea.", ((TextView) activity.findViewById(R.id.ed_text)).getText().toString());
    }

    @Test
    public void aSongPickedInTheMusicPanelIsTheSpeechsMusic() throws Exception {
        TextToSpeechActivity activity = open();
        File song = songPicked(activity, VirtualVideoTest.writeWav(folder.newFile("sea.wav"), 44100, 2, 3));

        TextToSpeechActivityViewModel speech = new ViewModelProvider(activity).get(TextToSpeechActivityViewModel.class);
        assertEquals(song.getAbsolutePath(), speech.getSoundInfo().getPath());
        assertEquals(3000, speech.getSoundInfo().getTrimEnd(), 50);
    }

    /** {@code song} picked on the device through the background music panel's local music. */
    static File songPicked(TextToSpeechActivity activity, File song) {
        activity.findViewById(R.id.tv_background_music).performClick();
        ShadowLooper.idleMainLooper();
        shown(activity.getSupportFragmentManager(), MusicFragment.class).getView().findViewById(R.id.btnLocalMusic).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        ShadowLooper.idleMainLooper();
        return song;
    }
}
