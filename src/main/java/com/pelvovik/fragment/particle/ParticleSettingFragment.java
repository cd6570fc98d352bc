/*
 * Shows three sliders for particle speed, size and density. When the user drags one, its progress
 * is scaled to a 0..1 factor and passed to the listener, and the raw progress is shown with a
 * percent sign. Changes made in code neither notify the listener nor update the labels. The pad or
 * phone layout is chosen from the UI config.
 */
package com.pelvovik.fragment.particle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class ParticleSettingFragment extends BaseFragment {

    private ExtSeekBar2 speedBar;
    private ExtSeekBar2 sizeBar;
    private ExtSeekBar2 densityBar;
    private TextView sizeText;
    private TextView speedText;
    private TextView densityText;
    /**
     * May be null or set at any time; it is checked on every change, so drags made before it is
     * set are shown but not reported.
     */
    private ParticleSettingListener listener;

    public static ParticleSettingFragment newInstance() {
        return new ParticleSettingFragment();
    }

    private void initView() {
        sizeBar = $(R.id.bar_size);
        speedBar = $(R.id.bar_speed);
        densityBar = $(R.id.bar_density);
        sizeText = $(R.id.tv_size);
        speedText = $(R.id.tv_speed);
        densityText = $(R.id.tv_density);

        // For example, progress 25 with max 100 reports 0.25 and shows "25%". The label uses
        // progress, so it is a true percent only when max is 100.
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float factor = 1.0F * progress / seekBar.getMax();
                    if (listener != null) {
                        listener.onSizeChanged(factor);
                    }
                    String text = progress + "%";
                    sizeText.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same scaling and labelling as size, reported through onSpeedChanged.
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float factor = 1.0F * progress / seekBar.getMax();
                    if (listener != null) {
                        listener.onSpeedChanged(factor);
                    }
                    String text = progress + "%";
                    speedText.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same scaling and labelling, reported through onDensityChanged.
        densityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float factor = 1.0F * progress / seekBar.getMax();
                    if (listener != null) {
                        listener.onDensityChanged(factor);
                    }
                    String text = progress + "%";
                    densityText.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The owner reads these values only when it next emits, so this listener only stores them.
     */
    public void setListener(ParticleSettingListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad and phone layouts must both contain the three bars and three labels that
        // initView looks up.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_particle_setting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_particle_setting, container, false);
        }
        initView();
        initListeners();
        return rootView;
    }

    private void initListeners() {
    }

    /**
     * Receives factors in 0..1 computed as progress / max.
     */
    public interface ParticleSettingListener {
        void onSpeedChanged(float speed);

        void onSizeChanged(float size);

        void onDensityChanged(float density);
    }

}
