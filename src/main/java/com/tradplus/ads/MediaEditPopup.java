/*
 * Builds the menu in code each time it opens: a horizontal row of text buttons, wrapped in a
 * focusable PopupWindow and placed over the anchor. Only one menu exists at a time, since show()
 * closes the previous one first and every enabled tap closes it before calling the listener.
 * Disabled buttons are greyed and get no click handler.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrivio.lite.R;

/**
 * The pop-up menu over a template's media item: replace, filter, the clip's own sound volume
 * (videos only) and edit; only "replace" when the item may only be replaced. A tap tells the
 * listener and closes the menu.
 */
public class MediaEditPopup {

    /**
     * ARGB colours for the popup background, enabled text and disabled text.
     */
    private static final int COLOR_BACKGROUND = 0xE6202020;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_DISABLED = 0xFF808080;

    public interface MenuListener {
        void onReplace();

        void onFilter();

        void onVolume();

        void onEdit();
    }

    /**
     * The open menu, or null once dismissed.
     */
    private PopupWindow popupWindow;

    public void show(Context context, View anchor, boolean isVideo, boolean replaceOnly, MenuListener listener) {
        // Closing first keeps a second show() from leaving an earlier window open with no
        // reference to it.
        dismiss();
        if (anchor == null) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Method references are bound here, so listener must be non-null or this throws
        // NullPointerException.
        addButton(row, R.string.replace, true, listener::onReplace);
        if (!replaceOnly) {
            addButton(row, R.string.filter, true, listener::onFilter);
            // Volume is always present so the row keeps its layout, but it is disabled for images.
            addButton(row, R.string.volume, isVideo, listener::onVolume);
            addButton(row, R.string.edit, true, listener::onEdit);
        }
        popupWindow = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(COLOR_BACKGROUND));
        popupWindow.setOutsideTouchable(true);
        // Measuring before showing gives the row's size, which the centring below needs.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centred over the item, just above it.
        int x = location[0] + (anchor.getWidth() - row.getMeasuredWidth()) / 2;
        // Example: anchor at x=100, 300 wide, row 200 wide gives x=150; the clamps keep a menu
        // near the top-left edge on screen.
        int y = location[1] - row.getMeasuredHeight();
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, Math.max(0, x), Math.max(0, y));
    }

    private void addButton(LinearLayout row, int textId, boolean enabled, Runnable action) {
        Context context = row.getContext();
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(enabled ? COLOR_TEXT : COLOR_DISABLED);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        button.setPadding(pad, pad, pad, pad);
        button.setEnabled(enabled);
        if (enabled) {
            button.setOnClickListener(v -> {
                // Dismissing before the action lets the listener open another menu safely.
                dismiss();
                action.run();
            });
        }
        row.addView(button);
    }

    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
