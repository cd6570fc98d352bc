/*
 * A bottom-sheet dialog that offers three text sizes. showDialog creates it, sets the listener and
 * the starting mode, then shows it; onCreate builds the views and marks the current mode. Tapping
 * an option moves the highlight and reports the mode with its font size, while only the close icon
 * dismisses the dialog.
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

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

public class TextSizeDialog extends Dialog {
    private TextView tvStandard, tvMax, tvMaxMax;
    /**
     * Valid values are 1 to 3; any other value leaves all three options unselected.
     */
    private int sizeMode = 1; //1标准, 2超大, 3特大
    private Activity activity;
    private OnSizeChangeListener listener;

    public interface OnSizeChangeListener {
        void onSizeSelected(int sizeMode, int fontSize);
    }

    /**
     * The fields are set before show because the first show runs onCreate, which highlights the
     * stored mode.
     */
    public static void showDialog(Activity activity, int sizeMode, OnSizeChangeListener listener) {
        TextSizeDialog dialog = new TextSizeDialog(activity);
        dialog.listener = listener;
        dialog.sizeMode = sizeMode;
        dialog.show();
    }

    public TextSizeDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_fomt_size);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(activity.getString(R.string.vemultitrack_text_size));

        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        initViews();
        // The spacer's bottom margin is 55 dp when the device has a navigation bar and 10 dp
        // otherwise, converted to pixels.
        View view = findViewById(R.id.view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if(TimeUtils.hasNavigationBar(activity))
            layoutParams.bottomMargin = CoreUtils.dpToPixel(55);
        else
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10);

        view.setLayoutParams(layoutParams);

        // A transparent background, full width, content height and bottom gravity make the dialog
        // sit as a sheet along the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }

    private void initViews() {
        tvStandard = findViewById(R.id.tv_biaozhun);
        tvMax = findViewById(R.id.tv_max);
        tvMaxMax = findViewById(R.id.tv_maxmax);

        tvStandard.setOnClickListener(this::onStandardClick);
        tvMax.setOnClickListener(this::onMaxClick);
        tvMaxMax.setOnClickListener(this::onMaxMaxClick);

        updateSelection();
    }

    /**
     * Modes map to font sizes 1→12, 2→14 and 3→16; the listener must already be set, as showDialog
     * does.
     */
    private void onStandardClick(View v) {
        sizeMode = 1;
        updateSelection();
        listener.onSizeSelected(sizeMode, 12);
    }

    private void onMaxClick(View v) {
        sizeMode = 2;
        updateSelection();
        listener.onSizeSelected(sizeMode, 14);
    }

    private void onMaxMaxClick(View v) {
        sizeMode = 3;
        updateSelection();
        listener.onSizeSelected(sizeMode, 16);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Clears every highlight and both indicator views first, then turns on what the mode needs:
     * mode 1 shows view2, mode 3 shows view1, and mode 2 shows neither.
     */
    private void updateSelection() {
        tvStandard.setSelected(false);
        tvMax.setSelected(false);
        tvMaxMax.setSelected(false);

        findViewById(R.id.view1).setVisibility(View.GONE);
        findViewById(R.id.view2).setVisibility(View.GONE);

        // 设置当前选中状态
        if (sizeMode == 1) {
            tvStandard.setSelected(true);
            findViewById(R.id.view2).setVisibility(View.VISIBLE);
        }
        else if (sizeMode == 2) {
            tvMax.setSelected(true);
        }
        else if (sizeMode == 3) {
            tvMaxMax.setSelected(true);
            findViewById(R.id.view1).setVisibility(View.VISIBLE);
        }
    }
}
