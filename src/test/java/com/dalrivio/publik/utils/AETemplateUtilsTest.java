/*
 * Checks the AE template parser against zips built on the fly in a temporary folder. The `zip`
 * helper writes name/content pairs as entries. One test packs a full config.json with its data
 * file and background under a subfolder and checks each field the parser fills into the template
 * info. The other packs a zip with no config.json and expects an IOException.
 */
package com.dalrivio.publik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvaza.models.BlendEffectObject;
import com.dalrivio.camera.model.AETemplateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An AE template zip is unpacked and its config.json read into the template info.
 */
@RunWith(RobolectricTestRunner.class)
public class AETemplateUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries come in pairs, name then content; an odd count throws
     * `ArrayIndexOutOfBoundsException` on the missing content.
     */
    private File zip(String name, String... entries) throws IOException {
        File zip = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // Contents are written as UTF-8 bytes; try-with-resources closes the stream, which
                // finishes the zip before it is read.
                out.write(entries[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void parsesTheTemplateZip() throws Exception {
        // Music, effect, process and font files are named in the config, but only paths are
        // checked, so they need not be in the zip.
        String config = "{\"data\":\"data.json\",\"width\":720,\"height\":1280,\"video\":1,\"picture\":2,\"text\":1,"
                + "\"music\":{\"fileName\":\"music.mp3\"},"
                + "\"background\":[{\"fileName\":\"bg.mp4\",\"begintime\":1,\"duration\":2}],"
                + "\"effects\":[{\"fileName\":\"light.mp4\",\"filter\":\"chroma\",\"begintime\":0.5,\"duration\":1,\"repeat\":1}],"
                + "\"process\":[{\"filterEx\":\"Segment\",\"fileFrom\":\"img_0.png\",\"fileTo\":\"img_1.png\"}],"
                + "\"texts\":[{\"name\":\"ReplaceableText1\",\"text\":\"Hello\",\"ttf\":\"a.ttf\",\"width\":300,\"height\":100}]}";
        // Every entry sits under "tpl/", so the parser has to find config.json inside a subfolder.
        File zip = zip("tpl.zip", "tpl/config.json", config, "tpl/data.json", "{}", "tpl/bg.mp4", "x");

        AETemplateInfo info = AETemplateUtils.parseAE(zip.getAbsolutePath());

        assertTrue(new File(info.getDataPath()).isFile());
        assertEquals("data.json", new File(info.getDataPath()).getName());
        // The aspect is width over height: 720 / 1280 = 0.5625.
        assertEquals(720f / 1280, info.getCoverAsp(), 1e-4);
        // The picture count comes from the "picture" key, 2.
        assertEquals(2, info.getPicNum());
        assertTrue(info.getMusic().getMusicPath().endsWith("music.mp3"));
        assertEquals(1, info.getBackground().size());
        assertTrue(info.getBackground().get(0).getPath().endsWith("bg.mp4"));
        BlendEffectObject blend = info.getBlendEffectObject().get(0);
        assertEquals(BlendEffectObject.EffectObjectType.CHROMA, blend.getEffectObjectType());
        // The effect ends at begintime plus duration: 0.5 + 1 = 1.5.
        assertEquals(1.5f, blend.getTimelineTo(), 1e-4);
        assertTrue(blend.isRepeat());
        // "filterEx" of "Segment" marks the process entry as a segment.
        assertTrue(info.getProcessInfoList().get(0).isSegment());
        assertEquals("Hello", info.getTargetAETextLayer("ReplaceableText1").getTextContent());
        assertTrue(info.getTargetAETextLayer("ReplaceableText1").getTtfPath().endsWith("a.ttf"));
        // A text layer name not in the config gives null, not an exception.
        assertNull(info.getTargetAETextLayer("other"));
    }

    @Test
    public void aZipWithoutConfigIsRefused() throws Exception {
        // The only entry is data.json at the root, so there is no config.json.
        File zip = zip("empty.zip", "data.json", "{}");
        try {
            AETemplateUtils.parseAE(zip.getAbsolutePath());
            // Reached only if parsing did not throw; the catch below accepts only an IOException.
            fail();
        } catch (IOException expected) {
        }
    }
}
