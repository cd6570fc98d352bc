/*
 * Clip-volume panel with two tabs: a factor bar from 0 to 100, and fade-in and fade-out bars
 * mapped to 0 to maxVolume. setVolumeValues stores the starting values, which onRevert sends back
 * on cancel or back, and the current edits, which onConfirm sends together with the apply-to-all
 * box. Every bar reports live changes to the listener. When a drag ends, the factor bar re-sends
 * its value with confirmed=true, and the fade bars re-send theirs and then call onTrackingEnd.
 */
package com.dalrivio.publik.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.base.lib.ui.ExtButton;
import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtSeekBar2;

public class ClipeditVolumeFragment extends BaseFragment {
    private LinearLayout volumeLayout;
    private LinearLayout fadeLayout;
    private CheckBox applyToAllCheck;
    private ExtSeekBar2 factorSeekBar;
    private ExtSeekBar2 volumeInSeekBar;
    private ExtSeekBar2 volumeOutSeekBar;
    private ExtButton volumeButton;
    private ExtButton fadeButton;
    private boolean hidden = false;
    /**
     * factor, volumeInValue and volumeOutValue are the starting values kept for revert;
     * selectedFactor, volumeIn and volumeOut hold the current edits.
     */
    private int factor = 0;
    private float volumeInValue;
    private float volumeOutValue;
    private int selectedFactor;
    private float volumeIn;
    private float volumeOut;
    /**
     * Progress p becomes p*10/100, so 50 gives 5.0. The reverse mapping, value/10*getMax(), gives
     * the same p when the bar's max is 100.
     */
    private final   float maxVolume = 10f;

    public VolumeListener listener;

    public static ClipeditVolumeFragment newInstance() {
        // An empty but non-null Bundle, so BaseFragment.onCreate reads each flag's default from
        // it.
        Bundle args = new Bundle();
        ClipeditVolumeFragment fragment = new ClipeditVolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_clipedit_volume, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        this.applyToAllCheck = findView(R.id.cbVolumeApplyToAll);
        this.volumeLayout = findView(R.id.ll_volume);
        this.fadeLayout = findView(R.id.fade_in_out);
        this.factorSeekBar = findView(R.id.sb_factor);
        this.volumeInSeekBar = findView(R.id.sb_volume_in);
        this.volumeOutSeekBar = findView(R.id.sb_volume_out);
        this.volumeButton = findView(R.id.btn_volume);
        this.fadeButton = findView(R.id.btn_fade_in_out);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeLayout.setVisibility(View.VISIBLE);
                fadeLayout.setVisibility(View.GONE);
                updateTabs(true);
            }
        });
        fadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeLayout.setVisibility(View.GONE);
                fadeLayout.setVisibility(View.VISIBLE);
                updateTabs(false);
            }
        });
        // The volume tab is shown first.
        this.volumeLayout.setVisibility(View.VISIBLE);
        this.fadeLayout.setVisibility(View.GONE);
        updateTabs(true);
        this.volumeLayout.setVisibility(View.VISIBLE);
        this.fadeLayout.setVisibility(View.GONE);
        TextView tv = findView(R.id.tvBottomTitle);
        tv.setText(getText(R.string.volume));
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The factor is read straight from the bar, so a drag that has not been released
                // still counts. The fade values come from the fields.
                selectedFactor = factorSeekBar.getProgress();
                if (listener != null) {
                    listener.onConfirm(applyToAllCheck.isChecked(), selectedFactor, volumeIn, volumeOut);
                }
            }
        });

        factorSeekBar.setMax(100);
        factorSeekBar.setMinValue(0);
        factorSeekBar.setProgress(factor);
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean userDriven = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every change, including programmatic setProgress from onResume or
                // setVolumeValues, always with confirmed=false.
                userDriven = fromUser;
                if (listener != null) {
                    listener.onFactorChanged(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A confirmed report goes out only when the last change came from the user.
                selectedFactor = seekBar.getProgress();
                if (userDriven && listener != null) {
                    listener.onFactorChanged(selectedFactor, true);
                }
            }
        });
        volumeInSeekBar.setProgress((int) ((volumeInValue / maxVolume) * volumeInSeekBar.getMax()));
        volumeInSeekBar.setProportion(10);
        volumeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean userDriven = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes also reach here, so setVolumeValues on a built view pushes
                // onVolumeInChanged.
                userDriven = fromUser;
                applyVolumeIn(progress);
            }

            private void applyVolumeIn(int progress) {
                if (listener != null) {
                    // volumeIn is updated only when a listener is set, while applyVolumeOut stores
                    // volumeOut in every case.
                    volumeIn = progress * maxVolume / 100;
                    listener.onVolumeInChanged(volumeIn);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release after a user drag, the final value is re-sent and then onTrackingEnd
                // is called.
                if(userDriven){
                    applyVolumeIn(seekBar.getProgress());
                    if (listener != null) listener.onTrackingEnd();
                }
            }
        });

        volumeOutSeekBar.setProgress((int) ((volumeOutValue / maxVolume) * volumeOutSeekBar.getMax()));
        volumeOutSeekBar.setProportion(10);
        volumeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean userDriven = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userDriven = fromUser;
                applyVolumeOut(progress);
            }

            private void applyVolumeOut(int progress) {
                volumeOut = progress * maxVolume / 100;
                if (listener != null) {
                    listener.onVolumeOutChanged(volumeOut);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(userDriven) {
                    applyVolumeOut(seekBar.getProgress());
                    if (listener != null) listener.onTrackingEnd();
                }
            }
        });
        // INVISIBLE keeps the checkbox's space, unlike BeautyFragment, which uses GONE.
        this.applyToAllCheck.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts the factor bar back to the starting factor, which also reports
        // onFactorChanged(factor, false).
        factorSeekBar.setProgress(factor);
    }

    public void setVolumeValues(int factor, float volumeInValue, float volumeOutValue) {
        this.factor = factor;
        this.volumeInValue = volumeInValue;
        this.volumeOutValue = volumeOutValue;
        this.selectedFactor = factor;
        this.volumeIn = volumeInValue;
        this.volumeOut = volumeOutValue;
        // Before the view is built, the values are only stored and initViews applies them later.
        // The three bars are assigned together, so checking one is enough.
        if (factorSeekBar != null) {
            factorSeekBar.setProgress(factor);
            volumeInSeekBar.setProgress((int) ((this.volumeInValue / maxVolume) * volumeInSeekBar.getMax()));
            volumeOutSeekBar.setProgress((int) ((this.volumeOutValue / maxVolume) * volumeOutSeekBar.getMax()));
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    /**
     * Swaps the selected and unselected backgrounds and text colours between the two tab buttons.
     */
    private void updateTabs(boolean volumeSelected) {
        if (volumeSelected) {
            volumeButton.setBackgroundResource(R.drawable.vepub_cover_head_p);
            volumeButton.setTextColor(Color.BLACK);
            fadeButton.setBackgroundResource(R.drawable.vepub_cover_tail_n);
            fadeButton.setTextColor(Color.WHITE);
        } else {
            volumeButton.setBackgroundResource(R.drawable.vepub_cover_head_n);
            volumeButton.setTextColor(Color.WHITE);
            fadeButton.setBackgroundResource(R.drawable.vepub_cover_tail_p);
            fadeButton.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int onBackPressed() {
        if (listener != null) {
            // Sends the starting values back, then returns the base result of 0.
            listener.onRevert(factor, volumeInValue, volumeOutValue);
        }
        return super.onBackPressed();
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    public interface VolumeListener {
        void onFactorChanged(int factorValue, boolean confirmed);

        void onVolumeInChanged(float volumeInValue);
        void onTrackingEnd();

        void onVolumeOutChanged(float volumeOutValue);

        void onConfirm(boolean applyToAll, int factorValue, float volumeInValue, float volumeOutValue);

        void onRevert(int factorValue, float volumeInValue, float volumeOutValue);
    }
}
