/*
 * Opacity panel: the seek bar's progress divided by 100 becomes the pending alpha, previewed
 * through AlphaListener while the user drags. The confirm button passes that value and the
 * select-all checkbox state to onConfirm. The alpha given by setAlpha is shown on resume and
 * handed back through onRestoreAlpha when back is pressed without a change; a change opens a
 * dialog offering to discard it.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogToastHelper;

public class AlphaFragment extends BaseFragment {

    private ExtSeekBar2 seekBar;
    /**
     * Alpha picked on the bar, progress / 100, e.g. progress 35 gives 0.35; 0 also serves as the
     * marker that makes back restore alphaValue after a discard.
     */
    private float pendingAlpha;
    /**
     * Alpha in effect before editing, from setAlpha; back restores it.
     */
    private float alphaValue;

    private AlphaListener listener;

    public static AlphaFragment newInstance() {
        Bundle args = new Bundle();
        AlphaFragment fragment = new AlphaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_alpha, container, false);

        seekBar = (ExtSeekBar2) findView(R.id.sb_alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for setProgress from code, so onResume makes pendingAlpha follow
                // alphaValue; only user drags trigger a preview.
                pendingAlpha = progress / 100f;
                if (fromUser && listener != null)
                    listener.onPreview(pendingAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.subtitle_alpha);

        selectAllBox = (CheckBox) findView(R.id.cb_All);

        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(pendingAlpha, selectAllBox.isChecked());
                }
            }
        });
        // Read here, so setSelectAllHidden must be called before the view is created to hide the
        // checkbox.
        selectAllBox.setVisibility(selectAllHidden ? View.GONE : View.VISIBLE);
        return rootView;
    }

    private CheckBox selectAllBox;

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the stored alpha into the bar, e.g. 0.5 becomes progress 50.
        seekBar.setProgress((int) (alphaValue * 100));
    }

    public void setAlpha(float alpha) {
        this.alphaValue = alpha;
        // Before the view exists only the value is kept; onResume shows it.
        if (seekBar != null)
            this.seekBar.setProgress((int) (alpha * seekBar.getMax()));
    }

    public void showDiscardDialog() {
        DialogToastHelper.buildTwoButtonDialog(context, context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set to 0 so the onBackPressed call below restores the old alpha instead
                        // of opening this dialog again.
                        pendingAlpha = 0.0f;
                        onBackPressed();
                    }
                }, false, null
        ).show();
    }


    @Override
    public int onBackPressed() {
        // No change, or a discarded one, restores the old alpha; otherwise the discard dialog
        // opens. super.onBackPressed() is returned either way.
        if (pendingAlpha == 0 || alphaValue == pendingAlpha) {
            if (listener != null)
                listener.onRestoreAlpha(alphaValue);
        } else {
            showDiscardDialog();
        }
        return super.onBackPressed();
    }

    private boolean selectAllHidden = false;

    public void setSelectAllHidden(boolean hidden) {
        this.selectAllHidden = hidden;
    }

    public void setListener(AlphaListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host: preview while dragging, confirm with the apply-to-all flag, restore
     * on back.
     */
    public interface AlphaListener {
        void onRestoreAlpha(float oldAlpha);

        void onConfirm(float alpha, boolean applyToAll);

        void onPreview(float alpha);
    }
}
