/*
 * Lets the user tune four skin-beauty levels (beauty, whitening, ruddy, detail) with one shared
 * seek bar, and reports the result to a BeautyListener as a preview, a cancel or a confirm.
 * setConfig fills the levels and takes the snapshot that cancel hands back. initView then selects
 * the beauty level and moves the bar to match it. Dragging writes the bar's ratio into whichever
 * level selectedParam points at and schedules a debounced preview; releasing the bar previews at
 * once. Confirm sends a freshly built config plus the apply-all flag, while back or cancel asks
 * first and then returns the snapshot.
 */
package com.dalrivio.publik.fragment.beauty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogUtils;

public class BeautyFragment extends BaseFragment {
    /**
     * Read only in initView, so setApplyAllHidden has to be called before the view is created to
     * have any effect.
     */
    private boolean hideApplyAll = false;
    public BeautyListener listener;
    /**
     * Taken in setConfig and passed to onCancel, so the caller can restore the state that held
     * before editing began.
     */
    private VisualFilterConfig.SkinBeauty initialConfig;
    private VisualFilterConfig.SkinBeauty appliedConfig;
    /**
     * The first three levels are bar ratios in 0..1; detailLevel is stored as ratio minus 0.5,
     * giving -0.5..0.5.
     */
    private float beautyLevel;
    private float whiteningLevel;
    private float ruddyLevel;
    private float detailLevel;
    /**
     * 1 = beauty, 2 = whitening, 3 = ruddy, 4 = detail; it picks which level the bar writes on
     * drag and which level the tab buttons load into it.
     */
    private int selectedParam = 1;
    private CheckBox applyAllCheckBox;
    private ExtSeekBar2 degreeSeekBar;
    /**
     * Builds the config when it runs rather than when it is posted, so a delayed preview always
     * carries the latest levels.
     */
    private Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (BeautyFragment.this.listener != null) {
                VisualFilterConfig.SkinBeauty config = buildConfig();
                BeautyFragment.this.listener.onPreview(config);
            }
        }
    };
    private Handler previewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    
    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }
    
    private void showCancelDialog() {
        DialogUtils.createAlertDialog(context, 
            context.getString(R.string.dialog_tips), 
            context.getString(R.string.cancel_all_changed), 
            context.getString(R.string.cancel), 
            (dialog, which) -> {}, 
            context.getString(R.string.sure), 
            (dialog, which) -> onCancelConfirmed(dialog, which), 
            false, 
            null).show();
    }
    
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (BeautyFragment.this.listener != null) {
            BeautyFragment.this.listener.onCancel(initialConfig);
        }
    }
    
    /**
     * Returns a new object on each call. After setConfig(null), whitening, ruddy and detail go out
     * as NaN.
     */
    private VisualFilterConfig.SkinBeauty buildConfig() {
        VisualFilterConfig.SkinBeauty config = new VisualFilterConfig.SkinBeauty(beautyLevel);
        config.setWhitening(whiteningLevel);
        config.setRuddy(ruddyLevel);
        config.setBeautyDetail(detailLevel);
        return config;
    }
    
    private void initView() {
        applyAllCheckBox = $(R.id.cbVolumeApplyToAll);
        // The uncheck is posted rather than done directly, so it runs on a later main-thread pass;
        // the box therefore starts unchecked each time the view is built.
        applyAllCheckBox.post(new Runnable() {
            @Override
            public void run() {
                applyAllCheckBox.setChecked(false);
            }
        });
        
        degreeSeekBar = $(R.id.sb_degree);
        TextView titleText = $(R.id.tvBottomTitle);
        titleText.setText(getString(R.string.camare_fu_beauty));
        
        degreeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int lastProgress;
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tab buttons move the bar with setProgress, which is not from the user, so
                // switching tabs neither overwrites a level nor fires a preview.
                if (fromUser) {
                    // Example: max 100, progress 30 gives 0.3; on the detail tab that is stored as
                    // 0.3 - 0.5 = -0.2.
                    float ratio = (progress + 0.0F) / seekBar.getMax();
                    if (selectedParam == 1) {
                        beautyLevel = ratio;
                    } else if (selectedParam == 2) {
                        whiteningLevel = ratio;
                    } else if (selectedParam == 3) {
                        ruddyLevel = ratio;
                    } else if (selectedParam == 4) {
                        detailLevel = ratio - 0.5F;
                    }
                    
                    // Debounce: a preview is scheduled only after the bar has moved more than 5
                    // steps since the last scheduled one. For example, with lastProgress 10,
                    // progress 14 is skipped and 16 schedules. Removing before posting collapses
                    // rapid moves into one preview 100 ms later.
                    if (Math.abs(lastProgress - progress) > 5) {
                        lastProgress = progress;
                        previewHandler.removeCallbacks(previewRunnable);
                        previewHandler.postDelayed(previewRunnable, 100L);
                    }
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release always previews at once, which covers final moves that were too small to
                // pass the threshold.
                previewHandler.removeCallbacks(previewRunnable);
                previewHandler.post(previewRunnable);
            }
        });
        
        $(R.id.btn_beauty).setOnClickListener(v -> onBeautyClicked(v));
        $(R.id.btn_whitening).setOnClickListener(v -> onWhiteningClicked(v));
        $(R.id.btn_ruddy).setOnClickListener(v -> onRuddyClicked(v));
        $(R.id.btn_detail).setOnClickListener(v -> onDetailClicked(v));
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClicked(v));
        $(R.id.ivSure).setOnClickListener(v -> onSureClicked(v));
        
        // Starts on the beauty tab. The radio check and the bar sync are posted so they run after
        // the views are laid out; syncProgress reads beautyLevel, matching selectedParam 1.
        selectedParam = 1;
        RadioButton beautyRadio = $(R.id.btn_beauty);
        beautyRadio.post(() -> beautyRadio.setChecked(true));
        degreeSeekBar.post(() -> syncProgress());
        applyAllCheckBox.setVisibility(hideApplyAll ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Switches the bar's target, then shows the stored level. For example, beautyLevel 0.45 with
     * max 100 sets progress 45.
     */
    private void onBeautyClicked(View v) {
        selectedParam = 1;
        degreeSeekBar.setProgress((int) (beautyLevel * degreeSeekBar.getMax()));
    }
    
    private void onWhiteningClicked(View v) {
        selectedParam = 2;
        degreeSeekBar.setProgress((int) (whiteningLevel * degreeSeekBar.getMax()));
    }
    
    private void onRuddyClicked(View v) {
        selectedParam = 3;
        degreeSeekBar.setProgress((int) (ruddyLevel * degreeSeekBar.getMax()));
    }
    
    private void onDetailClicked(View v) {
        selectedParam = 4;
        // Detail is stored shifted by -0.5, so shift it back before scaling
        degreeSeekBar.setProgress((int) ((detailLevel + 0.5F) * degreeSeekBar.getMax()));
    }
    
    private void onCancelClicked(View v) {
        onBackPressed();
    }
    
    /**
     * The apply-all state comes from the check box at the moment of confirming. Nothing is sent if
     * no listener is set.
     */
    private void onSureClicked(View v) {
        if (listener != null) {
            VisualFilterConfig.SkinBeauty config = buildConfig();
            listener.onSure(applyAllCheckBox.isChecked(), config);
        }
    }
    
    private void syncProgress() {
        degreeSeekBar.setProgress((int) (beautyLevel * degreeSeekBar.getMax()));
    }
    
    /**
     * With null, beauty starts at 0 and the other three levels at NaN; casting NaN to int gives 0,
     * so those tabs also show the bar at 0. A config that is not a SkinBeauty is replaced by a new
     * SkinBeauty built from its default value. Both branches set initialConfig, so cancel always
     * has something to return.
     */
    public void setConfig(VisualFilterConfig config) {
        if (config == null) {
            appliedConfig = null;
            beautyLevel = 0.0F;
            whiteningLevel = Float.NaN;
            ruddyLevel = Float.NaN;
            detailLevel = Float.NaN;
            initialConfig = buildConfig();
        } else {
            if (config instanceof VisualFilterConfig.SkinBeauty) {
                appliedConfig = (VisualFilterConfig.SkinBeauty)config;
            } else {
                appliedConfig = new VisualFilterConfig.SkinBeauty(config.getDefaultValue());
            }
            initialConfig = appliedConfig.copy();
            beautyLevel = appliedConfig.getBeauty();
            whiteningLevel = appliedConfig.getWhitening();
            ruddyLevel = appliedConfig.getRuddy();
            detailLevel = appliedConfig.getBeautyDetail();
        }
    }
    
    public void setApplyAllHidden(boolean hidden) {
        hideApplyAll = hidden;
    }
    
    public void setListener(BeautyListener listener) {
        this.listener = listener;
    }
    
    /**
     * The confirmation dialog opens on every back press, and onCancel reaches the listener only
     * after the user confirms.
     */
    @Override
    public int onBackPressed() {
        if (appliedConfig != null) {
            // The comparison result is not used; the cancel dialog is always shown
            boolean isConfigChanged = Float.compare(appliedConfig.getSharpen(), beautyLevel) != 0;
        }
        
        showCancelDialog();
        return -1;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_beauty, container, false);
        initView();
        return rootView;
    }
    
    /**
     * onPreview may fire many times during one drag; onCancel carries the setConfig snapshot;
     * onSure carries the edited levels and the apply-all flag.
     */
    public interface BeautyListener {
        void onCancel(VisualFilterConfig.SkinBeauty config);
        
        void onPreview(VisualFilterConfig.SkinBeauty config);
        
        void onSure(boolean applyAll, VisualFilterConfig.SkinBeauty config);
    }
}
