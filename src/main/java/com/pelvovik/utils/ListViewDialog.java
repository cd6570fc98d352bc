/*
 * Shows a list of choices in a dialog and reports the tapped row to the caller's listener. The
 * constructor only stores the title, items, listener and layout mode. onCreate then inflates the
 * layout, fills a ListView through an ArrayAdapter, sizes the list to fit all rows, and places the
 * window. Centered mode uses another style, hides the cancel button and keeps the window at the
 * vertical center. Otherwise the window sits at the bottom of the screen.
 */
package com.pelvovik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivio.publik.ui.LoadingDialog2;
import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

class ListViewDialog extends Dialog {
    private final CharSequence[] items;
    private final String title;
    private final DialogInterface.OnClickListener clickListener;
    private final boolean centered;
    private LoadingDialog2 loadingDialog;

    public ListViewDialog(Context context, String title, CharSequence[] items,
                          DialogInterface.OnClickListener clickListener) {
        this(context, title, items, clickListener, false);
    }

    public ListViewDialog(Context context, String title, CharSequence[] items,
                          DialogInterface.OnClickListener clickListener, boolean centered) {
        // The theme is fixed when the Dialog is built, so the centered choice has to be made here
        // and not in onCreate.
        super(context, centered ? R.style.vemultitrack_selectDialog : R.style.vemultitrack_listviewDialog);
        // A tap outside the window cancels the dialog, in the same way as the cancel button.
        setCanceledOnTouchOutside(true);
        this.clickListener = clickListener;
        this.items = items;
        this.title = title;
        this.centered = centered;
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // A tap chooses: the dialog closes without firing its cancel listener.
        dismiss();
        // The listener gets this dialog and the zero-based row position. The dialog is already
        // dismissed when the listener runs.
        clickListener.onClick(this, position);
    }

    /**
     * cancel() fires any cancel listener, which an item tap does not. loadingDialog is cancelled
     * too when one has been assigned.
     */
    private void onCancelClicked(View v) {
        cancel();
        if (loadingDialog != null)
            loadingDialog.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_listview_dialog, null, false);
        // The oversized minimum width makes the content stretch to whatever width the window
        // allows. The window is later capped at 90% of the screen width.
        view.setMinimumWidth(10000);
        int tvTitle = R.id.tvTitle;
        TextView tvTitleView = (TextView) TimeUtils.findView(view, tvTitle);
        // The title view keeps the visibility the layout gives it unless there is a non-empty
        // title to show.
        if (!TextUtils.isEmpty(title)) {
            tvTitleView.setVisibility(View.VISIBLE);
            tvTitleView.setText(title);
        }
        ListView lvContent = (ListView) TimeUtils.findView(view, R.id.lvContent);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.alert_listview_dialog_item, items);
        lvContent.setAdapter(adapter);
        // Without a listener, rows can still be tapped but nothing happens.
        if (clickListener != null) {
            lvContent.setOnItemClickListener((parent, view1, position, id) -> onItemClicked(parent, view1, position, id));
        }
        lvContent.setFooterDividersEnabled(false);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lvContent.getLayoutParams();
        int dividerHeight = CoreUtils.dip2px(getContext(), 1.0F);
        int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.alert_listview_dialog_item_height) + dividerHeight;
        // N rows have N-1 dividers, so one divider is subtracted. Example: 3 rows of 48 px with a
        // 1 px divider gives itemHeight 49 and height 3*49-1 = 146 = 3*48 + 2*1.
        lParams.height = itemHeight * lvContent.getCount() - dividerHeight;

        // In centered mode the button is hidden but still gets its click handler.
        Button btnCancel = (Button) TimeUtils.findView(view, R.id.btnAlertCancel);
        if (centered) {
            btnCancel.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(v -> onCancelClicked(v));

        if (centered) {
            TimeUtils.findView(view, tvTitle).setPadding(10, 10, 10, 10);
        }

        setContentView(view);

        Window window = getWindow();
        DisplayMetrics d = CoreUtils.getMetrics();
        WindowManager.LayoutParams wp = window.getAttributes();
        // The window takes 90% of the screen width; 1080 px becomes 972 px.
        wp.width = (int) (d.widthPixels * 0.9);
        wp.gravity = Gravity.CENTER_VERTICAL;
        // This second assignment is the one that takes effect: vertical center when centered,
        // bottom otherwise.
        wp.gravity = (centered ? Gravity.CENTER_VERTICAL
                : Gravity.BOTTOM);
        window.setAttributes(wp);
    }

}
