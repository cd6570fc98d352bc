/*
 * Bottom menu of text-editing buttons that passes each tap to a MenuListener and spreads the
 * buttons across the screen width. onCreateView inflates the layout, then initView measures sizes
 * and wires the click handlers, then updateMenuState(1) shows only the add button. updateMenuState
 * hides or shows the buttons and applies left margins from computeMargins. computeMargins reads
 * the sizes measured by initView, so initView must run first.
 */
package com.pelvovik.fragment.pipText;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

public class PipTextMenuFragment extends BaseFragment {

    /**
     * Receives every button action; set it through setListener before any button can be tapped,
     * because each handler calls it without a check.
     */
    private MenuListener listener;

    public static PipTextMenuFragment newInstance() {
        Bundle args = new Bundle();
        PipTextMenuFragment fragment = new PipTextMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes are measured here because they need the Context; this overwrites the field defaults,
     * and buttonWidth stays 0 until this runs.
     */
    public void initView() {
        buttonWidth = CoreUtils.dip2px(getContext(), 52);
        minItemWidth = CoreUtils.dip2px(getContext(), 4);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;

        $(R.id.rb_cancel_2).setOnClickListener(view -> {
            handleSure(view);
        });
        $(R.id.btn_text_edit).setOnClickListener(view -> {
            handleEdit(view);
        });
        $(R.id.btn_new_text_add).setOnClickListener(view -> {
            handleAdd(view);
        });
        $(R.id.btn_text_color).setOnClickListener(view -> {
            handleColor(view);
        });
        $(R.id.btn_text_copy).setOnClickListener(view -> {
            handleCopy(view);
        });
        $(R.id.btn_text_level).setOnClickListener(view -> {
            handleLevel(view);
        });
        $(R.id.btn_text_delete).setOnClickListener(view -> {
            handleDelete(view);
        });
        $(R.id.btn_text_style).setOnClickListener(view -> {
            handleStyle(view);
        });
        $(R.id.btn_text_flower).setOnClickListener(view -> {
            handleFlower(view);
        });
        $(R.id.btn_text_align).setOnClickListener(view -> {
            handleAlign(view);
        });

    }

    /**
     * Lower bound for the gap when four or more buttons share the row; initView replaces this 20
     * with the dip2px(4) value.
     */
    private int minItemWidth = 20;
    private int buttonWidth = 0;

    /**
     * Returns {gap between buttons, left offset of the add button}, with sureWidth (dip2px of 30)
     * reserved at the left and maxWidth the rest. Example for count 1 with screenWidth 1000,
     * sureWidth 90 and buttonWidth 150: maxWidth is 910, margin is (910 - 150) / 2 = 380, and
     * offsetY is 90 + 380 = 470, which centres the lone button in the remaining width.
     */
    private int[] computeMargins(int count) {
        int sureWidth = CoreUtils.dip2px(getContext(), 120 - 90);
        int fixWidth = sureWidth;
        int maxWidth = screenWidth - sureWidth;
        int itemWidth = buttonWidth;
        int margin = 0;
        // Captured while fixWidth still equals sureWidth; the two- and three-button branches then
        // add their own fixWidth on top.
        int offsetY = margin + fixWidth;

        if (count <= 1) {
            margin = (maxWidth - itemWidth) / 2;
            offsetY += margin;

        } else if (count <= 2) {
            fixWidth = CoreUtils.dip2px(getContext(), 90);
            margin = (maxWidth - itemWidth * count - fixWidth * 2) / (count - 1);
            offsetY += fixWidth;

        } else if (count <= 3) {
            fixWidth = CoreUtils.dip2px(getContext(), 70);
            margin = (maxWidth - itemWidth * count - fixWidth * 2) / (count - 1);
            offsetY += fixWidth;

        } else {
            margin = (maxWidth - itemWidth * count) / (count + 1);
            margin = Math.max(minItemWidth, margin);
            offsetY += margin;

            margin = computeSpacing(count, buttonWidth, offsetY, margin);
        }
        return new int[]{margin, offsetY};
    }

    private int computeSpacing(int count, int w, int w2, int w3) {
        return TimeUtils.calculateItemSpacing(count, w, w2, w3);
    }

    /**
     * 新增
     */
    private void handleAdd(View view) {
        listener.onAdd();
    }

    /**
     * 选择样式
     */
    private void handleStyle(View view) {
        listener.onStyle();
    }

    /**
     * 对齐
     */
    private void handleAlign(View view) {
        listener.onAlign();
    }

    /**
     * 花字
     */
    private void handleFlower(View view) {
        listener.onFlower();
    }

    /**
     * 删除
     */
    private void handleDelete(View view) {
        listener.onDelete2();
    }

    /**
     * 图层
     */
    private void handleLevel(View view) {
        listener.onLevel();
    }

    /**
     * 拷贝
     */
    private void handleCopy(View view) {
        listener.onCopy();
    }

    /**
     * 编辑
     */
    private void handleEdit(View view) {
        listener.onEdit();
    }

    /**
     * 颜色
     */
    private void handleColor(View view) {
        listener.onColor();
    }

    /**
     * 确定
     */
    private void handleSure(View view) {
        listener.onSure();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment manager.
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_pip_text_menu_layout, container, false);
        // initView must come first so buttonWidth and screenWidth are set before updateMenuState
        // computes margins.
        initView();
        updateMenuState(1);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogToastUtils.dismissProgress();
    }

    private int screenWidth;

    /**
     * One callback per menu button; each click handler calls exactly one of them.
     */
    public interface MenuListener {
        void onSure();

        void onAdd();

        void onEdit();

        void onColor();

        void onCopy();

        void onLevel();

        void onDelete2();

        void onStyle();

        void onFlower();

        void onAlign();
    }

    /**
     * 状态变化：1 只保留新增，其他值显示全部按钮；并按状态重新计算按钮间距
     */
    public void updateMenuState(int status) {
        // Any status other than 1 shows every button. The same status value is passed to
        // computeMargins as the button count, so it also selects the spacing branch.
        $(R.id.btn_text_style).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_edit).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_copy).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_color).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_level).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_flower).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_align).setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        $(R.id.btn_text_delete).setVisibility(status == 1 ? View.GONE : View.VISIBLE);

        int[] margins = computeMargins(status);
        // margins[1] becomes the add button's left offset and margins[0] the left gap of each
        // button after it; the casts require each button's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_text_add).getLayoutParams();
        layoutParams.setMargins(margins[1], 0, 0, 0);
        $(R.id.btn_new_text_add).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_style).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_style).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_copy).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_copy).setLayoutParams(layoutParams);


        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_level).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_level).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_color).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_color).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_flower).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_flower).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_align).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_align).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_delete).getLayoutParams();
        layoutParams.setMargins(margins[0], 0, 0, 0);
        $(R.id.btn_text_delete).setLayoutParams(layoutParams);

    }
}
