package com.tradplus.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up list of the categories (sorts) of a panel: the subtitle recognizer's languages and
 * the voice panel's languages. A tap on a row hands the sort to the SortController and closes
 * the list; closing it any other way than {@link #hide()} tells the controller cancel().
 */
public class SortPopup {

    private static final int COLOR_BACKGROUND = 0xF0202020;
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_CHECKED = 0xFFFFC13B;

    private final Context context;
    private final List<ISortApi> sorts = new ArrayList<>();
    private PopupWindow popupWindow;
    private SortController controller;
    private boolean hiding;

    public SortPopup(View root, List<ISortApi> sorts) {
        this.context = root.getContext();
        // The list may be null while the sorts are still loading: the pop-up then has no rows.
        if (sorts != null) {
            this.sorts.addAll(sorts);
        }
    }

    /**
     * Shows the list at the bottom of {@code parent}, as wide as {@code anchor} when one is
     * given, the current sort (controller.getCurrent()) marked.
     */
    public void show(View parent, View anchor, SortController controller) {
        this.controller = controller;
        hide();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ISortApi current = controller != null ? controller.getCurrent() : null;
        int pad = dp(12);
        for (int i = 0; i < sorts.size(); i++) {
            final int position = i;
            final ISortApi sort = sorts.get(i);
            TextView row = new TextView(context);
            row.setText(sort.getName());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            boolean checked = current != null && TextUtils.equals(current.getId(), sort.getId());
            row.setTextColor(checked ? COLOR_CHECKED : COLOR_TEXT);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(v -> onRowClick(position, sort));
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        View frame = anchor != null ? anchor : parent;
        int width = frame.getWidth() > 0 ? frame.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int maxHeight = parent.getHeight() > 0 ? parent.getHeight() / 2 : dp(300);
        int rowsHeight = sorts.size() * (dp(20) + 2 * pad);
        popupWindow = new PopupWindow(scroll, width, Math.min(rowsHeight, maxHeight), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(COLOR_BACKGROUND));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this::onDismissed);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void onRowClick(int position, ISortApi sort) {
        if (controller != null) {
            controller.setSortItem(position, sort);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void onDismissed() {
        popupWindow = null;
        if (!hiding && controller != null) {
            controller.cancel();
        }
    }

    /**
     * Closes the list without telling the controller.
     */
    public void hide() {
        if (popupWindow != null) {
            hiding = true;
            popupWindow.dismiss();
            hiding = false;
            popupWindow = null;
        }
    }

    /**
     * Drops the controller and the sorts; a later show() has no rows.
     */
    public void release() {
        hide();
        controller = null;
        sorts.clear();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
