/*
 * A menu fragment with three button sets: the two entry buttons (crop menu, doodle menu), an edit
 * row (reset, mirrors, rotate, proportion, background) and a doodle row (doodle, text, sticker),
 * the last two shown with a cancel button. The host context must implement OnMenuActionListener,
 * and onClick forwards each button to one callback. The two entry buttons also switch the mode,
 * and the mode decides which set is visible. The mode field outlives the view: values stored
 * before inflation are applied in onCreateView, which also spreads each row across the screen
 * width with left margins.
 */
package com.dalrivio.pro.picture;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.pro.R;
import com.dalrivio.publik.fragment.BaseFragment;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Mode values for updateMode; any value other than EDIT or DOODLE falls through to the default
     * layout.
     */
    public static final int DEFAULT = 0;
    public static final int EDIT = 1;
    public static final int DOODLE = 2;

    private OnMenuActionListener listener;
    private int mode = DEFAULT;
    /**
     * Minimum leading gap in pixels, filled from 40dp in onCreateView and zero before that.
     */
    private int margin = 0;
    private int screenWidth;
    /**
     * Floor in pixels for every gap, used when the buttons alone are wider than the screen.
     */
    private int minSpacing = 4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach if the host does not implement the
        // interface.
        listener = (OnMenuActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepro_fragment_edit_picture_menu, container, false);
        margin = CoreUtils.dip2px(getContext(), 40.0F);
        screenWidth = CoreUtils.getMetrics().widthPixels;

        bindClickListeners();
        // Applies whatever mode was stored before the view existed, through setMode or an early
        // updateMode call.
        updateMode(mode);
        // measure(0, 0) passes an UNSPECIFIED spec, so each row is sized from a button's own wrap
        // width, even if that button is hidden.
        spaceTopButtons();
        spaceBottomButtons();
        spaceCropButtons();

        return rootView;
    }

    private void bindClickListeners() {
        findView(R.id.rb_cancel).setOnClickListener(this);
        findView(R.id.rb_menu_crop).setOnClickListener(this);
        findView(R.id.rb_menu_doodle).setOnClickListener(this);

        findView(R.id.rb_reset).setOnClickListener(this);
        findView(R.id.rb_mirror_h).setOnClickListener(this);
        findView(R.id.rb_mirror_v).setOnClickListener(this);
        findView(R.id.rb_rotate).setOnClickListener(this);
        findView(R.id.rb_proportion).setOnClickListener(this);
        findView(R.id.rb_background).setOnClickListener(this);

        findView(R.id.rb_doodle).setOnClickListener(this);
        findView(R.id.rb_text).setOnClickListener(this);
        findView(R.id.rb_sticker).setOnClickListener(this);
    }

    /**
     * Shows only the two entry buttons and hides the edit and doodle rows.
     */
    private void applyDefaultState() {
        setViewVisible(R.id.rb_cancel, false);
        setViewVisible(R.id.rb_menu_crop, true);
        setViewVisible(R.id.rb_menu_doodle, true);

        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_proportion, false);
        setViewVisible(R.id.rb_background, false);

        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);
    }

    private void applyEditState() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);

        setViewVisible(R.id.rb_reset, true);
        setViewVisible(R.id.rb_mirror_h, true);
        setViewVisible(R.id.rb_mirror_v, true);
        setViewVisible(R.id.rb_rotate, true);
        setViewVisible(R.id.rb_background, true);

        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);
    }

    private void applyDoodleState() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);

        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_proportion, false);
        setViewVisible(R.id.rb_background, false);

        setViewVisible(R.id.rb_doodle, true);
        setViewVisible(R.id.rb_text, true);
        setViewVisible(R.id.rb_sticker, true);
    }

    /**
     * The mode is stored before the null check, so a call made before inflation is not lost;
     * onCreateView applies it later.
     */
    public void updateMode(int mode) {
        this.mode = mode;
        if (rootView == null) {
            return;
        }
        if (mode == EDIT) {
            applyEditState();
        } else if (mode == DOODLE) {
            applyDoodleState();
        } else {
            applyDefaultState();
        }
    }

    /**
     * Worked example: width 1080px, button 120px, density 3 gives spacing (1080-600)/6 = 80 and
     * margin 120. firstSpacing = min(max(80,120),160) = 120, and the row is 120+4*80+600 = 1040px,
     * leaving 40px at the end.
     */
    private void spaceTopButtons() {
        findView(R.id.rb_reset).measure(0, 0);
        int buttonWidth = findView(R.id.rb_reset).getMeasuredWidth();
        // 5 buttons, 6 spaces; prevent negative value when screen width is too small
        int spacing = (screenWidth - buttonWidth * 5) / 6;
        // Example: width 500, button 120 gives (500-600)/6 = -16, because integer division
        // truncates toward zero, and the floor raises it to 4.
        spacing = Math.max(minSpacing, spacing);
        // The leading gap is at least margin (40dp), but never more than twice the even share: the
        // trailing gap takes up the difference, so the row stays within the screen width.
        int firstSpacing = Math.min(Math.max(spacing, margin), 2 * spacing);

        // The cast requires the parent to be a LinearLayout. setMargins also zeroes the top, right
        // and bottom margins. Passing the params back through setLayoutParams makes the view lay
        // out again.
        LinearLayout.LayoutParams resetParams = (LinearLayout.LayoutParams) findView(R.id.rb_reset).getLayoutParams();
        resetParams.setMargins(firstSpacing, 0, 0, 0);
        findView(R.id.rb_reset).setLayoutParams(resetParams);

        LinearLayout.LayoutParams mirrorHParams = (LinearLayout.LayoutParams) findView(R.id.rb_mirror_h).getLayoutParams();
        mirrorHParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_mirror_h).setLayoutParams(mirrorHParams);

        LinearLayout.LayoutParams mirrorVParams = (LinearLayout.LayoutParams) findView(R.id.rb_mirror_v).getLayoutParams();
        mirrorVParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_mirror_v).setLayoutParams(mirrorVParams);

        LinearLayout.LayoutParams rotateParams = (LinearLayout.LayoutParams) findView(R.id.rb_rotate).getLayoutParams();
        rotateParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_rotate).setLayoutParams(rotateParams);

        LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) findView(R.id.rb_background).getLayoutParams();
        bgParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_background).setLayoutParams(bgParams);
    }

    /**
     * Unlike the top row, firstSpacing here has no cap of twice spacing, so the full margin is
     * used whenever it is larger. Example: width 1080, button 200 gives (1080-600)/4 = 120, and
     * with margin 120 the first gap is 120.
     */
    private void spaceBottomButtons() {
        findView(R.id.rb_doodle).measure(0, 0);
        int buttonWidth = findView(R.id.rb_doodle).getMeasuredWidth();
        // 3 buttons, 4 spaces; prevent negative value when screen width is too small
        int spacing = (screenWidth - buttonWidth * 3) / 4;
        spacing = Math.max(minSpacing, spacing);
        int firstSpacing = Math.max(spacing, margin);

        LinearLayout.LayoutParams doodleParams = (LinearLayout.LayoutParams) findView(R.id.rb_doodle).getLayoutParams();
        doodleParams.setMargins(firstSpacing, 0, 0, 0);
        findView(R.id.rb_doodle).setLayoutParams(doodleParams);

        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) findView(R.id.rb_text).getLayoutParams();
        textParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_text).setLayoutParams(textParams);

        LinearLayout.LayoutParams stickerParams = (LinearLayout.LayoutParams) findView(R.id.rb_sticker).getLayoutParams();
        stickerParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_sticker).setLayoutParams(stickerParams);
    }

    /**
     * Example: width 1080, button 200 gives (1080-400)/3 = 226, and firstSpacing = max(226, 120) =
     * 226, so the leading gap equals the others.
     */
    private void spaceCropButtons() {
        findView(R.id.rb_menu_crop).measure(0, 0);
        int buttonWidth = findView(R.id.rb_menu_crop).getMeasuredWidth();
        // 2 buttons, 3 spaces; prevent negative value when screen width is too small
        int spacing = (screenWidth - buttonWidth * 2) / 3;
        spacing = Math.max(minSpacing, spacing);
        int firstSpacing = Math.max(spacing, margin);

        LinearLayout.LayoutParams cropParams = (LinearLayout.LayoutParams) findView(R.id.rb_menu_crop).getLayoutParams();
        cropParams.setMargins(firstSpacing, 0, 0, 0);
        findView(R.id.rb_menu_crop).setLayoutParams(cropParams);

        LinearLayout.LayoutParams doodleParams = (LinearLayout.LayoutParams) findView(R.id.rb_menu_doodle).getLayoutParams();
        doodleParams.setMargins(spacing, 0, 0, 0);
        findView(R.id.rb_menu_doodle).setLayoutParams(doodleParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are dropped while no listener is set, which is the case before onAttach.
        if (listener == null || mode == id) {
            return;
        }
        // Cancel only notifies the listener and leaves mode unchanged; resetMode is what returns
        // the fragment to DEFAULT.
        if (id == R.id.rb_cancel) {
            listener.onCancel();
        } else if (id == R.id.rb_menu_crop) {
            // The mode switches before the callback, so a listener that calls getMode already sees
            // EDIT.
            updateMode(EDIT);
            listener.onCropMenu();
        } else if (id == R.id.rb_menu_doodle) {
            // Same order as the crop entry: the doodle row is visible and getMode returns DOODLE
            // before onDoodleMenu runs.
            updateMode(DOODLE);
            listener.onDoodleMenu();
        } else if (id == R.id.rb_reset) {
            listener.onReset();
        } else if (id == R.id.rb_mirror_h) {
            listener.onMirrorHorizontal();
        } else if (id == R.id.rb_mirror_v) {
            listener.onMirrorVertical();
        } else if (id == R.id.rb_rotate) {
            listener.onRotate();
        } else if (id == R.id.rb_proportion) {
            listener.onProportion();
        } else if (id == R.id.rb_background) {
            listener.onBackground();
        } else if (id == R.id.rb_doodle) {
            listener.onDoodle();
        } else if (id == R.id.rb_text) {
            listener.onText();
        } else if (id == R.id.rb_sticker) {
            listener.onSticker();
        }
    }

    /**
     * The callbacks are invoked from onClick, one per button, and each fires once per accepted
     * click.
     */
    public interface OnMenuActionListener {
        void onCancel();

        void onCropMenu();

        void onDoodleMenu();

        void onReset();

        void onMirrorHorizontal();

        void onMirrorVertical();

        void onRotate();

        void onProportion();

        void onBackground();

        void onDoodle();

        void onText();

        void onSticker();
    }

    /**
     * Only stores the value and leaves the view alone; the buttons change at the next updateMode
     * call or onCreateView.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns to DEFAULT and, once the view exists, shows the entry buttons again through
     * updateMode.
     */
    void resetMode() {
        mode = DEFAULT;
        updateMode(mode);
    }
}
