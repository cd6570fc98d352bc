/*
 * Skin-beauty panel in which one seek bar edits four levels, chosen by the selected tab. Each drag
 * updates the matching level and schedules a throttled preview through listener.onChanged. Sure
 * sends onConfirm with the apply-to-all box. Cancel or back asks for confirmation and then sends
 * onRevert with the snapshot taken in setConfig. setConfig and setApplyToAllHidden are read when
 * the views are built, so they need to be called before onCreateView to show up in the bar and the
 * checkbox.
 */
package com.dalrivio.publik.fragment;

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

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogToastHelper;

public class BeautyFragment extends BaseFragment {
    private VisualFilterConfig.SkinBeauty currentBeauty;
    /**
     * Snapshot taken in setConfig; onRevert sends it when the user confirms discarding changes.
     */
    private VisualFilterConfig.SkinBeauty originalBeauty;
    private boolean hidden = false;
    private ExtSeekBar2 seekBar;
    /**
     * 1 beauty, 2 whitening, 3 ruddy, 4 detail; this decides which level the seek bar edits.
     */
    private int selectedType = 1;
    private float beautyLevel;
    private float whiteningLevel;
    private float ruddyLevel;
    /**
     * Stored as -0.5 to 0.5, whereas the other three levels run from 0 to 1.
     */
    private float detailLevel;
    private CheckBox applyToAllCheck;
    public BeautyListener listener;

    /**
     * Builds a fresh SkinBeauty from the current levels on every run.
     */
    private Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onChanged(buildBeauty());
            }
        }
    };
    /**
     * Used only to post and cancel previewRunnable; handleMessage acts on no message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                default:
                    break;
            }
        }
    };


    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_beauty, container, false);
        initViews();


        return rootView;
    }

    private void initViews() {
        this.applyToAllCheck = findView(R.id.cbVolumeApplyToAll);
        // Posted, so the box is set unchecked after the view is attached each time it is built;
        // apply-to-all therefore starts unchecked.
        this.applyToAllCheck.post(new Runnable() {
            @Override
            public void run() {
                applyToAllCheck.setChecked(false);
            }
        });
        this.seekBar = findView(R.id.sb_degree);
        TextView tvBottomTitle = findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(getString(R.string.camare_fu_beauty));

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, such as tab switches, are ignored here, so
                // switching tabs neither changes a level nor triggers a preview.
                if (!fromUser) {
                    return;
                }
                // Example: with max 100, progress 40 gives 0.4, which the detail tab stores as
                // -0.1.
                float value = progress / (seekBar.getMax() + 0.0f);
                if (selectedType == 1) {
                    beautyLevel = value;
                } else if (selectedType == 2) {
                    whiteningLevel = value;
                } else if (selectedType == 3) {
                    ruddyLevel = value;
                } else if (selectedType == 4) {
                    // -0.5~0.5
                    detailLevel = value - .5f;
                }
                // A preview is scheduled only when progress has moved more than 5 since the last
                // one (lastProgress starts at 0). It runs after 100 ms and replaces any pending
                // one. Example: 10 to 14 schedules nothing, and 16 schedules a preview.
                if (Math.abs(lastProgress - progress) > 5) {
                    lastProgress = progress;
                    handler.removeCallbacks(previewRunnable);
                    handler.postDelayed(previewRunnable, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the preview is posted at once, so the final value is shown even if
                // the last moves stayed under the threshold.
                handler.removeCallbacks(previewRunnable);
                handler.post(previewRunnable);
            }
        });

        findView(R.id.btn_beauty).setOnClickListener(view -> selectBeauty(view));
        findView(R.id.btn_whitening).setOnClickListener(view -> selectWhitening(view));
        findView(R.id.btn_ruddy).setOnClickListener(view -> selectRuddy(view));
        findView(R.id.btn_detail).setOnClickListener(view -> selectDetail(view));
        findView(R.id.ivCancel).setOnClickListener(view -> onCancelClick(view));
        findView(R.id.ivSure).setOnClickListener(view -> onSureClick(view));
        selectedType = 1;
        RadioButton beautyButton = findView(R.id.btn_beauty);
        // Both posts run after layout; the bar is restored to the beauty level because the Beauty
        // tab is the one selected.
        beautyButton.post(() -> checkButton(beautyButton));
        this.seekBar.post(() -> restoreProgress());
        this.applyToAllCheck.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
    private static void checkButton(RadioButton button) {
        button.setChecked(true);
    }


    private void selectBeauty(View view) {
        selectedType = 1;
        // Each tab handler maps its stored level back onto the bar. The call is not from the user,
        // so the change listener skips it.
        seekBar.setProgress((int) (beautyLevel * seekBar.getMax()));
    }

    private void selectWhitening(View view) {
        selectedType = 2;
        seekBar.setProgress((int) (whiteningLevel * seekBar.getMax()));
    }

    private void selectRuddy(View view) {
        selectedType = 3;
        seekBar.setProgress((int) (ruddyLevel * seekBar.getMax()));
    }

    private void selectDetail(View view) {
        selectedType = 4;
        // Detail is shifted back by +0.5; for example, -0.1 on a bar with max 100 gives 40.
        seekBar.setProgress((int) ((detailLevel + 0.5f) * seekBar.getMax()));
    }
    private static void onDialogCancel(DialogInterface di, int which) {
    }



    private void restoreProgress() {
        seekBar.setProgress((int) (beautyLevel * seekBar.getMax()));
    }


    private void onCancelClick(View view) {
        // Cancel goes through onBackPressed, so it also shows the confirmation dialog.
        onBackPressed();
    }

    private void onSureClick(View view) {
        if (listener != null) {
            // The panel does not close itself here; what happens next is left to the listener.
            listener.onConfirm(applyToAllCheck.isChecked(), buildBeauty());
        }
    }

    public void setApplyToAllHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setListener(BeautyListener listener) {
        this.listener = listener;
    }

    private VisualFilterConfig.SkinBeauty buildBeauty() {
        // Any NaN levels from a null config are passed into the new object unchanged.
        VisualFilterConfig.SkinBeauty beauty = new VisualFilterConfig.SkinBeauty(beautyLevel);
        beauty.setWhitening(whiteningLevel);
        beauty.setRuddy(ruddyLevel);
        beauty.setBeautyDetail(detailLevel);
        return beauty;
    }

    public void setConfig(VisualFilterConfig config) {
        if (config == null) {
            // With no config, beauty is 0 and the other levels are NaN. The snapshot is built from
            // these same values, so a revert sends them back.
            currentBeauty = null;
            beautyLevel = 0;
            whiteningLevel = Float.NaN;
            ruddyLevel = Float.NaN;
            detailLevel = Float.NaN;
            originalBeauty = buildBeauty();
            return;
        }
        if (config instanceof VisualFilterConfig.SkinBeauty) {
            currentBeauty = (VisualFilterConfig.SkinBeauty) config;
        } else {
            // A config that is not a SkinBeauty supplies only its default value, used as the
            // beauty level.
            currentBeauty = new VisualFilterConfig.SkinBeauty(config.getDefaultValue());
        }
        // The snapshot is taken before the four levels are read from currentBeauty.
        this.originalBeauty = currentBeauty.copy();
        beautyLevel = currentBeauty.getBeauty();
        whiteningLevel = currentBeauty.getWhitening();
        ruddyLevel = currentBeauty.getRuddy();
        detailLevel = currentBeauty.getBeautyDetail();
    }

    @Override
    public int onBackPressed() {
        if (currentBeauty != null) {
            float sharpen = currentBeauty.getSharpen();
            int compare = sharpen > beautyLevel ? 1 : (sharpen == beautyLevel ? 0 : -1);
        }
        // Back always opens the dialog and returns -1, whatever the levels are.
        showCancelDialog();
        return -1;
    }

    private void showCancelDialog() {
        // Uses the context field, so this must run after onCreate. The cancel button's handler
        // does nothing.
        DialogToastHelper.buildTwoButtonDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                (dialog, which) -> onDialogCancel(dialog, which),
                context.getString(R.string.sure),
                (dialog, which) -> onDialogConfirm(dialog, which),
                false, null).show();
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        // The dialog is dismissed before the revert is sent; the fragment is not removed here.
        dialog.dismiss();
        if (listener != null) {
            listener.onRevert(originalBeauty);
        }
    }

    /**
     * onChanged carries live previews, onConfirm the final choice, and onRevert the snapshot to
     * restore.
     */
    public interface BeautyListener {
        void onChanged(VisualFilterConfig.SkinBeauty beauty);

        void onConfirm(boolean applyToAll, VisualFilterConfig.SkinBeauty beauty);

        void onRevert(VisualFilterConfig.SkinBeauty beauty);
    }
}
