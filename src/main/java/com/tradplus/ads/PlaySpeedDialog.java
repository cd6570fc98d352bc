/*
 * Shows the playback speed choices as a row of equally wide labels, built in code from SPEEDS
 * inside the layout's option container. showDialog sets the listener and current mode before
 * show(), onCreate builds and marks the options, and each tap goes through onOptionClick, which
 * moves the mark and reports the new mode and speed.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;

/**
 * Bottom-anchored dialog with the playback speeds, beside TextSizeDialog. Modes count from 1
 * (mode 3 is normal speed); a tap reports the mode and its speed at once and leaves the dialog
 * open, only the close icon dismisses it.
 */
public class PlaySpeedDialog extends Dialog {
    /**
     * Mode m stands for SPEEDS[m - 1]: mode 3 is 1.0f, mode 6 is 2.0f; one option is built per
     * entry.
     */
    static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    public interface OnSpeedChangeListener {
        void onSpeedSelected(int speedMode, float speed);
    }

    private final Activity activity;
    private int speedMode = 3;
    private OnSpeedChangeListener listener;
    private LinearLayout optionsLayout;

    public static void showDialog(Activity activity, int speedMode, OnSpeedChangeListener listener) {
        PlaySpeedDialog dialog = new PlaySpeedDialog(activity);
        // Both are set before show(), because the first show() runs onCreate, which marks the
        // current mode and wires taps that call the listener.
        dialog.listener = listener;
        dialog.speedMode = speedMode;
        dialog.show();
    }

    public PlaySpeedDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_play_speed);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        optionsLayout = findViewById(R.id.ll_speed_options);
        for (int i = 0; i < SPEEDS.length; i++) {
            // Copied into a final local so each lambda keeps its own mode; the first option (0.5f)
            // is mode 1.
            final int mode = i + 1;
            TextView option = new TextView(activity);
            option.setGravity(Gravity.CENTER);
            option.setTextSize(14);
            option.setTextColor(activity.getResources().getColorStateList(R.color.vemultitrack_option_text));
            option.setText(activity.getString(R.string.vemultitrack_speed_option, String.valueOf(SPEEDS[i])));
            option.setOnClickListener(v -> onOptionClick(mode));
            // Zero width with weight 1 gives every option an equal share of the row's width.
            optionsLayout.addView(option, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        updateSelection();

        View view = findViewById(R.id.view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Lifts the content above a navigation bar: 55 dp when the activity has one, else 10 dp.
        layoutParams.bottomMargin = CoreUtils.dpToPixel(TimeUtils.hasNavigationBar(activity) ? 55 : 10);
        view.setLayoutParams(layoutParams);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }

    private void onOptionClick(int mode) {
        speedMode = mode;
        updateSelection();
        // The listener must be set, as showDialog does; the reported speed is looked up again from
        // the mode, e.g. mode 4 gives 1.25f.
        listener.onSpeedSelected(mode, SPEEDS[mode - 1]);
    }

    private void updateSelection() {
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            // Child i is mode i + 1, so only the child of the current mode is selected; a mode
            // outside 1..6 leaves none selected.
            optionsLayout.getChildAt(i).setSelected(i + 1 == speedMode);
        }
    }
}
