/*
 * Drives the preview-area tool menu. The constructor binds every tool button to this click
 * handler, and onClick records the tapped view id as the selection and forwards it to the
 * ControlListener. The lock state enables or disables the split, reverse, trim, volume and speed
 * tools. refresh also shifts the first menu item's left margin so the width left over at the
 * menu's right end falls in a set band of item width. The root must contain every bound id, since
 * findView results are used without null checks.
 */
package com.dalrivio.publik.fragment.caption;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.menu.ControlListener;

/**
 * 操作界面(+主菜单)
 *
 * @hide
 */
public class ControlPanel implements View.OnClickListener {
    /**
     * Every view lookup goes through this root; when it is null, findView returns null.
     */
    private View root;
    private ViewGroup menuGroup;
    /**
     * When true, the split, reverse, trim, volume and speed tools are disabled.
     */
    private boolean locked = false;// 是否锁定
    /**
     * -1 means no selection; otherwise it holds the id of the last tapped tool that did not clear
     * it.
     */
    private int selectedId = -1; // 当前选中的菜单(预览区)
    /**
     * 0 until the replace button first measures non-zero, then cached for every later layoutItems
     * call.
     */
    private int itemWidth = 0; // 菜单项宽度

    /**
     * Left and right margin of each menu item in pixels, read once from resources.
     */
    private int itemMargin;

    private ControlListener listener;
    private Context context;

    /**
     * Reads the margin and menu group before binding clicks; binding needs a non-null root.
     */
    public ControlPanel(Context context, View root) {
        this.context = context;
        this.root = root;
        itemMargin = resources().getDimensionPixelSize(R.dimen.menu_item_lr_margin);
        menuGroup = findView(R.id.mMenuGroup);

        bindClicks();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        if (root != null)
            return (T) root.findViewById(id);

        return null;
    }

    private Resources resources() {
        return context.getResources();
    }

    private void bindClicks() {
        findView(R.id.preview_split).setOnClickListener(this); //分割
        findView(R.id.preview_copy).setOnClickListener(this); //复制
        findView(R.id.preview_toning).setOnClickListener(this); // 调色
        findView(R.id.preview_filter).setOnClickListener(this); // 滤镜
        findView(R.id.preview_effect).setOnClickListener(this); //特效
        findView(R.id.preview_edit).setOnClickListener(this); // 边框
        findView(R.id.preview_speed).setOnClickListener(this); // 速度
        findView(R.id.preview_reverse).setOnClickListener(this); //倒放
        findView(R.id.preview_trim).setOnClickListener(this); // 截取
        findView(R.id.preview_volume).setOnClickListener(this); // 音量
        findView(R.id.preview_rotate).setOnClickListener(this); // 旋转
        findView(R.id.preview_flip_vertical).setOnClickListener(this); // 垂直翻转
        findView(R.id.preview_flip_horizontal).setOnClickListener(this); // 水平翻转
        findView(R.id.preview_alpha).setOnClickListener(this); // 透明
        findView(R.id.preview_replace).setOnClickListener(this); // 替换素材
        findView(R.id.preview_anim).setOnClickListener(this); //动画
        findView(R.id.preview_beauty).setOnClickListener(this); //美颜
        findView(R.id.preview_mixed_mode).setOnClickListener(this); //混合模式
        findView(R.id.preview_cutout).setOnClickListener(this); //抠图
        findView(R.id.mask).setOnClickListener(this); //遮罩模式
    }


    public int getSelectedId() {
        return selectedId;
    }

    public void clearSelection() {
        selectedId = -1;
    }

    /**
     * Returns 1 when a tool is selected and -1 otherwise.
     */
    public int getSelectionState() {
        if (selectedId != -1) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Unlike setLocked, also re-measures and re-positions the menu, and it needs a non-null root.
     */
    public void refresh() {
        // 更新可用性状态
        if (locked) {
            disableTools();
        } else {
            enableTools();
        }

        layoutItems();
    }

    public void setLocked(boolean locked) {
        // The flag is stored even without a root, so a later refresh still applies it.
        this.locked = locked;

        if (root == null)
            return;

        if (locked) {
            disableTools();
        } else {
            enableTools();
        }
    }

    private void layoutItems() {
        // measure(0, 0) passes an unspecified MeasureSpec, giving each view's natural width before
        // layout.
        findView(R.id.preview_replace).measure(0, 0);
        if (itemWidth == 0)
            itemWidth = findView(R.id.preview_replace).getMeasuredWidth();
        final DisplayMetrics dm = CoreUtils.getMetrics();
        int itemCount = menuGroup.getChildCount();
        View addButton = findView(R.id.btn_add_item);
        addButton.measure(0, 0);
        final int addBuimeasuredWidth = addButton.getMeasuredWidth();

        findView(R.id.backView).measure(0, 0);
        final int backMeasuredWidth = findView(R.id.backView).getMeasuredWidth();

        findView(R.id.preview_mixed_mode).measure(0, 0);
        final int mixMeasuredWidth = findView(R.id.preview_mixed_mode).getMeasuredWidth();
        // 宽-右侧-间距
        int viewWidth = dm.widthPixels - (addBuimeasuredWidth + 2 * itemMargin + CoreUtils.dpToPixel(3f)) - backMeasuredWidth;
        viewWidth -= (2 * itemMargin + mixMeasuredWidth);


        int widthItems = itemWidth + 2 * itemMargin; // 每个分类项的大小
        // residueWidth is the width left after as many whole items as fit.
        int residueWidth = viewWidth - widthItems * (viewWidth / widthItems);
        //剩余
        float limitMax = 0.68f * itemWidth;
        float limitMin = 0.32f * itemWidth;
        int nextLeftMargin = 0;
        // Shifts the first item so the leftover becomes 0.68 or 0.32 of an item plus one margin.
        // With itemWidth 100 and margin 10, items take 120: viewWidth 1000 leaves 40, below 42, so
        // the shift is -2 and leftMargin is 8. viewWidth 1060 leaves 100, above 78, so the shift
        // is 22 and leftMargin is 32.
        if (residueWidth > limitMax + itemMargin) {
            nextLeftMargin = (int) (residueWidth - (limitMax + itemMargin));
        } else if (residueWidth < limitMin + itemMargin) {
            nextLeftMargin = (int) (residueWidth - (limitMin + itemMargin));
        }
        View firstChild = menuGroup.getChildAt(0);
        // Requires the menu group to have at least one child laid out with LinearLayout
        // parameters.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstChild.getLayoutParams();
        // Shifts larger than one item are reduced modulo itemWidth, and the margin never goes
        // below -itemMargin.
        nextLeftMargin = Math.abs(nextLeftMargin) > itemWidth ? nextLeftMargin % itemWidth : nextLeftMargin;
        params.leftMargin = Math.max(-itemMargin, itemMargin + nextLeftMargin);
        firstChild.setLayoutParams(params);
    }


    // 某些操作禁用
    private void disableTools() {
        // Only these five tools depend on the lock; enableTools touches the same set.
        findView(R.id.preview_split).setEnabled(false);
        findView(R.id.preview_reverse).setEnabled(false);
        findView(R.id.preview_trim).setEnabled(false);
        findView(R.id.preview_volume).setEnabled(false);
        findView(R.id.preview_speed).setEnabled(false);
    }

    private void enableTools() {
        findView(R.id.preview_split).setEnabled(true);
        findView(R.id.preview_reverse).setEnabled(true);
        findView(R.id.preview_trim).setEnabled(true);
        findView(R.id.preview_volume).setEnabled(true);
        findView(R.id.preview_speed).setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is ignored and the selection is unchanged.
        if (listener == null)
            return;

        // The selection is set before dispatch. Edit, trim, rotate, both flips and replace clear
        // it right after their callback; the other tools keep it.
        selectedId = v.getId();

        if (selectedId == R.id.preview_toning) { //调色
            listener.onToning();
        } else if (selectedId == R.id.preview_filter) {  //滤镜
            listener.onFilter();
        } else if (selectedId == R.id.preview_effect) {  //特效
        } else if (selectedId == R.id.preview_edit) { //边框
            listener.onEdit();
            resetSelection();
        } else if (selectedId == R.id.preview_speed) { //速度
            listener.onSpeed();
        } else if (selectedId == R.id.preview_reverse) { //倒放
        } else if (selectedId == R.id.preview_trim) { //剪切
            listener.onTrim();
            resetSelection();
        } else if (selectedId == R.id.preview_volume) { //音量
            listener.onVolume();
        } else if (selectedId == R.id.preview_rotate) { //旋转
            listener.onRotate();
            resetSelection();
        } else if (selectedId == R.id.preview_flip_vertical) { // 垂直翻转
            listener.onFlipVertical();
            resetSelection();
        } else if (selectedId == R.id.preview_flip_horizontal) { // 水平翻转
            listener.onFlipHorizontal();
            resetSelection();
        } else if (selectedId == R.id.preview_alpha) { // 透明
            listener.onAlpha();
        } else if (selectedId == R.id.preview_replace) { //替换
            listener.onReplace();
            resetSelection();
        } else if (selectedId == R.id.preview_anim) { // 动画
        } else if (selectedId == R.id.preview_beauty) { // 美颜
            listener.onBeauty();
        } else if (selectedId == R.id.preview_mixed_mode) { // mix
            listener.onMixedMode();
        } else if (selectedId == R.id.preview_cutout) { // 抠图
            listener.onCutout();
        } else if (selectedId == R.id.mask) { // 遮罩
            listener.onMask();
        } else if (selectedId == R.id.preview_split) { //分割
            listener.onSplit();
        } else if (selectedId == R.id.preview_copy) { //复制
            listener.onCopy();
        }
    }

    private void resetSelection() {
        clearSelection();
    }

    public void setMenuListener(ControlListener listener) {
        this.listener = listener;
    }
}
