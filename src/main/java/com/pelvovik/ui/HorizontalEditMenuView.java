/*
 * A horizontal menu item that inflates a layout holding a background container, an icon and a
 * label, and fills the label and icon from XML attributes. Setters later swap the text, icon, text
 * size and background. Enabled and selected state is pushed down to the icon and label so their
 * state drawables and colors follow the item.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;

public class HorizontalEditMenuView extends LinearLayout {
    public HorizontalEditMenuView(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the attributes and inflates the child layout. With the other
     * two, bgLayout, nameView and icon stay null, so the setters below rely on an instance built
     * this way, which is the path used by XML inflation.
     */
    public HorizontalEditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    public HorizontalEditMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String name;
    private int backgroundResId;
    private RelativeLayout bgLayout;
    private TextView nameView;
    private ImageView icon;
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta= context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_editMenuView);
        // A missing name attribute yields null. A missing background yields resource id 0, and
        // setBackgroundResource(0) clears the icon background rather than failing.
        name=ta.getString(R.styleable.vemultitrack_editMenuView_name);
        backgroundResId=ta.getResourceId(R.styleable.vemultitrack_editMenuView_background,0);
        ta.recycle();
        // Inflating with this view as root attaches the layout's views as children, which is why
        // the findViewById calls that follow can find them.
        LayoutInflater.from(context).inflate(R.layout.horizontal_edit_menu_view_layout,this);
        bgLayout =findViewById(R.id.rlBg);
        nameView =findViewById(R.id.name);
        icon =findViewById(R.id.icon);
        nameView.setText(name);
        icon.setBackgroundResource(backgroundResId);
    }

    public void setText(String text){
        nameView.setText(text);
    }
    /**
     * With true, the background switches to pad_menu_btn_bg and the icon and label are disabled.
     * With false, it switches to pad_menu_btn and both are enabled. The item's own enabled state
     * is left as it was.
     */
    public void setBackground(boolean isBtn){
        icon.setEnabled(!isBtn);
        nameView.setEnabled(!isBtn);
        if(isBtn)
            bgLayout.setBackgroundResource(R.drawable.pad_menu_btn_bg);
        else
            bgLayout.setBackgroundResource(R.drawable.pad_menu_btn);
    }

    public void  setDrawables(int resId)
    {
        icon.setBackgroundResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled on a ViewGroup does not reach its children, so the icon and label are
        // set explicitly.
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

    /**
     * The size is read as dp rather than sp, so the label does not follow the system font scale.
     */
    public void setTextSize(float size){
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }
}
