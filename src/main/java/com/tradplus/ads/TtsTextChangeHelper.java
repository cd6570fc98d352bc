/*
 * Re-synthesizes the speech for a subtitle after its text changes. It finds the speech SoundInfo
 * whose id matches the word and runs TtsSynthesizer with that sound's TTS settings. On success it
 * points the sound at the new file, saves the draft and passes the word to the callback. A loading
 * indicator is shown at start and hidden on success or failure. When there is no speech list or no
 * matching sound, it returns without calling back.
 */
package com.tradplus.ads;

import android.content.Context;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TtsSynthesizer;
import com.alvaza.VirtualAudio;

import java.util.ArrayList;

public class TtsTextChangeHelper {

    public static void applyTextChange(Context context, WordInfoExt wordInfo, int videoDuration,
                                       EditDataHandler editData, final TtsChangeCallback callback, final SimpleActionListener listener) {
        ArrayList<SoundInfo> speeches = editData.getSpeechSounds();
        if(speeches == null) {
            return;
        }
        final SoundInfo sound = SoundInfoUtils.findSoundById(speeches, wordInfo.getId());
        if(sound == null) {
            Log.e("TTSHelper", "changedText: "+wordInfo.getId());
            return;
        }

        final String text = wordInfo.getText();
        TtsSynthesizer synthesizer = new TtsSynthesizer(sound.getTTSItem(), new TtsSynthesizer.SynthesisCallback() {
            @Override
            public void start() {
                listener.showLoading(context.getString(R.string.vemultitrack_tts_by_text_change));
            }

            @Override
            public void success(String filePath) {
                listener.hideLoading();
                // The media length is scaled by 1000 and truncated to an int. A result of zero or
                // less returns without changing the sound or calling the callback.
                int tmp = (int) (VirtualAudio.getMediaInfo(filePath,null) * 1000);
                if(tmp <= 0) {
                    return;
                }
                //时间变更
                int start = sound.getStart();
                // The end is clamped to the video length. Example: start 5000, length 3000 and
                // videoDuration 7000 give an end of 7000, and the trim stays at 3000.
                int end = Math.min(start+tmp,videoDuration);
                sound.setPath(filePath);
                sound.setMusic(null);
                sound.setTrimStart(0);
                sound.setTrimEnd(tmp);
                sound.setName(text);
                sound.setLineTime(start,end);
                wordInfo.setSpeechPath(filePath);
                // Asks the draft manager to save, passing 300.
                DraftManager.getInstance().onSaveDraft(300);
                callback.onChanged(wordInfo);
            }

            @Override
            public void onFailed(com.alvaza.tts.constant.Error reason) {
                listener.hideLoading();
                callback.onFailed(reason);
            }
        });
        synthesizer.synthesize(context,text);
    }

}
