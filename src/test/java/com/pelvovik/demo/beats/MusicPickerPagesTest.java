package com.pelvovik.demo.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.demo.music.MusicImportFragment;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.demo.music.MusicVideoFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.model.SoundInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The music picker of beat sync (opened as the launcher opens it, SdkEntry.beats) on a device holding one video
 * (MusicActivityTest's media store): the video page's tapped video is the sound the picker hands back; the import page
 * downloads no typed address (it says so) and hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerPagesTest extends EditorPanelTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /** The picker opened as the launcher opens it, the device holding {@code media}; its tab tapped, that page. */
    private <T extends Fragment> T open(File media, int tab, Class<T> type) throws Exception {
        MusicSelectedFragment picker = MusicActivityTest.openPicker(media);
        picker.getView().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(picker.getChildFragmentManager(), type);
    }

    @Test
    public void aTappedVideoIsTheSoundThePickerHandsBack() throws Exception {
        File video = TestMedia.mp4(folder.newFile("Clip.mp4"), 640, 360, 3000, true);
        MusicVideoFragment videos = open(video, R.id.rbLocalVideo, MusicVideoFragment.class);
        RecyclerView list = videos.getView().findViewById(R.id.rvMusic);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        laidOut(list).getChildAt(0).findViewById(R.id.icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SoundInfo sound = ((MusicActivity) videos.requireActivity()).getSelectedSound();
        assertEquals("Clip.mp4", sound.getName());
        assertEquals(video.getAbsolutePath(), sound.getPath());
    }

    @Test
    public void theImportPageDownloadsNoAddress() throws Exception {
        MusicImportFragment page = open(TestMedia.mp4(folder.newFile("Clip.mp4"), 640, 360, 3000, true),
                R.id.rbImportMusic, MusicImportFragment.class);
        page.getView().findViewById(R.id.btnDownload).performClick();
        assertEquals("请输入音乐地址", ShadowToast.getTextOfLatestToast());
        ((EditText) page.getView().findViewById(R.id.editUri)).setText("https://music.test/Tune.mp3");
        page.getView().findViewById(R.id.btnDownload).performClick();
        assertEquals("未实现下载", ShadowToast.getTextOfLatestToast());
        assertNull(((MusicActivity) page.requireActivity()).getSelectedSound());
    }
}
