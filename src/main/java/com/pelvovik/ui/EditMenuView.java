/*
 * Builds a menu item by inflating a layout into a vertical, horizontally centred linear layout,
 * then fills in its label and icon background from styled attributes when those are given. Setters
 * change the label and icon later. Enabled and selected state set on the item is copied onto both
 * child views, so they change along with it.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * Menu item with an icon above a label, named and drawn from the layout's name and background
 * attributes.
 */
public class EditMenuView extends LinearLayout {
    private TextView nameView;
    private ImageView icon;

    public EditMenuView(Context context) {
        this(context, null);
    }

    public EditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The layout is attached directly into this view, so the two lookups below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.edit_menu_view_layout, this);
        nameView = findViewById(R.id.name);
        icon = findViewById(R.id.icon);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_editMenuView);
            nameView.setText(ta.getString(R.styleable.vemultitrack_editMenuView_name));
            // A missing background attribute reads as 0, and then the icon keeps whatever
            // background the layout gave it.
            int resId = ta.getResourceId(R.styleable.vemultitrack_editMenuView_background, 0);
            ta.recycle();
            if (resId != 0) {
                icon.setBackgroundResource(resId);
            }
        }
    }

    public void setText(String text) {
        nameView.setText(text);
    }

    public void setDrawables(int resId) {
        icon.setBackgroundResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        nameView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setSelected(selected);
        nameView.setSelected(selected);
    }
}
