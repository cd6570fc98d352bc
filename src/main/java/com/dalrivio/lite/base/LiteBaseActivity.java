/*
 * Adds a shared title bar and quit dialog for the lite editing screens. The layout must hold views
 * with ids btnLeft, tvTitle and btnRight. Back calls onBackPressed, and the right button becomes a
 * text Export button that calls the overridable onExport hook. createQuitDialog gives a confirm
 * dialog whose positive choice closes the screen as cancelled.
 */
package com.dalrivio.lite.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dalrivio.lite.R;
import com.dalrivio.publik.BaseExportActivity;
import com.dalrivio.publik.utils.DialogUtils;

public abstract class LiteBaseActivity extends BaseExportActivity {

    protected final void setupTitleBar(@StringRes int titleRes) {
        $(R.id.btnLeft).setOnClickListener(this::onBackClick);
        TextView title = $(R.id.tvTitle);
        title.setText(titleRes);
        TextView exportText = $(R.id.btnRight);
        exportText.setVisibility(View.VISIBLE);
        exportText.setOnClickListener(this::onExportClick);
        // Clears any icons so only the export label and its background show.
        exportText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        exportText.setText(R.string.veliteuisdk_export);
        exportText.setTextColor(ContextCompat.getColor(this, R.color.theme_text_color));
        // Context.getDrawable(int) exists only from Lollipop, so older devices set the same
        // background by resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exportText.setBackground((GradientDrawable) getDrawable(R.drawable.vepub_btn_export_bg));
        } else {
            exportText.setBackgroundResource(R.drawable.vepub_btn_export_bg);
        }
    }

    protected final Dialog createQuitDialog() {
        return DialogUtils.createConfirmDialog(this, "", getString(R.string.veliteuisdk_quit_edit), getString(R.string.veliteuisdk_cancel), (dialog, which) -> {
        }, getString(R.string.veliteuisdk_sure), (dialog, which) -> onQuitConfirmed(dialog, which));
    }

    /**
     * Empty by default, so an export tap does nothing unless a subclass overrides it.
     */
    protected void onExport() {
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        onExport();
    }

    private void onQuitConfirmed(DialogInterface dialog, int which) {
        // RESULT_CANCELED tells the caller that no edit result comes back.
        setResult(RESULT_CANCELED);
        finish();
    }
}
