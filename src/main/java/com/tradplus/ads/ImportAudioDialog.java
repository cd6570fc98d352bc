/*
 * Bottom-anchored dialog that offers audio import sources; each option dismisses the dialog and
 * then calls the listener passed to show. onCreate binds the click handlers and lifts a spacer
 * view higher when a navigation bar is present. It also makes the window full-width,
 * transparent-backed and bottom-aligned, with a custom window animation.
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

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

public class ImportAudioDialog extends Dialog {
    private Activity activity;
    public ImportAudioDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onMemoClicked(View view) {
        dismiss();
        listener.onMemo();
    }

    private void onLocalFilesClicked(View view) {
        dismiss();
        listener.onLocalFiles();
    }

    private void onAlbumClicked(View view) {
        dismiss();
        listener.onWeixin();
    }

    private void onWeixinClicked(View view) {
        dismiss();
        listener.onAlbum();
    }

    /**
     * Assigned only in show, so open the dialog through show before any option can be clicked.
     */
    private ImportSourceListener listener;

    public interface ImportSourceListener {
        /**
         * 灵感备忘录
         */
        public void onMemo();

        /**
         * 本地文件
         */
        public void onLocalFiles();

        public void onAlbum();

        public void onWeixin();
    }

    /**
     * Creates the dialog, wires the listener and displays it in one step; the listener is set
     * before show, so it is in place when the option handlers run.
     */
    public static void show(Activity activity, ImportSourceListener listener) {
        ImportAudioDialog dialog = new ImportAudioDialog(activity);
        dialog.listener = listener;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_library_import_audio);
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.ll_coice_memo).setOnClickListener(v -> onMemoClicked(v));
        findViewById(R.id.ll_local_files).setOnClickListener(v -> onLocalFilesClicked(v));
        findViewById(R.id.ll_video_album).setOnClickListener(v -> onAlbumClicked(v));
        findViewById(R.id.ll_video_weixin).setOnClickListener(v -> onWeixinClicked(v));
        View view = findViewById(R.id.view);
        // The cast requires the spacer view to be a direct child of a LinearLayout in the layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Example: with a navigation bar the spacer gets a 55 dp bottom margin converted to
        // pixels, otherwise 10 dp.
        if (TimeUtils.hasNavigationBar(activity)) {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10);
        }
        view.setLayoutParams(layoutParams);

        final Window window = getWindow();
        if (null != window) {
            // 设置window背景，默认的背景会有Padding值，不能全屏，当然不一定要是透明，你可以设置其他背景，替换默认的背景即可
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Full-width, wrap-height layout plus bottom gravity turns the dialog into a sheet
            // along the bottom of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }
}
