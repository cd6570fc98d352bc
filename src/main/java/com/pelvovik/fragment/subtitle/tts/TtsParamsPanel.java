/*
 * Base for TTS settings panels: it binds a speed ruler and an optional pitch seek bar to the
 * session's TTS item. While a control is dragged, only the local display changes. On release the
 * value is written to the item, and session.reset() runs only if it differs from the value at drag
 * start. syncBarsFromSession copies the item's values back into the controls.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.speed.RulerSeekbar;

import java.text.DecimalFormat;

public abstract class TtsParamsPanel {
    Context context;
    TTSController session;

    private RulerSeekbar speedBar;
    private TextView speedText;
    private ExtSeekBar2 pitchBar;
    /**
     * Speed shown by the ruler and its label; loaded from the session by syncBarsFromSession and
     * updated while seeking.
     */
    private float speed = 1.0f;
    /**
     * Always one decimal place, so a speed of 1 shows as "1.0".
     */
    private DecimalFormat formatter = new DecimalFormat("##0.0");

    public TtsParamsPanel(Context context, TTSController session) {
        this.context = context;
        this.session = session;
    }

    private void bindSpeedBar(View view) {
        speedBar = view.findViewById(R.id.rs_speed);
        speedText = view.findViewById(R.id.tv_speed);
        // Deferred with post, so the ruler gets the speed that syncBarsFromSession loads
        // synchronously right after this method returns.
        speedBar.post(this::applySpeedToBar);
        speedBar.setOnSeekListener(new RulerSeekbar.SeekListener() {
            float lastSpeed = 1f;

            @Override
            public void onSeek(float value) {
                speed = value;
                updateSpeedText();
            }

            @Override
            public void onSeekStart(float value) {
                // The item's speed at drag start, compared at drag end to decide whether the
                // session must reset.
                lastSpeed = session.getTtsItem().getSpeed();

                speed = value;
                updateSpeedText();
            }

            @Override
            public void onSeekEnd(float value) {
                speed = value;
                updateSpeedText();

                session.getTtsItem().setSpeed(value);
                if (value != lastSpeed) {
                    session.reset();
                }
            }
        });
    }

    private void applySpeedToBar() {
        updateSpeedText();
        speedBar.setValue(speed);
    }

    private void updateSpeedText() {
        String s = formatter.format(speed);
        speedText.setText(context.getString(R.string.speed_show, s));
    }

    /**
     * Pitch is stored as progress divided by a max of 100, so progress 75 becomes 0.75. When not
     * visible, the pitch layout is hidden and gets no listener, but the speed bar is still bound
     * and both controls are synced.
     */
    void bindPitchBar(View view, boolean visible) {
        pitchBar = view.findViewById(R.id.pitch);
        pitchBar.setFictitiousCv(true);
        view.findViewById(R.id.pitchLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            pitchBar.setMax(100);
            pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                private float lastPitch;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        session.getTtsItem().setPitch(((float) progress) * 1 / pitchBar.getMax());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastPitch = session.getTtsItem().getPitch();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float pitch = ((float) seekBar.getProgress()) * 1 / pitchBar.getMax();
                    session.getTtsItem().setPitch(pitch);
                    if (pitch != lastPitch) {
                        session.reset();
                    }
                }
            });
        }
        bindSpeedBar(view);
        syncBarsFromSession();
    }

    /**
     * Restores speed 1 and pitch 0.5. The session resets only when either value really changed: a
     * saved speed of 1.5 triggers it, while speed 1 with pitch 0.5 does not.
     */
    public void resetVoiceParams() {
        float speed = session.getTtsItem().getSpeed();
        float pitch = session.getTtsItem().getPitch();
        session.getTtsItem().setSpeed(1f);
        session.getTtsItem().setPitch(0.5f);
        syncBarsFromSession();
        if (speed != 1 || pitch != 0.5f) {
            session.reset();
        }
    }

    public void syncBarsFromSession() {
        if (speedBar != null) {
            speed = session.getTtsItem().getSpeed();
            speedBar.setValue(speed);
            updateSpeedText();
        }
        if (pitchBar != null) {
            float pitch = session.getTtsItem().getPitch();
            // Inverse of the listener mapping, so pitch 0.5 becomes progress 50; either bar may be
            // unbound, hence the null checks.
            pitchBar.setProgress((int) (pitch / 1 * pitchBar.getMax()));
        }
    }
}
