/*
 * Checks that AudioDbManager lists recordings newest first and leaves out any whose file no longer
 * exists, using two small files written to the app's files folder.
 */
package com.dalrivio.lite.demo.audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalrivio.lite.demo.audio.bean.RecordAudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioDbManagerTest {

    /**
     * Writes four bytes, so the file exists and is not empty.
     */
    private static File recording(Context context, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void listsNewestFirstAndDropsRecordingsWhoseFileIsGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File first = recording(context, "first.m4a");
        File second = recording(context, "second.m4a");
        AudioDbManager.load(context);
        // Clears the list getRecords returns, so the counts below start from zero.
        AudioDbManager.getRecords(context).clear();
        AudioDbManager.addRecord(new RecordAudioInfo(first.getAbsolutePath(), 1000, "first", 1L));
        AudioDbManager.addRecord(new RecordAudioInfo(second.getAbsolutePath(), 2000, "second", 2L));

        List<RecordAudioInfo> records = AudioDbManager.getRecords(context);
        assertEquals(2, records.size());
        // "second", added later with the larger last argument, is listed first.
        assertEquals("second", records.get(0).getName());

        // With first.m4a gone, the next listing keeps only the second record.
        first.delete();
        records = AudioDbManager.getRecords(context);
        assertEquals(1, records.size());
        assertEquals(second.getAbsolutePath(), records.get(0).getPath());
        // The remaining record keeps its path and its duration of 2000.
        assertEquals(2000, records.get(0).getDuration());
    }
}
