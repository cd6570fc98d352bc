/*
 * Robolectric tests of SubTemplateManager.parsingConfig on a template folder written by hand, and
 * of a WordTemplateInfo taking that template's labels and, later, its fonts back.
 */
package com.pelvovik.model.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvaza.models.caption.CaptionItem;
import com.pelvovik.model.WordTemplateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** A downloaded text template is applied to a text: its labels, their fonts in its folder. */
@RunWith(RobolectricTestRunner.class)
public class SubTemplateManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void templateLabelsReplaceTheTextsLabelsKeepingTypedText() throws Exception {
        File dir = folder.newFolder("template");
        // parsingConfig is given the outer folder; the config and its relative fonts sit in this
        // file subfolder.
        File inner = new File(dir, "file");
        inner.mkdirs();
        try (FileWriter writer = new FileWriter(new File(inner, "config.json"))) {
            // Two labels: the first names its font by a bare file name and the second by an
            // absolute path, so both font cases are covered. Only the first sets a text colour.
            writer.write("{\"width\":600,\"height\":200,\"labels\":["
                    + "{\"mHintContent\":\"Title\",\"mFontFile\":\"title.ttf\",\"mTextColor\":-65536},"
                    + "{\"mHintContent\":\"Subtitle\",\"mFontFile\":\"/system/fonts/x.ttf\"}]}");
        }
        SubTemplateInfo info = SubTemplateManager.getInstance().parsingConfig(dir.getAbsolutePath());

        WordTemplateInfo text = new WordTemplateInfo();
        text.getCaption().getCaptionItem().setTextContent("Hello");
        text.setTemplateInfo(info);

        List<CaptionItem> labels = text.getCaption().getCaptionAll();
        assertEquals(2, labels.size());
        // The typed Hello survives in the first label, whose template hint is Title.
        assertEquals("Hello", labels.get(0).getTextContent());
        // A bare font name is resolved against the file subfolder.
        assertEquals(new File(inner, "title.ttf").getAbsolutePath(), labels.get(0).getFontFile());
        assertEquals(-65536, labels.get(0).getTextColor());
        // An absolute font path is kept as written.
        assertEquals("/system/fonts/x.ttf", labels.get(1).getFontFile());

        // A draft whose font file is gone takes the template's font back.
        labels.get(0).setFontFile("/gone/title.ttf");
        // recoverTemplate puts the template's resolved font back in place of the missing one.
        text.recoverTemplate(info);
        assertEquals(new File(inner, "title.ttf").getAbsolutePath(), labels.get(0).getFontFile());
    }

    @Test
    public void folderWithoutConfigHasNoTemplate() throws Exception {
        // A folder with no file/config.json yields null, not an empty template.
        assertNull(SubTemplateManager.getInstance().parsingConfig(folder.newFolder("empty").getAbsolutePath()));
    }
}
