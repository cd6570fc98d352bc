/*
 * Bottom-anchored menu dialog offering convert to text, rename, move and delete, each reported to
 * a MenuCallback. Callers go through show, which sets the callback and the hide flag before
 * Dialog.show, because onCreate, run on that first show, reads the flag to hide the convert and
 * move rows and wires every row to its click handler. Its bottom spacing depends on whether the
 * device has a navigation bar.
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

public class FileLibraryMenuDialog extends Dialog {
    private Activity activity;
    private MenuCallback callback;
    private boolean hideMoveAndConvert;

    public FileLibraryMenuDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Convert and rename dismiss first and then notify, while move and delete notify first and
     * then dismiss; the callback must already be set, as show does, before any option is clicked.
     */
    private void onConvertClicked(View view) {
        this.dismiss();
        callback.onConvertToText();
    }

    private void onRenameClicked(View view) {
        this.dismiss();
        callback.onRename();
    }

    private void onMoveClicked(View view) {
        callback.onMove();
        this.dismiss();
    }

    private void onDeleteClicked(View view) {
        callback.onDelete();
        this.dismiss();
    }

    public static void show(Activity activity, boolean hideMoveAndConvert, MenuCallback callback) {
        FileLibraryMenuDialog dialog = new FileLibraryMenuDialog(activity);
        dialog.callback = callback;
        dialog.hideMoveAndConvert = hideMoveAndConvert;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_library_move);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.vemultitrack_recorder_dialog_more_actions));
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.rl_convert_to_text).setOnClickListener(this::onConvertClicked);
        // Hidden rows keep their listeners but cannot be clicked while GONE.
        if (hideMoveAndConvert) {
            findViewById(R.id.rl_convert_to_text).setVisibility(View.GONE);
            findViewById(R.id.rl_move).setVisibility(View.GONE);
        }
        findViewById(R.id.rl_rename).setOnClickListener(this::onRenameClicked);
        findViewById(R.id.rl_move).setOnClickListener(this::onMoveClicked);
        findViewById(R.id.rl_delete).setOnClickListener(this::onDeleteClicked);

        View view = findViewById(R.id.view);
        // The cast requires this view's parent to be a LinearLayout; the margin is changed on the
        // existing params object without calling setLayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (TimeUtils.hasNavigationBar(activity)) {
            // 导航栏间距
            params.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            // Without a navigation bar the gap shrinks to 10dp, converted to pixels by
            // CoreUtils.dpToPixel.
            params.bottomMargin = CoreUtils.dpToPixel(10);
        }

        Window window = this.getWindow();
        // getWindow may return null, and then the dialog keeps its default window look.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }

    public interface MenuCallback {
        void onConvertToText();

        void onRename();

        void onDelete();

        void onMove();
    }
}
