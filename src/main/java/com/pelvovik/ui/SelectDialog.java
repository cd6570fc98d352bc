/*
 * Builds a full-width dialog anchored to the bottom of the screen that lists options in a vertical
 * RecyclerView and reports the tag of the option picked. The Builder inflates the layout and wires
 * the adapter as soon as it is constructed. The setters then adjust the cancel flags, the listener
 * and the option list, and create() puts that same content view into a new dialog and applies the
 * window settings. The adapter callback reads the listener field only when an option is picked, so
 * setListener and setOption still take effect after create().
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.DialogOptionAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SelectDialog extends Dialog {

    public interface OnClickRenameListener {
        void onSelect(int tag);

    }

    public static class SelectOption {

        public String name;

        public Drawable drawable;

        public SelectOption(String name, Drawable drawable) {
            this.name = name;
            this.drawable = drawable;
        }
    }

    /**
     * Private, so instances come only from Builder.create(), which also supplies the theme.
     */
    private SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {


        private final DialogOptionAdapter optionAdapter;


        /**
         * Both flags default to true and are applied only inside create(), so they must be set
         * before it is called.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private final Context context;
        private OnClickRenameListener listener;
        private final View contentView;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            // Inflated with a null parent because setContentView attaches it later, hence the
            // suppressed lint warning.
            this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
            RecyclerView rv_option = contentView.findViewById(R.id.rv_option);

            rv_option.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
            optionAdapter = new DialogOptionAdapter();
            rv_option.setAdapter(optionAdapter);
            // The cast gives the lambda its target type. The adapter's data string reaches
            // onItemSelected, but only the tag is passed on.
            optionAdapter.setListener((GenericCallback<String>) (tag, data) -> onItemSelected(tag, data));

        }


        private void onItemSelected(int tag, String data) {
            // With no listener set, a selection is dropped.
            if (listener != null) {
                listener.onSelect(tag);
            }
        }


        public SelectDialog create() {
            final SelectDialog dialog = new SelectDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            // getWindow can return null, and then the dialog keeps its theme's window settings.
            if (window != null) {
                // A transparent window background lets the layout's own background define the
                // visible shape.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelableOutSide) {
            this.canceledOnTouchOutside = cancelableOutSide;
            return this;
        }

        public Builder setListener(OnClickRenameListener listener) {
            this.listener = listener;
            return this;
        }


        public Builder setOption(ArrayList<SelectOption> options) {
            optionAdapter.setOptions(options);
            return this;
        }
    }


}
