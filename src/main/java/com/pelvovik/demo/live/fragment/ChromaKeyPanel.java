/*
 * Binds a keying settings panel to the project's two key models, a green-curtain key and a
 * picked-color key, and re-applies the key through the project after each edit. The constructor
 * looks up the views and wires the mode buttons, labels and three seek bars. It then reads the
 * stored key mode to show the matching layout. Seek bars turn progress into a fraction of their
 * max and write it to a key model, and the sync methods do the reverse when a panel opens.
 * thresholdMode decides what the single picked-color slider edits, and the view model's busy flag
 * tracks the color picker.
 */
package com.pelvovik.demo.live.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.ExtSeekBar2;

class ChromaKeyPanel {
    private View rootView;
    private LiveRoomViewModel viewModel;
    private ColorpickerView colorPicker;
    private LinearLayout greenPanel;
    private LinearLayout chromaPanel;
    private TextView colorLabel;
    private TextView strengthLabel;
    private TextView shadowLabel;
    private SeekBar strengthSeekBar;
    private SeekBar shadowSeekBar;
    private RadioButton greenCurtainButton;
    private RadioButton pickColorButton;
    private ExtSeekBar2 pickColorSeekBar;
    /**
     * Chooses what pickColorSeekBar edits: true for the chroma key's threshold, false for its
     * shadow. It starts false.
     */
    private boolean thresholdMode = false;

    /**
     * Supplies the caller's color picker view and the action for the confirm icon; the constructor
     * reads the picker once and keeps it.
     */
    public interface ChromaPanelHost {
        ColorpickerView getColorPicker();
        void onConfirm();
    }

    public ChromaKeyPanel(View rootView, LiveRoomViewModel viewModel, ChromaPanelHost host) {
        this.rootView = rootView;
        this.viewModel = viewModel;
        this.colorPicker = host.getColorPicker();
        findView(R.id.iv_color_sure).setOnClickListener(v -> {
            host.onConfirm();
        });
        strengthSeekBar = (SeekBar) findView(R.id.sbar_green_strength);
        shadowSeekBar = (SeekBar) findView(R.id.sbar_green_shadow);
        greenCurtainButton = (RadioButton) findView(R.id.btnGreenCurtain);
        pickColorButton = (RadioButton) findView(R.id.btnPickColor);
        greenPanel = (LinearLayout) findView(R.id.greenLayout);
        chromaPanel = (LinearLayout) findView(R.id.chromaLayout);
        colorLabel = (TextView) findView(R.id.tvColor);
        strengthLabel = (TextView) findView(R.id.tvStrength);
        shadowLabel = (TextView) findView(R.id.tvShadow);
        greenCurtainButton.setOnClickListener(v -> onGreenCurtainClick(v));
        pickColorButton.setOnClickListener(v -> onPickColorClick(v));
        // These replace the listeners just set on the same two buttons
        findView(R.id.btnGreenCurtain).setOnClickListener(v -> onGreenCurtainSelected(v));
        // This and the handler above are the ones that stay active for the two mode buttons. They
        // switch layouts by id, store the mode and re-apply the key. Only the green curtain handler
        // also resyncs its seek bars.
        findView(R.id.btnPickColor).setOnClickListener(v -> onPickColorSelected(v));
        strengthLabel.setOnClickListener(v -> onThresholdClick(v));
        shadowLabel.setOnClickListener(v -> onShadowClick(v));
        colorLabel = (TextView) findView(R.id.tvColor);
        strengthLabel = (TextView) findView(R.id.tvStrength);
        shadowLabel = (TextView) findView(R.id.tvShadow);
        pickColorSeekBar = (ExtSeekBar2) findView(R.id.sbPickColor);
        pickColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back, so setProgress calls from syncPickSeekBar do not
                // re-apply the key. Example: progress 30 with a max of 100 gives 0.3, stored as
                // the chroma threshold when thresholdMode is set and as its shadow otherwise.
                if (fromUser) {
                    float percent = progress * 1f / seekBar.getMax();
                    if (thresholdMode) {
                        viewModel.getProject().getChromaKey().setThreshold(percent);
                    } else {
                        viewModel.getProject().getChromaKey().setShadow(percent);
                    }
                    applyChange();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Drives the green key's threshold; the shadow bar below does the same for the green
        // shadow, each writing progress divided by max before re-applying.
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float percent = progress * 1f / seekBar.getMax();
                    viewModel.getProject().getGreenKey().setThreshold(percent);
                    applyChange();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float percent = progress * 1f / seekBar.getMax();
                    viewModel.getProject().getGreenKey().setShadow(percent);
                    applyChange();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        colorLabel.setOnClickListener(v -> onColorLabelClick(v));
        // 0: green curtain, 1: picked color
        int mode = viewModel.getProject().getKeyMode();
        if (mode == 0) {
            selectGreenMode();
        } else if (mode == 1) {
            selectChromaMode();
            // thresholdMode still holds its initial false here, so this path selects the shadow
            // slider.
            if (thresholdMode) {
                selectThresholdMode();
            } else {
                selectShadowMode();
            }
        }
    }

    private void selectChromaMode() {
        showChromaPanel();
        syncPickSeekBar();
    }

    /**
     * Stores mode 1 and swaps layouts; the picked-color slider stays hidden until a threshold or
     * shadow label is selected. The posted runnable runs after pending UI work, then clears busy
     * and hides the color picker.
     */
    private void showChromaPanel() {
        viewModel.getProject().setKeyMode(1);
        greenPanel.setVisibility(View.GONE);
        chromaPanel.setVisibility(View.VISIBLE);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
        colorPicker.post(() -> onChromaAnimEnd());
    }

    /**
     * Marks the view model busy, highlights only the color label and shows the picker. The
     * picker's hide callback sets busy to the opposite of its argument. Each nonzero picked color
     * is written to the chroma key and applied, while a color of 0 is ignored. Zoom is switched on
     * in a posted runnable after the current UI work.
     */
    private void showColorPicker() {
        viewModel.getBusy().setValue(true);
        clearSelection();
        pickColorSeekBar.setVisibility(View.INVISIBLE);
        colorLabel.setSelected(true);
        colorPicker.setVisibility(View.VISIBLE);
        colorPicker.setListener(new ColorpickerView.ColorListener() {
            public void hide(boolean isHide) {
                viewModel.getBusy().setValue(!isHide);
            }

            public void onColorSelected(int color) {
                if (color != 0) {
                    applyColor(color);
                }
            }
        });
        colorPicker.post(() -> showZoom());
    }

    /**
     * Clearing all label highlights first keeps exactly one label marked; the flag is set before
     * syncing so the slider shows the shadow value, not the threshold.
     */
    private void selectShadowMode() {
        clearSelection();
        thresholdMode = false;
        shadowLabel.setSelected(true);
        pickColorSeekBar.setVisibility(View.VISIBLE);
        syncPickSeekBar();
    }

    private void selectThresholdMode() {
        clearSelection();
        thresholdMode = true;
        strengthLabel.setSelected(true);
        pickColorSeekBar.setVisibility(View.VISIBLE);
        syncPickSeekBar();
    }

    private void selectGreenMode() {
        showGreenPanel();
        syncGreenSeekBars();
    }

    /**
     * Stores mode 0, shows the green layout with the color label highlighted and hides the
     * picked-color slider; the posted runnable later clears busy and hides the color picker.
     */
    private void showGreenPanel() {
        viewModel.getProject().setKeyMode(0);
        greenPanel.setVisibility(View.VISIBLE);
        chromaPanel.setVisibility(View.GONE);
        clearSelection();
        colorLabel.setSelected(true);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
        colorPicker.post(() -> onGreenAnimEnd());
    }

    /**
     * All edits in this panel end with this call to the project's applyKey, after the model has
     * been updated.
     */
    private void applyChange() {
        viewModel.getProject().applyKey();
    }

    /**
     * Inverse of the listener math: the stored fraction times the max, cut toward zero by the int
     * cast. Example: shadow 0.337 with a max of 100 gives progress 33.
     */
    private void syncPickSeekBar() {
        if (thresholdMode) {
            pickColorSeekBar.setProgress((int) (viewModel.getProject().getChromaKey().getThreshold() * pickColorSeekBar.getMax()));
        } else {
            pickColorSeekBar.setProgress((int) (viewModel.getProject().getChromaKey().getShadow() * pickColorSeekBar.getMax()));
        }
    }

    /**
     * Same conversion for both green bars, reading the green key's threshold and shadow.
     */
    private void syncGreenSeekBars() {
        strengthSeekBar.setProgress((int) (viewModel.getProject().getGreenKey().getThreshold() * strengthSeekBar.getMax()));
        shadowSeekBar.setProgress((int) (viewModel.getProject().getGreenKey().getShadow() * shadowSeekBar.getMax()));
    }

    private void clearSelection() {
        colorLabel.setSelected(false);
        strengthLabel.setSelected(false);
        shadowLabel.setSelected(false);
    }

    private <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Reached only with a nonzero color from the picker callback.
     */
    private void applyColor(int color) {
        viewModel.getProject().getChromaKey().setColor(color);
        applyChange();
    }

    private void onGreenCurtainClick(View view) {
        selectGreenMode();
    }

    private void onPickColorClick(View view) {
        selectChromaMode();
    }

    /**
     * Swaps layouts and stores mode 0, then selectGreenMode repeats that work and resyncs the
     * green bars before the key is re-applied.
     */
    private void onGreenCurtainSelected(View view) {
        findView(R.id.greenLayout).setVisibility(View.VISIBLE);
        findView(R.id.chromaLayout).setVisibility(View.GONE);
        viewModel.getProject().setKeyMode(0);
        selectGreenMode();
        applyChange();
    }

    /**
     * Unlike the green handler, this leaves label highlights, the picked-color slider, the busy
     * flag and the picker untouched.
     */
    private void onPickColorSelected(View view) {
        findView(R.id.greenLayout).setVisibility(View.GONE);
        findView(R.id.chromaLayout).setVisibility(View.VISIBLE);
        viewModel.getProject().setKeyMode(1);
        applyChange();
    }

    private void onThresholdClick(View view) {
        selectThresholdMode();
    }

    private void onShadowClick(View view) {
        selectShadowMode();
    }

    private void onColorLabelClick(View view) {
        showColorPicker();
    }

    /**
     * Both end callbacks release busy and hide the picker, so switching modes closes a picker left
     * open.
     */
    private void onChromaAnimEnd() {
        viewModel.getBusy().setValue(false);
        colorPicker.setVisibility(View.GONE);
    }

    private void showZoom() {
        colorPicker.setShowZoom(true);
    }

    private void onGreenAnimEnd() {
        viewModel.getBusy().setValue(false);
        colorPicker.setVisibility(View.GONE);
    }
}
