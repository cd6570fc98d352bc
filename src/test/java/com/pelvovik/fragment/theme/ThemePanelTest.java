/*
 * Robolectric tests that drive the editor's theme panel against a local list server. Each test
 * writes a theme package zip into a folder tree and serves it. It then points the SDK's UI
 * configuration at the server's category and file list URLs, opens the editor on a generated clip,
 * opens the panel from the theme button and taps the first item of list page 1. Download,
 * unpacking and apply finish asynchronously, so each test polls until the param handler holds a
 * theme and the latest dialog has closed before it checks the project.
 */
package com.pelvovik.fragment.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideoTest;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.theme.ThemeData;
import com.ve.proxy.server.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The editor's theme panel, opened from the editor's menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class ThemePanelTest extends EditorPanelTest {

    @Test
    public void aListedThemeTappedGoesOnTheProject() throws Exception {
        // the list server's theme package: its config and the music it names
        File root = folder.newFolder("lists");
        // The server gets this tree under root: a type folder templateapi_theme, one sort folder
        // Basic, and one package Plain.zip inside it. That single sort folder is the one entry the
        // sort row shows after its leading none item.
        File sort = new File(root, "templateapi_theme/Basic");
        assertTrue(sort.mkdirs());
        // The base size 720x1280 is what the proportion assert checks later (720 / 1280 = 0.5625).
        // The one music entry names music.wav by a path inside the package, matched by the zip
        // entry of that name written below.
        String config = "{\"base\":{\"width\":720,\"height\":1280},\"duration\":2,\"musics\":[{\"path\":\"music.wav\","
                + "\"timelineFrom\":0,\"timelineTo\":2,\"trimTimeStart\":0,\"trimTimeEnd\":2,\"volume\":1,\"speed\":1,"
                + "\"pitch\":0,\"fadeInDuration\":0,\"fadeOutDuration\":0}]}";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(sort, "Plain.zip")))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(config.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("music.wav"));
            // putNextEntry closes the config entry before this one starts, and the wav written to
            // a temporary file is copied in as bytes. Closing the stream at the end of the try
            // block finishes the zip before the server is built on the folder.
            out.write(Files.readAllBytes(VirtualVideoTest.writeWav(folder.newFile("music.wav"), 44100, 2, 2).toPath()));
            out.closeEntry();
        }
        server = new ListServer(root);
        String base = server.start();
        // Set before the editor is opened, so the panel's category and theme lists are requested
        // from this server's two endpoints.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());

        EditActivity editor = openEditor(TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
        ThemeFragment panel = click(editor, ThemeFragment.class, R.id.rb_theme);
        RecyclerView list = listPage(panel, 1);
        // the sort row: "none", then the server's sort
        RecyclerView sorts = laidOut(panel.getView().findViewById(R.id.rvSort));
        assertEquals(2, sorts.getAdapter().getItemCount());
        // A non-null holder at position 1 shows the server's sort was laid out, not only counted
        // by the adapter.
        assertNotNull(sorts.findViewHolderForAdapterPosition(1));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // the tap downloads the package; the finished download unpacks and applies it, then the loading closes
        waitFor(() -> editor.getParamHandler().getTheme() != null && !ShadowDialog.getLatestDialog().isShowing());
        ThemeData theme = editor.getParamHandler().getTheme();
        ArrayList<SoundInfo> musics = editor.getParamHandler().getMusicInfoList();
        assertEquals(1, musics.size());
        // The theme's music is tagged with the applied theme's id.
        assertEquals(theme.getId(), musics.get(0).getThemeId());
        assertTrue(musics.get(0).getPath().endsWith("music.wav"));
        // The project proportion follows the theme's base rather than the 320x240 clip: 720 / 1280
        // = 0.5625, within 0.001.
        assertEquals(720f / 1280, editor.getParamHandler().getProportion(), 0.001f);
        // ✓ closes the panel and keeps the theme
        panel.getView().findViewById(R.id.btnSure).performClick();
        // Runs the work the confirm click posted to the main thread before the panel's visibility
        // and the handler are read.
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isVisible());
        assertEquals(0, editor.getParamHandler().getStep());
        // Confirming keeps an equal theme on the project.
        assertEquals(theme, editor.getParamHandler().getTheme());
    }

    @Test
    public void aThemeUndoneLeavesTheProjectsSoundEffects() throws Exception {
        // serve builds the same folder layout as the first test. This package has no musics, so
        // the only sound on the project is the effect added below.
        String base = serve("templateapi_theme", "Basic", "Plain.zip",
                zip("config.json", "{\"base\":{\"width\":720,\"height\":1280},\"duration\":2}".getBytes("UTF-8")));
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = openEditor(TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
        // a sound effect on the project before the theme
        SoundInfo effect = new SoundInfo();
        effect.setPath(VirtualVideoTest.writeWav(folder.newFile("laugh.wav"), 44100, 1, 1).getAbsolutePath());
        effect.setTrimTime(0, 1000);
        effect.setLineTime(0, 1000);
        // The effect is added before the theme is applied, so the undo later has to leave the
        // state that already contained it.
        editor.getParamHandler().addEffectSound(effect, false);

        ThemeFragment panel = click(editor, ThemeFragment.class, R.id.rb_theme);
        listPage(panel, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> editor.getParamHandler().getTheme() != null && !ShadowDialog.getLatestDialog().isShowing());
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();

        // the theme's undo takes the theme off and leaves the sound effect on the project
        editor.findViewById(R.id.btn_undo).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(editor.getParamHandler().getTheme());
        // Exactly one effect remains, the one added before the theme, matched by its path.
        assertEquals(1, editor.getParamHandler().getEffectSounds().size());
        assertEquals(effect.getPath(), editor.getParamHandler().getEffectSounds().get(0).getPath());
    }
}
