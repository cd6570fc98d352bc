/*
 * Builds an edit menu bar whose buttons switch between a top level of three entries and three
 * sub-menus, and passes each tap to a MenuListener. onCreateView makes this fragment the click
 * handler of every button and lays out the top level. A tap on a top-level entry records its id in
 * selectedId, calls layoutMenu with that sub-menu's index and then notifies the listener.
 * layoutMenu shows one group of buttons, hides the rest and spaces the visible ones by giving each
 * the same left padding. resetMenu clears selectedId and returns to the top level, and taps do
 * nothing until a listener is set.
 */
package com.dalrivio.lite.demo.editpicture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives every button action; while it is null, onClick drops all taps.
     */
    private MenuListener menuListener;
    /**
     * Width of one menu button, measured on the first layoutMenu call and reused after that; a
     * later measurement would also count the left padding that layoutMenu has set.
     */
    private int itemWidth = 0;
    /**
     * Id of the top-level entry whose sub-menu is open, or -1 on the top level; onClick ignores a
     * tap on this id.
     */
    private int selectedId = -1;

    /**
     * Takes no arguments, so the fragment is created without a Bundle and the listener is attached
     * afterwards through setMenuListener.
     */
    public static EditMenuFragment newInstance() {
        EditMenuFragment menuFragment = new EditMenuFragment();
        return menuFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the buttons are bound and laid out, so the view tree exists when they
        // are looked up.
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_edit_menu, container, false);
        bindClicks();
        // Starts on the top level, index 0.
        layoutMenu(0);
        return rootView;
    }

    /**
     * Sends every button to onClick, including cancel and the three top-level entries, and onClick
     * tells them apart by view id.
     */
    private void bindClicks() {
        findView(R.id.rb_cancel).setOnClickListener(this);
        findView(R.id.rb_menu_crop).setOnClickListener(this);
        findView(R.id.rb_menu_doodle).setOnClickListener(this);
        findView(R.id.rb_menu_adjust).setOnClickListener(this);
        findView(R.id.rb_crop).setOnClickListener(this);
        findView(R.id.rb_reset).setOnClickListener(this);
        findView(R.id.rb_mirror_h).setOnClickListener(this);
        findView(R.id.rb_mirror_v).setOnClickListener(this);
        findView(R.id.rb_rotate).setOnClickListener(this);
        findView(R.id.rb_scale).setOnClickListener(this);
        findView(R.id.rb_background).setOnClickListener(this);

        findView(R.id.rb_doodle).setOnClickListener(this);
        findView(R.id.rb_text).setOnClickListener(this);
        findView(R.id.rb_sticker).setOnClickListener(this);

        findView(R.id.rb_toning).setOnClickListener(this);
        findView(R.id.rb_shadow).setOnClickListener(this);

        findView(R.id.rb_tilt).setOnClickListener(this);
        findView(R.id.rb_filter).setOnClickListener(this);
        findView(R.id.rb_color_gamut).setOnClickListener(this);
    }

    /**
     * Each of these state methods shows one group, hides every other button and returns how many
     * buttons are visible besides cancel, which layoutMenu uses to share out the free width; here
     * the three top-level entries show and cancel hides, giving 3.
     */
    private int setMainMenuState() {
        setViewVisible(R.id.rb_cancel, false);
        setViewVisible(R.id.rb_menu_crop, true);
        setViewVisible(R.id.rb_menu_doodle, true);
        setViewVisible(R.id.rb_menu_adjust, true);

        setViewVisible(R.id.rb_crop, false);
        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_scale, false);
        setViewVisible(R.id.rb_background, false);

        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);

        setViewVisible(R.id.rb_toning, false);
        setViewVisible(R.id.rb_shadow, false);

        setViewVisible(R.id.rb_tilt, false);
        setViewVisible(R.id.rb_filter, false);
        setViewVisible(R.id.rb_color_gamut, false);
        return 3;
    }

    /**
     * Crop sub-menu: cancel plus seven tools (crop, reset, both mirrors, rotate, scale,
     * background), so the count is 7.
     */
    private int setCropMenuState() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);
        setViewVisible(R.id.rb_menu_adjust, false);

        setViewVisible(R.id.rb_crop, true);
        setViewVisible(R.id.rb_reset, true);
        setViewVisible(R.id.rb_mirror_h, true);
        setViewVisible(R.id.rb_mirror_v, true);
        setViewVisible(R.id.rb_rotate, true);
        setViewVisible(R.id.rb_scale, true);
        setViewVisible(R.id.rb_background, true);

        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);

        setViewVisible(R.id.rb_toning, false);
        setViewVisible(R.id.rb_shadow, false);

        setViewVisible(R.id.rb_tilt, false);
        setViewVisible(R.id.rb_filter, false);
        setViewVisible(R.id.rb_color_gamut, false);
        return 7;
    }

    /**
     * Doodle sub-menu: cancel plus doodle, text and sticker, giving 3.
     */
    private int setDoodleMenuState() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);
        setViewVisible(R.id.rb_menu_adjust, false);

        setViewVisible(R.id.rb_crop, false);
        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_scale, false);
        setViewVisible(R.id.rb_background, false);

        setViewVisible(R.id.rb_doodle, true);
        setViewVisible(R.id.rb_text, true);
        setViewVisible(R.id.rb_sticker, true);

        setViewVisible(R.id.rb_toning, false);
        setViewVisible(R.id.rb_shadow, false);

        setViewVisible(R.id.rb_tilt, false);
        setViewVisible(R.id.rb_filter, false);
        setViewVisible(R.id.rb_color_gamut, false);
        return 3;
    }

    /**
     * Adjust sub-menu: cancel plus toning, shadow, tilt, filter and color gamut, giving 5.
     */
    private int setAdjustMenuState() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);
        setViewVisible(R.id.rb_menu_adjust, false);

        setViewVisible(R.id.rb_crop, false);
        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_scale, false);
        setViewVisible(R.id.rb_background, false);

        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);

        setViewVisible(R.id.rb_toning, true);
        setViewVisible(R.id.rb_shadow, true);

        setViewVisible(R.id.rb_tilt, true);
        setViewVisible(R.id.rb_filter, true);
        setViewVisible(R.id.rb_color_gamut, true);
        return 5;
    }

    /**
     * Index 0 is the top level, 1 crop, 2 doodle and 3 adjust; any other index leaves visibility
     * as it was and counts zero items, so the whole free width becomes padding.
     */
    public void layoutMenu(int menuIndex) {
        int selectLen = 0;
        switch (menuIndex) {
            case 1:
                selectLen = setCropMenuState();
                break;
            case 2:
                selectLen = setDoodleMenuState();
                break;
            case 3:
                selectLen = setAdjustMenuState();
                break;
            case 0:
                selectLen = setMainMenuState();
                break;
            default:
                selectLen = 0;
                break;
        }
        // measure(0, 0) passes an UNSPECIFIED spec, so the button reports its natural width; only
        // the first call's result is kept.
        findView(R.id.rb_menu_crop).measure(0, 0);
        if (itemWidth == 0) {
            itemWidth = findView(R.id.rb_menu_crop).getMeasuredWidth();
        }
        // The free width is the screen width minus the buttons and minus dpToPixel(15) for each of
        // the selectLen + 1 gaps; for example, a 1080 px screen, itemWidth 120, selectLen 3 and
        // dpToPixel(15) returning 45 give 1080 - 360 - 180 = 540, which divided by 4 is 135 px of
        // padding per button.
        int space = CoreUtils.getMetrics().widthPixels - itemWidth * selectLen;
        space -= CoreUtils.dpToPixel(15) * (selectLen + 1);
        // Only sub-menus, where cancel is visible, lose this extra dip2px(context, 45).
        if (menuIndex != 0) {
            space -= CoreUtils.dip2px(context, 45);
        }
        // The clamp turns a crowded menu's negative space into zero padding; the divisor selectLen
        // + 1 is at least 1, so the division also works for a count of 0.
        space = Math.max(0, space);
        space /= (selectLen + 1);
        // Every button except cancel gets the same left padding, hidden ones included, while
        // cancel keeps its own.
        findView(R.id.rb_menu_crop).setPadding(space, 0, 0, 0);
        findView(R.id.rb_menu_doodle).setPadding(space, 0, 0, 0);
        findView(R.id.rb_menu_adjust).setPadding(space, 0, 0, 0);
        findView(R.id.rb_crop).setPadding(space, 0, 0, 0);
        findView(R.id.rb_reset).setPadding(space, 0, 0, 0);
        findView(R.id.rb_mirror_h).setPadding(space, 0, 0, 0);
        findView(R.id.rb_mirror_v).setPadding(space, 0, 0, 0);
        findView(R.id.rb_rotate).setPadding(space, 0, 0, 0);
        findView(R.id.rb_scale).setPadding(space, 0, 0, 0);
        findView(R.id.rb_background).setPadding(space, 0, 0, 0);

        findView(R.id.rb_doodle).setPadding(space, 0, 0, 0);
        findView(R.id.rb_text).setPadding(space, 0, 0, 0);
        findView(R.id.rb_sticker).setPadding(space, 0, 0, 0);

        findView(R.id.rb_toning).setPadding(space, 0, 0, 0);
        findView(R.id.rb_filter).setPadding(space, 0, 0, 0);
        findView(R.id.rb_shadow).setPadding(space, 0, 0, 0);
        findView(R.id.rb_tilt).setPadding(space, 0, 0, 0);
        findView(R.id.rb_color_gamut).setPadding(space, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tool buttons never set selectedId, so repeated taps on them each reach the listener;
        // only a second tap on the recorded top-level entry is dropped.
        if (menuListener == null || selectedId == id) {
            return;
        }
        // Cancel only notifies the listener; it neither clears selectedId nor changes the layout,
        // and going back to the top level takes resetMenu.
        if (id == R.id.rb_cancel) {
            menuListener.cancel();
        } else if (id == R.id.rb_menu_crop) {
            selectedId = id;
            // The layout switches before the listener is told, so the callback runs with the
            // sub-menu already showing.
            layoutMenu(1);
            menuListener.showCropMenu();
        } else if (id == R.id.rb_menu_doodle) {
            selectedId = id;
            layoutMenu(2);
            menuListener.showDoodleMenu();
        } else if (id == R.id.rb_menu_adjust) {
            selectedId = id;
            layoutMenu(3);
            menuListener.showAdjustMenu();
        } else if (id == R.id.rb_crop) {
            menuListener.crop();
        }

        // The groups use separate if-chains, but a view id matches at most one branch across all
        // of them, so a tap fires at most one callback.
        if (id == R.id.rb_reset) {
            menuListener.reset();
        } else if (id == R.id.rb_mirror_h) {
            menuListener.mirrorHorizontal();
        } else if (id == R.id.rb_mirror_v) {
            menuListener.mirrorVertical();
        } else if (id == R.id.rb_rotate) {
            menuListener.rotate();
        } else if (id == R.id.rb_scale) {
            menuListener.scale();
        } else if (id == R.id.rb_background) {
            menuListener.background();
        }

        if (id == R.id.rb_doodle) {
            menuListener.doodle();
        } else if (id == R.id.rb_text) {
            menuListener.text();
        } else if (id == R.id.rb_sticker) {
            menuListener.sticker();
        }

        if (id == R.id.rb_toning) {
            menuListener.toning();
        } else if (id == R.id.rb_shadow) {
            menuListener.shadow();
        }

        if (id == R.id.rb_tilt) {
            menuListener.tilt();
        } else if (id == R.id.rb_filter) {
            menuListener.filter();
        } else if (id == R.id.rb_color_gamut) {
            menuListener.colorGamut();
        }
    }

    /**
     * Returns -1 on the top level, otherwise the id of the top-level entry whose sub-menu was
     * opened.
     */
    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Clearing selectedId lets the same top-level entry be opened again after returning.
     */
    public void resetMenu() {
        selectedId = -1;
        layoutMenu(0);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * One callback per button; onClick calls one of them for each tap it accepts.
     */
    public interface MenuListener {
        void cancel();

        void showCropMenu();

        void showDoodleMenu();

        void showAdjustMenu();

        void crop();

        void reset();

        void mirrorHorizontal();

        void mirrorVertical();

        void rotate();

        void scale();

        void background();

        void doodle();

        void text();

        void sticker();

        void toning();

        void shadow();

        void tilt();

        void filter();

        void colorGamut();
    }
}
