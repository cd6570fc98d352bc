/*
 * Shows a drop-down popup under an anchor view with two check boxes: one for the current item's
 * type and one for all tracks. show inflates the layout, labels the first box from the item's
 * integer type code, and checks the box that matches listener.getType(). A tap dismisses the popup
 * and then calls listener.onTypeChanged, with true for the type box and false for the all-track
 * box. getPipType turns an IPip into the type code that getTypeLabel and getTypeName use to choose
 * the label text.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;

public class LevelPopupHelper {
    private Context context;
    /**
     * Replaced on every show call. The click handlers read this field when tapped, so they dismiss
     * whichever window is current.
     */
    private PopupWindow popupWindow;
    private CheckBox selfCheckBox;
    private CheckBox allTrackCheckBox;
    private float scale = 1.0f;
    private boolean shown = false;

    /**
     * getType returning true means the type-only box starts checked. onTypeChanged receives true
     * for that box and false for all tracks.
     */
    public interface TypeSelectListener {
        boolean getType();
        void onTypeChanged(boolean self);
    }

    public LevelPopupHelper(Context context) {
        this.context = context;
    }

    /**
     * Checks run in order and the first match wins. Text and sticker share 3, and doodle and
     * graffiti share 12. Null or any other class gives -1.
     */
    public static int getPipType(IPip pip) {
        if (pip instanceof WordInfoExt || pip instanceof StickerInfo) {
            return 3;
        }
        if (pip instanceof WordTemplateInfo) {
            return 3001;
        }
        if (pip instanceof CollageInfo) {
            return 5;
        }
        if (pip instanceof ExtEffectInfo) {
            return 6;
        }
        if (pip instanceof FilterInfo) {
            return 7;
        }
        if (pip instanceof DoodleInfo || pip instanceof GraffitiInfo) {
            return 12;
        }
        if (pip instanceof MOInfo) {
            return 9;
        }
        if (pip instanceof ParticleInfo) {
            return 16;
        }
        return -1;
    }

    /**
     * Wraps the type's menu name in the vemultitrack_level_type_self format string. An unknown
     * code such as -1 gets an empty name.
     */
    private String getTypeName(int type) {
        if (type == 3) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.vemultitrack_level_type_text));
        } else if (type == 3001) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_subtitle_template));
        } else if (type == 5) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_pip));
        } else if (type == 6) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_effect));
        } else if (type == 7) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_filter));
        } else if (type == 12) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_doodle));
        } else if (type == 9) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_mosaic));
        } else if (type == 16) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(R.string.edit_menu_particle));
        }
        return context.getString(R.string.vemultitrack_level_type_self, "");
    }

    /**
     * The popup is dismissed before the listener hears the choice.
     */
    private void onSelfChecked(TypeSelectListener listener, View v) {
        popupWindow.dismiss();
        listener.onTypeChanged(true);
    }

    private void onAllTrackChecked(TypeSelectListener listener, View v) {
        popupWindow.dismiss();
        listener.onTypeChanged(false);
    }

    private void onDismissed() {
        onUpdate();
    }

    /**
     * Empty hook that runs at the end of show and on every dismissal. Being public and non-final,
     * it can be overridden.
     */
    public void onUpdate() { }

    /**
     * Type 12 is the only code with two labels. A GraffitiInfo uses edit_menu_doodle, and any
     * other item, including a DoodleInfo, uses vemultitrack_doodle.
     */
    public String getTypeLabel(int type, IPip iPip) {
        if (type == 12) {
            return context.getString(R.string.vemultitrack_level_type_self,
                    context.getString(iPip instanceof GraffitiInfo
                            ? R.string.edit_menu_doodle
                            : R.string.vemultitrack_doodle));
        }
        return getTypeName(type);
    }

    /**
     * Every call inflates a fresh content view and creates a new focusable PopupWindow, replacing
     * the references held in the fields.
     */
    public void show(View anchor, int type, IPip iPip, TypeSelectListener listener) {
        int layout = R.layout.vemultitrack_level_pop_layout;
        View contentView = LayoutInflater.from(context).inflate(layout, null);

        selfCheckBox = contentView.findViewById(R.id.cbTypeSelf);
        selfCheckBox.setOnClickListener(v -> onSelfChecked(listener, v));
        allTrackCheckBox = contentView.findViewById(R.id.cbTypeAllTrack);
        allTrackCheckBox.setOnClickListener(v -> onAllTrackChecked(listener, v));

        selfCheckBox.setText(getTypeLabel(type, iPip));
        // Exactly one box starts checked, matching the listener's current choice.
        if (listener.getType()) {
            selfCheckBox.setChecked(true);
            allTrackCheckBox.setChecked(false);
        } else {
            selfCheckBox.setChecked(false);
            allTrackCheckBox.setChecked(true);
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        popupWindow.showAsDropDown(anchor, 0, 0);
        // Every dismissal, whether from an outside tap or from either check-box handler, goes to
        // onUpdate.
        popupWindow.setOnDismissListener(this::onDismissed);
        shown = false;
        onUpdate();
    }
}
