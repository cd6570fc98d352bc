/*
 * A permission request dialog that lists permissions in a vertical RecyclerView, with confirm and
 * cancel buttons forwarded to an OnClickItemListener. In its constructor, Builder inflates the
 * layout, fills the title with the app name and attaches a PermissionAdapter, so setPermissionList
 * may be called before or after create(). create() sizes the window as a fraction of the screen
 * width, choosing the fraction with the static isPad check, and makes the dialog non-cancellable.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.PermissionAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.PermissionInfo;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class PermissionDialog extends Dialog {

    /**
     * Masks out the size bits of screenLayout and treats LARGE and XLARGE as a tablet; SMALL,
     * NORMAL and UNDEFINED give false.
     */
    public static boolean isPad(Context context) {
        Configuration configuration = context.getResources().getConfiguration();//获取设置的配置信息
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickItemListener {
        void onCancel();

        void onSure();
    }

    public static class Builder {
        private final Context context;
        private final View contentView;
        private OnClickItemListener clickListener;
        private PermissionAdapter permissionAdapter;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            initViews();
        }

        private void initViews() {
            TextView tvTitle = contentView.findViewById(R.id.tvTitle);
            // The message string takes the app name as its format argument.
            tvTitle.setText(context.getString(R.string.vemultitrack_permission_msg, context.getString(R.string.app_name)));
            contentView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                onSureClick(v);
            });
            contentView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                onCancelClick(v);
            });
            // Glide.with(context) ties the adapter's image loading to that context's lifecycle.
            permissionAdapter = new PermissionAdapter(Glide.with(context));
            RecyclerView rvData = contentView.findViewById(R.id.rvData);
            rvData.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // Tells RecyclerView that adapter changes do not change the list view's own size, so
            // it can skip a full relayout of the container.
            rvData.setHasFixedSize(true);
            rvData.setAdapter(permissionAdapter);
        }

        private void onSureClick(View v) {
            if (clickListener != null) {
                clickListener.onSure();
            }
        }

        private void onCancelClick(View v) {
            if (clickListener != null) {
                clickListener.onCancel();
            }
        }

        public PermissionDialog create() {
            PermissionDialog dialog = new PermissionDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // Tablets use 40% of the width and phones 80%, so 1080 pixels gives 432 or 864.
                if (isPad(context)) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);

                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setListener(OnClickItemListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setPermissionList(ArrayList<PermissionInfo> permissionList) {
            // The adapter is created in the constructor, so this branch is taken whenever
            // construction has finished.
            if (permissionAdapter != null) {
                permissionAdapter.setPermissions(permissionList);
            }
            return this;
        }
    }
}
