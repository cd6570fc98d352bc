/*
 * Presents the picture-editing menu as three rows of buttons whose clicks are forwarded to an
 * EditMenuListener. onCreateView inflates the layout, reads a 40 dp floor for some first margins
 * and the screen width, and wires every button to onClick. It then sets which buttons are visible
 * and spaces each row evenly across the screen. showEditButtons shows the six transform buttons
 * and hides the rest, whatever item is passed to selectItem. Clicks do nothing until a listener is
 * set.
 */
package com.pelvovik.demo.picture;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.alvaza.base.lib.utils.CoreUtils;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {
    private EditMenuListener menuListener;
    /**
     * onClick compares this value with the clicked view's id and ignores a click whose id equals
     * it; it starts at 0.
     */
    private int selectedId = 0;
    private int topMargin = 0;
    /**
     * Lower bound, in pixels, for any computed gap, used when the buttons are wider than the
     * screen allows.
     */
    private int minSpacing = 4;
    private int screenWidth;

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Sets selectedId back to 0 and then reapplies the button visibility.
     */
    public void resetSelection() {
        selectedId = 0;
        selectItem(0);
    }

    public void selectItem(int item) {
        showEditButtons();
    }

    /**
     * Leaves only the top row of reset, mirror, rotate, scale and background visible; the cancel
     * button, the crop and doodle menu row, and the doodle, text and sticker row are hidden.
     */
    private void showEditButtons() {
        setViewVisibility(R.id.rb_cancel, false);
        setViewVisibility(R.id.rb_menu_crop, false);
        setViewVisibility(R.id.rb_menu_doodle, false);

        setViewVisibility(R.id.rb_reset, true);
        setViewVisibility(R.id.rb_mirror_h, true);
        setViewVisibility(R.id.rb_mirror_v, true);
        setViewVisibility(R.id.rb_rotate, true);
        setViewVisibility(R.id.rb_scale, true);
        setViewVisibility(R.id.rb_background, true);

        setViewVisibility(R.id.rb_doodle, false);
        setViewVisibility(R.id.rb_text, false);
        setViewVisibility(R.id.rb_sticker, false);
    }

    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * measure(0, 0) measures with unspecified size, giving the button's natural width before
     * layout; reset's width is used for all six buttons.
     */
    private void layoutTopRow() {
        $(R.id.rb_reset).measure(0, 0);
        int itemWidth = $(R.id.rb_reset).getMeasuredWidth();
        // Six buttons leave seven gaps: on a 1080 px screen with 120 px buttons, (1080 - 720) / 7
        // = 51 px. Wider buttons make this negative, and it is then raised to minSpacing.
        int spacing = (screenWidth - 6 * itemWidth) / 7;
        if (spacing < minSpacing) {
            spacing = minSpacing;
        }

        Math.max(spacing, topMargin);

        LinearLayout.LayoutParams rsLayoutParams = (LinearLayout.LayoutParams) this.$(R.id.rb_reset).getLayoutParams();
        rsLayoutParams.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_reset).setLayoutParams(rsLayoutParams);

        rsLayoutParams = (LinearLayout.LayoutParams) this.$(R.id.rb_mirror_h).getLayoutParams();
        rsLayoutParams.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_mirror_h).setLayoutParams(rsLayoutParams);

        rsLayoutParams = (LinearLayout.LayoutParams) this.$(R.id.rb_mirror_v).getLayoutParams();
        rsLayoutParams.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_mirror_v).setLayoutParams(rsLayoutParams);

        rsLayoutParams = (LinearLayout.LayoutParams) this.$(R.id.rb_rotate).getLayoutParams();
        rsLayoutParams.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_rotate).setLayoutParams(rsLayoutParams);

        rsLayoutParams = (LinearLayout.LayoutParams) this.$(R.id.rb_scale).getLayoutParams();
        rsLayoutParams.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_scale).setLayoutParams(rsLayoutParams);

        rsLayoutParams = (LinearLayout.LayoutParams) this.$(R.id.rb_background).getLayoutParams();
        rsLayoutParams.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_background).setLayoutParams(rsLayoutParams);
    }

    private void layoutDoodleRow() {
        $(R.id.rb_doodle).measure(0, 0);
        int itemWidth = $(R.id.rb_doodle).getMeasuredWidth();
        // Three buttons, four gaps: 1080 px with 150 px buttons gives (1080 - 450) / 4 = 157 px.
        // With topMargin at 120 px, the first margin stays 157; if the gap were 80 px, the first
        // margin would rise to 120.
        int spacing = (screenWidth - 3 * itemWidth) / 4;
        if (spacing < minSpacing) {
            spacing = minSpacing;
        }

        // only the first item keeps at least topMargin
        int firstSpacing = spacing;
        if (firstSpacing < topMargin) {
            firstSpacing = topMargin;
        }


        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.$(R.id.rb_doodle).getLayoutParams();
        lp.setMargins(firstSpacing, 0, 0, 0);
        $(R.id.rb_doodle).setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) this.$(R.id.rb_text).getLayoutParams();
        lp.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_text).setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) this.$(R.id.rb_sticker).getLayoutParams();
        lp.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_sticker).setLayoutParams(lp);

    }

    private void layoutMenuRow() {
        $(R.id.rb_menu_crop).measure(0, 0);
        int itemWidth = $(R.id.rb_menu_crop).getMeasuredWidth();
        // Two buttons, three gaps: 1080 px with 200 px buttons gives (1080 - 400) / 3 = 226 px. As
        // in the doodle row, the first margin is raised to topMargin when the gap is smaller.
        int spacing = (screenWidth - 2 * itemWidth) / 3;
        if (spacing < minSpacing) {
            spacing = minSpacing;
        }

        // only the first item keeps at least topMargin
        int firstSpacing = spacing;
        if (firstSpacing < topMargin) {
            firstSpacing = topMargin;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.$(R.id.rb_menu_crop).getLayoutParams();
        lp.setMargins(firstSpacing, 0, 0, 0);
        $(R.id.rb_menu_crop).setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) this.$(R.id.rb_menu_doodle).getLayoutParams();
        lp.setMargins(spacing, 0, 0, 0);
        $(R.id.rb_menu_doodle).setLayoutParams(lp);
    }

    private void initView() {
        // All twelve buttons route to this fragment's onClick, which tells them apart by view id.
        $(R.id.rb_cancel).setOnClickListener(this);
        $(R.id.rb_menu_crop).setOnClickListener(this);
        $(R.id.rb_menu_doodle).setOnClickListener(this);
        $(R.id.rb_reset).setOnClickListener(this);
        $(R.id.rb_mirror_h).setOnClickListener(this);
        $(R.id.rb_mirror_v).setOnClickListener(this);
        $(R.id.rb_rotate).setOnClickListener(this);
        $(R.id.rb_scale).setOnClickListener(this);
        $(R.id.rb_background).setOnClickListener(this);
        $(R.id.rb_doodle).setOnClickListener(this);
        $(R.id.rb_text).setOnClickListener(this);
        $(R.id.rb_sticker).setOnClickListener(this);
    }

    /**
     * Until this is called, onClick does nothing for any button.
     */
    public void setMenuListener(@NonNull EditMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click is dispatched only when a listener is set and the view id differs from
        // selectedId.
        if (null != menuListener && selectedId != id) {
            if (id == R.id.rb_cancel) {
                menuListener.onCancel();
            } else if (id == R.id.rb_menu_crop) {
                // selectItem refreshes visibility but does not change selectedId, so clicking crop
                // or doodle again still calls the listener.
                selectItem(1);
                menuListener.onCrop();
            } else if (id == R.id.rb_menu_doodle) {
                selectItem(2);
                menuListener.onDoodleMenu();
            } else if (id == R.id.rb_reset) {
                menuListener.onReset();
            } else if (id == R.id.rb_mirror_h) {
                menuListener.onMirrorH();
            } else if (id == R.id.rb_mirror_v) {
                menuListener.onMirrorV();
            } else if (id == R.id.rb_rotate) {
                menuListener.onRotate();
            } else if (id == R.id.rb_scale) {
                menuListener.onScale();
            } else if (id == R.id.rb_background) {
                menuListener.onBackground();
            } else if (id == R.id.rb_doodle) {
                menuListener.onDoodle();
            } else if (id == R.id.rb_text) {
                menuListener.onText();
            } else if (id == R.id.rb_sticker) {
                menuListener.onSticker();
            }
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_menu, container, false);
        // topMargin is the floor for the first gap in the doodle and menu rows.
        topMargin = CoreUtils.dip2px(getContext(), 40.0F);
        DisplayMetrics dm = CoreUtils.getMetrics(getContext());
        screenWidth = dm.widthPixels;
        initView();
        selectItem(selectedId);
        // The row layouts must run after screenWidth is set above; with a width of 0 every gap
        // would go negative and fall back to minSpacing.
        layoutTopRow();
        layoutDoodleRow();
        layoutMenuRow();
        return rootView;
    }

    /**
     * One callback per button; onCrop and onDoodleMenu are each called right after selectItem.
     */
    public interface EditMenuListener {
        void onCrop();

        void onDoodle();

        void onDoodleMenu();

        void onText();

        void onSticker();

        void onReset();

        void onMirrorH();

        void onMirrorV();

        void onRotate();

        void onScale();

        void onBackground();

        void onCancel();
    }
}
