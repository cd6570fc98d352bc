/*
 * Drives a row of preview menu buttons inside a given root view. The constructor reads a margin,
 * finds the menu group and attaches this object as click listener to every button; each click
 * records the view id as the selection and forwards it to the PreviewListener set through
 * setListener. A disabled flag turns a fixed subset of buttons off and on, and refresh reapplies
 * it before measuring button widths. Clicks arriving before a listener is set are ignored.
 */
package com.tradplus.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

/**
 * <p>描述：预览菜单，效果 和 编辑 </p>
 * <p>功能：可以Disable</p>
 */

public class PreviewMenu implements View.OnClickListener {

    private Context context;
    private PreviewListener listener;

    /**
     * Kept so that refresh can apply the enabled state again later.
     */
    private boolean disabled = false;

    /**
     * View id of the last handled click, or -1 for none.
     */
    private int selectedId = -1;

    private View rootView;
    private ViewGroup menuGroup;
    /**
     * Measured width of the replace button, cached on the first layout pass; 0 means not yet
     * measured.
     */
    private int replaceWidth = 0;
    private int itemMargin;

    /**
     * rootView must be non-null and hold every bound view, since bindClicks calls methods on the
     * findView results directly.
     */
    public PreviewMenu(Context context, View view) {
        this.context = context;
        this.rootView = view;
        itemMargin = getResources().getDimensionPixelSize(R.dimen.menu_item_lr_margin);
        menuGroup = findView(R.id.mMenuGroup);
        bindClicks();
    }

    private void resetSelection() {
        clearSelection();
    }

    /**
     * Each measure(0, 0) call requests an unspecified size, so the measured widths are each view's
     * natural size.
     */
    private void updateLayout() {
        findView(R.id.preview_replace).measure(0, 0);
        if (replaceWidth == 0) {
            replaceWidth = findView(R.id.preview_replace).getMeasuredWidth();
        }

        DisplayMetrics metrics = CoreUtils.getMetrics();
        final int count = menuGroup.getChildCount();


        View addView = findView(R.id.btn_add_item);
        addView.measure(0, 0);
        int addWidth = addView.getMeasuredWidth();
        findView(R.id.backView).measure(0, 0);
        int backWidth = findView(R.id.backView).getMeasuredWidth();
        findView(R.id.preview_mixed_mode).measure(0, 0);
        int mixedModeWidth = findView(R.id.preview_mixed_mode).getMeasuredWidth();

        // Available width is the screen width minus the add button with its margins and 3dp, the
        // back button, and the mixed-mode button with its margins. For example, a 1080 screen, 40
        // margin, 120 add, 8 for 3dp, 100 back and 120 mixed mode give 1080 - 208 - 100 - 200 =
        // 572.
        int dWidth = metrics.widthPixels - (itemMargin * 2 + addWidth + CoreUtils.dpToPixel(3.0f)) - backWidth;
        dWidth -= mixedModeWidth + itemMargin * 2;
        // With a 130 replace width, minWidth is 210, so two items fit in 572 and extra is 572 -
        // 420 = 152; minWidth must not be 0, or the division below throws.
        int minWidth = replaceWidth + itemMargin * 2;
        // width left over after fitting whole items
        int extra = dWidth - minWidth * (dWidth / minWidth);


        int margin = itemMargin;
        float extraThreshold = replaceWidth * 0.32f;
        float upperThreshold = replaceWidth * 0.68f + itemMargin;
        int upperCompare = Float.compare(extra, upperThreshold);
        float lowerThreshold = extraThreshold + margin;
        int lowerCompare = Float.compare(extra, lowerThreshold);
        if (upperCompare > 0) {

        } else if (lowerCompare < 0) {

        }


    }


    private Resources getResources() {
        return context.getResources();
    }

    private void bindClicks() {
        findView(R.id.preview_split).setOnClickListener(this);
        findView(R.id.preview_copy).setOnClickListener(this);

        findView(R.id.preview_toning).setOnClickListener(this);
        findView(R.id.preview_filter).setOnClickListener(this);
        findView(R.id.preview_effect).setOnClickListener(this);
        findView(R.id.preview_edit).setOnClickListener(this);
        findView(R.id.preview_speed).setOnClickListener(this);
        findView(R.id.preview_reverse).setOnClickListener(this);
        findView(R.id.preview_trim).setOnClickListener(this);
        findView(R.id.preview_volume).setOnClickListener(this);

        findView(R.id.preview_rotate).setOnClickListener(this);
        findView(R.id.preview_flip_vertical).setOnClickListener(this);
        findView(R.id.preview_flip_horizontal).setOnClickListener(this);
        findView(R.id.preview_alpha).setOnClickListener(this);
        findView(R.id.preview_replace).setOnClickListener(this);

        findView(R.id.preview_anim).setOnClickListener(this);
        findView(R.id.preview_beauty).setOnClickListener(this);
        findView(R.id.preview_mixed_mode).setOnClickListener(this);
        findView(R.id.preview_cutout).setOnClickListener(this);

        findView(R.id.mask).setOnClickListener(this);
    }

    /**
     * Only split, reverse, trim, volume and speed change; the other buttons keep their state.
     */
    private void disableButtons() {
        findView(R.id.preview_split).setEnabled(false);
        findView(R.id.preview_reverse).setEnabled(false);
        findView(R.id.preview_trim).setEnabled(false);
        findView(R.id.preview_volume).setEnabled(false);
        findView(R.id.preview_speed).setEnabled(false);

    }

    private void enableButtons() {
        findView(R.id.preview_split).setEnabled(true);
        findView(R.id.preview_reverse).setEnabled(true);
        findView(R.id.preview_trim).setEnabled(true);
        findView(R.id.preview_volume).setEnabled(true);
        findView(R.id.preview_speed).setEnabled(true);
    }

    /**
     * Unchecked cast to the caller's type; returns null when there is no root view.
     */
    public <T extends View> T findView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Returns 1 when something is selected and -1 otherwise, not a boolean.
     */
    public int hasSelection() {
        return selectedId != -1 ? 1 : -1;
    }


    /**
     * Enabled state is applied before updateLayout measures the views.
     */
    public void refresh() {
        if (disabled) {
            disableButtons();
        } else {
            enableButtons();
        }
        updateLayout();
    }

    public void clearSelection() {
        selectedId = -1;
    }


    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }


    /**
     * Without a root view the flag is only stored, and the next refresh applies it.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (rootView != null) {
            if (disabled) {
                disableButtons();
            } else {
                enableButtons();
            }
        }
    }

    /**
     * selectedId is set before dispatch; edit, trim, rotate, both flips and replace then clear it
     * at once, while the other actions leave the clicked button selected.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        final int id = v.getId();
        selectedId = id;

        if (id == R.id.preview_toning) {
            listener.onToning();

        } else if (id == R.id.preview_filter) {
            listener.onFilter();

        } else if (id == R.id.preview_effect) {

        } else if (id == R.id.preview_edit) {
            listener.onEdit();
            resetSelection();
        } else if (id == R.id.preview_speed) {
            listener.onSpeed();

        } else if (id == R.id.preview_reverse) {
        } else if (id == R.id.preview_trim) {
            listener.onTrim();
            resetSelection();
        } else if (id == R.id.preview_volume) {
            listener.onVolume();

        } else if (id == R.id.preview_rotate) {
            listener.onRotate();
            resetSelection();
        } else if (id == R.id.preview_flip_vertical) {
            listener.onFlipVertical();
            resetSelection();
        } else if (id == R.id.preview_flip_horizontal) {
            listener.onFlipHorizontal();
            resetSelection();
        } else if (id == R.id.preview_alpha) {
            listener.onAlpha();

        } else if (id == R.id.preview_replace) {
            listener.onReplace();
            resetSelection();
        } else if (id == R.id.preview_anim) {
        } else if (id == R.id.preview_beauty) {
            listener.onBeauty();
        } else if (id == R.id.preview_mixed_mode) {
            listener.onMixedMode();
        } else if (id == R.id.preview_cutout) {
            listener.onCutout();
        } else if (id == R.id.mask) {
            listener.onMask();
        }  else if (id == R.id.preview_split) {
            listener.onSplit();
        } else if (id == R.id.preview_copy) {
            listener.onCopy();
        }
    }


}
