/*
 * Shows two labeled seek bars, a name line and two action buttons, forwarding each user change to
 * the MattingCallback host. The video bar sends its raw progress to setBrushSize and the audio bar
 * to setMattingMode, each also writing the number to its label; the buttons call clearStrokes and
 * resetMatting. setMusicName switches the audio row between a disabled, zeroed state and an
 * enabled state at 100, and the view starts in the disabled state.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.MattingCallback;
import com.dalrivio.publik.fragment.BaseFragment;

public class KeyingMusicFragment extends BaseFragment {
    private TextView audioValue;
    private TextView nameText;
    private TextView videoValue;
    private LinearLayout videoLayout;
    private LinearLayout audioLayout;
    private MattingCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement MattingCallback, otherwise this cast throws
        // ClassCastException on attach.
        host = (MattingCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_music_layout, container, false);
        return rootView;
    }

    private void onDefaultClick(View view) {
        host.clearStrokes();
    }

    private void onReplaceClick(View view) {
        host.resetMatting();
    }

    public static KeyingMusicFragment newInstance() {
        Bundle args = new Bundle();
        KeyingMusicFragment fragment = new KeyingMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Runs after initView because it uses the label views assigned there; the view starts with
        // no name.
        setMusicName(null);
    }

    private void initView() {
        nameText = $(R.id.tv_music_name);
        videoLayout = $(R.id.llVideoFactor);
        audioLayout = $(R.id.llAudioFactor);
        videoValue = $(R.id.tvVideo);
        audioValue = $(R.id.tvAudio);

        $(R.id.tvDefault).setOnClickListener(this::onDefaultClick);
        $(R.id.tv_replace).setOnClickListener(this::onReplaceClick);

        SeekBar sbVideo = $(R.id.sbVideo);
        sbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Raw progress goes to the host unscaled.
                    host.setBrushSize(progress);
                    videoValue.setText(Integer.toString(progress));
                }
            }
        });
        SeekBar sbAudio = $(R.id.sbAudio);
        sbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the host; setMusicName's setProgress calls don't, so it
                // writes the label itself.
                if (fromUser) {
                    host.setMattingMode(progress);
                    audioValue.setText(Integer.toString(progress));
                }
            }
        });
    }

    public void setMusicName(String name) {
        // null means no name: the audio bar is zeroed and disabled, the default button hidden and
        // the name set to the nothing string. audioLayout is made visible in the other branch but
        // not hidden here.
        if (name == null) {
            ((SeekBar) $(R.id.sbAudio)).setProgress(0);
            audioValue.setText(Integer.toString(0));
            ((SeekBar) $(R.id.sbAudio)).setEnabled(false);
            $(R.id.tvDefault).setVisibility(View.GONE);
            nameText.setText(getResources().getString(R.string.veliteuisdk_nothing));
        } else {
            ((SeekBar) $(R.id.sbAudio)).setEnabled(true);
            nameText.setText(name);
            audioLayout.setVisibility(View.VISIBLE);
            ((SeekBar) $(R.id.sbAudio)).setProgress(100);
            audioValue.setText(Integer.toString(100));
            $(R.id.tvDefault).setVisibility(View.VISIBLE);
        }
    }
}
