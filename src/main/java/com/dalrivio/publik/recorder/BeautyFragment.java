/*
 * Shows a panel where the user picks one of five adjustments with text buttons and sets its level
 * on a single seek bar. The levels live in static fields, so they outlive any single fragment and
 * can be pushed or tested by the static applyBeauty and hasBeautyEffect without an instance. The
 * three skin levels go straight to RecorderCore as one SkinBeauty config. Big-eyes and face-lift
 * go to the BeautyModel, which applies them when it detects faces. The close button and back press
 * both report through BeautyCallback, which notifyClosed calls without a null check, so
 * setBeautyCallback must come before any close.
 */
package com.dalrivio.publik.recorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class BeautyFragment extends BaseFragment {
    /**
     * Levels are kept in 0..1, because the seek bar listener divides progress by max; resetValues
     * restores these starting values.
     */
    private static float beautyValue = 0.5f;
    private static float whiteningValue = 0.5f;
    private static float ruddyValue = 1f;
    private static float bigEyesValue = 0f;
    private static float faceLiftValue = 0.5f;
    private TextView btnBeauty;
    private TextView btnWhitening;
    private TextView btnRuddy;
    private TextView btnBigEyes;
    private TextView btnFaceLift;
    private ExtSeekBar2 seekBar;
    /**
     * Optional; while it is null, big-eyes and face-lift levels are still stored but never
     * forwarded.
     */
    private BeautyModel beautyModel;
    private BeautyCallback callback;

    /**
     * Arguments are an empty Bundle; all state comes from the static levels and the setters.
     */
    public static BeautyFragment newInstance() {
        Bundle args = new Bundle();
        BeautyFragment fragment = new BeautyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setBeautyModel(BeautyModel beautyModel) {
        this.beautyModel = beautyModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_record_beauty_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        findView2(R.id.btnBeautyClose).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        notifyClosed();
    }

    private void notifyClosed() {
        callback.onClose();
    }

    /**
     * Restores the defaults, which differ from the all-zero levels set by the reset button; it
     * neither updates the seek bar nor pushes anything to the recorder, so callers follow with
     * applyBeauty.
     */
    public static void resetValues() {
        beautyValue = 0.5f;
        whiteningValue = 0.5f;
        ruddyValue = 1f;
        bigEyesValue = 0f;
        faceLiftValue = 0.5f;
    }

    /**
     * Only the three skin levels count; big-eyes and face-lift are ignored. With the defaults it
     * returns true, because ruddy starts at 1.
     */
    public static boolean hasBeautyEffect() {
        return beautyValue != 0 || whiteningValue != 0 || ruddyValue != 0;
    }

    public void setBeautyCallback(BeautyCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads from rootView inflated in onCreateView, so it is usable only from onViewCreated
     * onward.
     */
    private View findView2(int id) {
        return rootView.findViewById(id);
    }

    private void initViews() {
        btnBeauty = (TextView) findView2(R.id.btn_beauty);
        btnWhitening = (TextView) findView2(R.id.btn_whitening);
        btnRuddy = (TextView) findView2(R.id.btn_ruddy);
        btnBigEyes = (TextView) findView2(R.id.btn_bigeyes);
        btnFaceLift = (TextView) findView2(R.id.btn_facelift);
        seekBar = (ExtSeekBar2) findView2(R.id.sb_beauty);

        btnBeauty.setOnClickListener(this::onBeautySelected);
        btnWhitening.setOnClickListener(this::onWhiteningSelected);
        btnRuddy.setOnClickListener(this::onRuddySelected);
        btnBigEyes.setOnClickListener(this::onBigEyesSelected);
        btnFaceLift.setOnClickListener(this::onFaceLiftSelected);
        findView2(R.id.btnReset).setOnClickListener(this::onResetClicked);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Adding 0f forces float division: progress 30 with max 100 gives 0.3, where integer
            // division would give 0. Face buttons are checked before the skin buttons, and the one
            // selected button decides which level is written.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress / (seekBar.getMax() + 0f);
                if (btnBigEyes.isSelected()) {
                    bigEyesValue = value;
                    if (beautyModel != null) {
                        beautyModel.setBigEyes(bigEyesValue);
                    }
                } else if (btnFaceLift.isSelected()) {
                    faceLiftValue = value;
                    if (beautyModel != null) {
                        beautyModel.setFaceLift(faceLiftValue);
                    }
                } else {
                    // beauty effects
                    if (btnBeauty.isSelected()) {
                        beautyValue = value;
                    } else if (btnWhitening.isSelected()) {
                        whiteningValue = value;
                    } else if (btnRuddy.isSelected()) {
                        ruddyValue = value;
                    }
                    // The recorder gets a new SkinBeauty carrying all three current levels, not
                    // just the one that changed.
                    BeautyFragment.enableBeauty(beautyValue, whiteningValue, ruddyValue);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Beauty is the initial selection. The listener is already attached, so this setProgress
        // can fire onProgressChanged and re-send the skin levels: 0.5 with max 100 gives progress
        // 50.
        btnBeauty.setSelected(true);
        btnWhitening.setSelected(false);
        btnRuddy.setSelected(false);
        btnFaceLift.setSelected(false);
        btnBigEyes.setSelected(false);
        seekBar.setProgress((int) (beautyValue * seekBar.getMax()));
    }

    /**
     * Each selector marks exactly one button, which keeps the listener's branch in step, then
     * moves the bar to that level; the cast truncates, so 0.337 with max 100 shows 33.
     */
    private void onBeautySelected(View view) {
        btnBeauty.setSelected(true);
        btnWhitening.setSelected(false);
        btnRuddy.setSelected(false);
        btnFaceLift.setSelected(false);
        btnBigEyes.setSelected(false);
        seekBar.setProgress((int) (beautyValue * seekBar.getMax()));
    }

    private void onWhiteningSelected(View view) {
        btnBeauty.setSelected(false);
        btnWhitening.setSelected(true);
        btnRuddy.setSelected(false);
        btnFaceLift.setSelected(false);
        btnBigEyes.setSelected(false);
        seekBar.setProgress((int) (whiteningValue * seekBar.getMax()));
    }

    private void onRuddySelected(View view) {
        btnBeauty.setSelected(false);
        btnWhitening.setSelected(false);
        btnRuddy.setSelected(true);
        btnFaceLift.setSelected(false);
        btnBigEyes.setSelected(false);
        seekBar.setProgress((int) (ruddyValue * seekBar.getMax()));
    }

    private void onBigEyesSelected(View view) {
        btnBeauty.setSelected(false);
        btnWhitening.setSelected(false);
        btnRuddy.setSelected(false);
        btnFaceLift.setSelected(false);
        btnBigEyes.setSelected(true);
        seekBar.setProgress((int) (bigEyesValue * seekBar.getMax()));
    }

    private void onFaceLiftSelected(View view) {
        btnBeauty.setSelected(false);
        btnWhitening.setSelected(false);
        btnRuddy.setSelected(false);
        btnFaceLift.setSelected(true);
        btnBigEyes.setSelected(false);
        seekBar.setProgress((int) (faceLiftValue * seekBar.getMax()));
    }

    /**
     * Zeroes every level, clears any face adjustment already active in the recorder, and pushes
     * the zeroed skin config. If beautyModel is set, the next detected face gets the new zero
     * levels as well.
     */
    private void onResetClicked(View view) {
        beautyValue = 0f;
        whiteningValue = 0f;
        ruddyValue = 0f;
        bigEyesValue = 0f;
        faceLiftValue = 0f;
        // This can fire onProgressChanged, which writes 0 into the selected level, already zero at
        // this point.
        seekBar.setProgress(0);
        if (beautyModel != null) {
            beautyModel.setBigEyes(bigEyesValue);
            beautyModel.setFaceLift(faceLiftValue);
        }

        RecorderCore.enableFaceAdjustment(null);
        applyBeauty();
    }

    /**
     * Uses the stored static levels, so it can run with no fragment instance, for example right
     * after resetValues.
     */
    public static void applyBeauty() {
        BeautyFragment.enableBeauty(beautyValue, whiteningValue, ruddyValue);
    }

    private static void enableBeauty(float beautyValue, float whiteningValue, float ruddyValue) {
        RecorderCore.enableBeauty(new VisualFilterConfig.SkinBeauty().setBeauty(beautyValue).setWhitening(whiteningValue).setRuddy(ruddyValue));
    }

    /**
     * Returns 1 to mark the back press as handled while the panel is visible; otherwise it defers
     * to BaseFragment.
     */
    @Override
    public int onBackPressed() {
        if (isVisible()) {
            notifyClosed();
            return 1;
        }
        return super.onBackPressed();
    }

    public interface BeautyCallback {
        void onClose();
    }
}
