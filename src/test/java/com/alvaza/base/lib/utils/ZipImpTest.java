/*
 * Checks unzip into a folder. The returned path is the deepest folder shared by all entries, with
 * a trailing slash, and entries whose path climbs above the target are not written. ZipImp.unzip
 * also refuses an archive with more entries than its limit. The archives are built during each
 * test.
 */
package com.alvaza.base.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvaza.base.lib.utils.internal.ZipImp;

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
 * Unpacking a downloaded material (template, font, sticker): the folder the files land in is
 * returned, entries that climb out of the target are skipped, and the entry limit holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipImpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each entry's content is its own name in UTF-8, so no extracted file is empty.
     */
    private File zip(String name, String... entries) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipReturnsTheSharedFolderAndSkipsEscapingEntries() throws Exception {
        // If its path were followed, "../evil.txt" would land in the temporary root beside
        // "unzipped".
        File archive = zip("sticker.zip", "sticker/a/frame0.png", "sticker/b/frame1.png", "../evil.txt");
        File dst = new File(folder.getRoot(), "unzipped");

        String result = FileUtils.unzip(archive.getAbsolutePath(), dst.getAbsolutePath());

        // Both frames sit under sticker/ but in different subfolders a and b, so the shared folder
        // is dst/sticker, given with a trailing slash.
        assertEquals(new File(dst, "sticker").getAbsolutePath() + "/", result);
        assertTrue(new File(dst, "sticker/a/frame0.png").isFile());
        assertTrue(new File(dst, "sticker/b/frame1.png").isFile());
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void unzipReturnsTheSharedFolderOfSubfoldersWithOneLongName() throws Exception {
        // Both subfolders end in this same long name but sit under small and large, so the shared
        // folder stops at anim.
        String name = "animation_frames_of_the_sticker_at_full_size_for_the_preview_and_export";
        File archive = zip("anim.zip", "anim/small/" + name + "/0.png", "anim/large/" + name + "/0.png");
        File dst = new File(folder.getRoot(), "unzipped");

        String result = FileUtils.unzip(archive.getAbsolutePath(), dst.getAbsolutePath());

        assertEquals(new File(dst, "anim").getAbsolutePath() + "/", result);
    }

    @Test
    public void tooManyEntriesFail() throws Exception {
        File archive = zip("many.zip", "m/1", "m/2", "m/3");
        try {
            // The archive holds three entries against an entry limit of 2, so unpacking must
            // throw.
            ZipImp.unzip(archive.getAbsolutePath(), new File(folder.getRoot(), "m").getAbsolutePath(), 1024, 2);
            fail("an archive over the entry limit must not unpack");
        } catch (IOException expected) {
            // Going over the limit shows up as an IOException whose cause is an
            // IllegalStateException.
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }
}
