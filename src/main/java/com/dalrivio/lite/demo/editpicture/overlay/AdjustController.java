/*
 * Binds a picture-adjustment panel's widgets to a PictureEditor and tracks whether the user has
 * altered anything. The seven filter seek bars, the shadow and highlight colour picker and slider,
 * and the three tilt-mode buttons each write straight into the editor. When a listener is set,
 * each of them also sets changed and calls onChanged. A copy of the editor, taken at construction
 * or in setEditor, serves as the baseline: exitMenu either closes while keeping the edits, or on
 * cancel rolls the editor back to that copy, asking first through a dialog if changed is set.
 * After any toggle call, at most one of the five sub-menus is visible.
 */
package com.dalrivio.lite.demo.editpicture.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.editpicture.PictureEditor;
import com.dalrivio.lite.demo.editpicture.view.CurveView;
import com.dalrivio.publik.ui.ColorPicker;
import com.dalrivio.publik.ui.ExtColorPicker;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogToastHelper;

/**
 * Registers itself as the shared listener for the seven filter bars and tells them apart by view
 * id; the shadow slider has its own anonymous listener.
 */
public class AdjustController implements SeekBar.OnSeekBarChangeListener {
    private PictureEditor editor;
    private Context context;
    /**
     * Set true by edit handlers only while callback is non-null, and cleared by exitMenu(true) and
     * restoreEditor; it decides whether cancelling asks for confirmation first.
     */
    private boolean changed = false;
    private View root;
    private ExtFilterSeekBar brightBar;
    private ExtFilterSeekBar lightEnhancementBar;
    private ExtFilterSeekBar contrastBar;
    private ExtFilterSeekBar saturationBar;
    private ExtFilterSeekBar haloBar;
    private ExtFilterSeekBar granulesBar;
    private ExtFilterSeekBar sharpBar;
    /**
     * One label is shared by all seven filter bars; onProgressChanged rewrites it for whichever
     * bar moved.
     */
    private TextView valueText;
    private AdjustListener callback;
    private CurveView colorGamutCurve;
    // Snapshot of the editor state, restored when changes are cancelled
    private PictureEditor initialEditor;

    private ExtSeekBar2 shadowSeekBar;

    private ExtTextView shutdownButton;
    private ExtTextView largeApertureButton;
    private ExtTextView linearButton;


    /**
     * The editor must be non-null because it is copied before any widget is touched, and root must
     * contain every id looked up, since results of findView are used without null checks.
     */
    public AdjustController(Context context, View root, PictureEditor editor) {
        this.root = root;
        this.context = context;
        this.editor = editor;
        initialEditor = editor.copy();
        // Returning false means the listener consumes nothing, so touches on the panel get the
        // same handling as if no listener were attached.
        findView(R.id.rl_menu_adjust).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        colorGamutCurve = findView(R.id.cv_color_gamut);
        initSeekBars();
        initShadowControls();
        initModeButtons();
    }

    private void initSeekBars() {
        valueText = findView(R.id.tv_value);
        lightEnhancementBar = findView(R.id.sbar_light_enhancement);
        brightBar = findView(R.id.sbar_bright);
        contrastBar = findView(R.id.sbar_contrast);
        saturationBar = findView(R.id.sbar_saturation);
        haloBar = findView(R.id.sbar_halo);
        granulesBar = findView(R.id.sbar_granules);
        sharpBar = findView(R.id.sbar_sharp);

        // Progress is set before the listener is attached, so this reset fires no callback;
        // callback is also still null during construction, so nothing here can set changed.
        lightEnhancementBar.setProgress(0);
        lightEnhancementBar.setDefaultValue(0);
        lightEnhancementBar.setOnSeekBarChangeListener(this);
        // Brightness, contrast and saturation get 50 rather than 0 because onProgressChanged maps
        // them with progress*2/max, so the midpoint yields a value of 1.0.
        brightBar.setDefaultValue(50);
        brightBar.setOnSeekBarChangeListener(this);
        contrastBar.setDefaultValue(50);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setDefaultValue(50);
        saturationBar.setOnSeekBarChangeListener(this);
        haloBar.setProgress(0);
        haloBar.setDefaultValue(0);
        haloBar.setOnSeekBarChangeListener(this);
        granulesBar.setProgress(0);
        granulesBar.setDefaultValue(0);
        granulesBar.setOnSeekBarChangeListener(this);
        sharpBar.setProgress(0);
        sharpBar.setDefaultValue(0);
        sharpBar.setOnSeekBarChangeListener(this);
    }

    private final void initShadowControls() {
        final ExtColorPicker picker = findView(R.id.shadown_color);
        // The palette is fixed here; a picked entry goes to whichever of shadow or highlight is
        // checked at the moment of picking.
        picker.setColorArr(new int[]{
                Color.parseColor("#484848"),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#e8ce6b"),
                Color.parseColor("#f9b73c"),
                Color.parseColor("#e3573b"),
                Color.parseColor("#be213b"),
                Color.parseColor("#e8ce6b"),
                Color.parseColor("#f9b73c")});
        picker.setColorListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int rgb) {
                // The target is read from the radio button on every pick rather than stored, so
                // the click handlers below only need to update the buttons.
                if (((RadioButton) findView(R.id.btn_shadow)).isChecked()) {
                    editor.setShadowColor(color);
                } else {
                    editor.setHighlightColor(color);
                }
                if (callback != null) {
                    changed = true;
                    callback.onChanged();
                }
            }
        });
        ((RadioButton) findView(R.id.btn_shadow)).setChecked(true);
        // Both radio buttons are set by hand to keep them exclusive; setCheckId(-1) clears the
        // picker's selection when the target switches, and the colour already stored in the editor
        // is left unchanged.
        findView(R.id.btn_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findView(R.id.btn_shadow)).setChecked(true);
                ((RadioButton) findView(R.id.btn_highlight)).setChecked(false);
                picker.setCheckId(-1);
            }
        });
        findView(R.id.btn_highlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findView(R.id.btn_shadow)).setChecked(false);
                ((RadioButton) findView(R.id.btn_highlight)).setChecked(true);
                picker.setCheckId(-1);
            }
        });
        shadowSeekBar = findView(R.id.sb_shadow);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // With a max of 100, progress 30 gives 0.3; the value always lies between 0
                    // and 1. Only user drags reach the editor, so programmatic setProgress calls
                    // neither edit nor set changed.
                    float value = progress * 1.0f / shadowSeekBar.getMax();
                    if (((RadioButton) findView(R.id.btn_shadow)).isChecked()) {
                        editor.setShadowValue(value);
                    } else {
                        editor.setHighlightValue(value);
                    }
                    if (callback != null) {
                        changed = true;
                        callback.onChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initModeButtons() {
        shutdownButton = findView(R.id.btn_shutdown);
        largeApertureButton = findView(R.id.btn_largeaperture);
        linearButton = findView(R.id.btn_linear);
        // This sets only the visual selection; the editor's tilt mode is not written until one of
        // the buttons is clicked.
        shutdownButton.setSelected(true);
        shutdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three handlers selects its own button, clears the other two, and
                // passes its fixed index (0, 1 or 2) to setTiltMode.
                shutdownButton.setSelected(true);
                largeApertureButton.setSelected(false);
                linearButton.setSelected(false);

                editor.setTiltMode(0);

                if (callback != null) {
                    changed = true;
                    callback.onChanged();
                }
            }
        });
        largeApertureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutdownButton.setSelected(false);
                largeApertureButton.setSelected(true);
                linearButton.setSelected(false);

                editor.setTiltMode(1);

                if (callback != null) {
                    changed = true;
                    callback.onChanged();
                }
            }
        });
        linearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutdownButton.setSelected(false);
                largeApertureButton.setSelected(false);
                linearButton.setSelected(true);

                editor.setTiltMode(2);

                if (callback != null) {
                    changed = true;
                    callback.onChanged();
                }
            }
        });
    }

    /**
     * Takes a fresh baseline so a later cancel rolls back to this editor's state; changed and the
     * widget positions are left as they were.
     */
    public void setEditor(PictureEditor editor) {
        this.editor = editor;
        initialEditor = editor.copy();
        colorGamutCurve.setType(0);
    }

    /**
     * Each toggle hides the other four menus and flips only its own between VISIBLE and GONE.
     */
    public void toggleToningMenu() {
        if (findView(R.id.menu_toning).getVisibility() == View.GONE) {
            findView(R.id.menu_toning).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_toning).setVisibility(View.GONE);
        }
        findView(R.id.menu_filter).setVisibility(View.GONE);
        findView(R.id.menu_shadow).setVisibility(View.GONE);
        findView(R.id.menu_tilt).setVisibility(View.GONE);
        findView(R.id.menu_color_gamut).setVisibility(View.GONE);
    }

    public void toggleFilterMenu() {
        findView(R.id.menu_toning).setVisibility(View.GONE);
        // This test checks for VISIBLE where the other toggles check for GONE, so an INVISIBLE
        // filter menu becomes VISIBLE here, while any other INVISIBLE menu is made VISIBLE by its
        // own toggle.
        if (findView(R.id.menu_filter).getVisibility() == View.VISIBLE)
            findView(R.id.menu_filter).setVisibility(View.GONE);
        else findView(R.id.menu_filter).setVisibility(View.VISIBLE);
        findView(R.id.menu_shadow).setVisibility(View.GONE);
        findView(R.id.menu_tilt).setVisibility(View.GONE);
        findView(R.id.menu_color_gamut).setVisibility(View.GONE);
    }

    public void toggleShadowMenu() {
        findView(R.id.menu_toning).setVisibility(View.GONE);
        findView(R.id.menu_filter).setVisibility(View.GONE);
        if (findView(R.id.menu_shadow).getVisibility() == View.GONE) {
            findView(R.id.menu_shadow).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_shadow).setVisibility(View.GONE);
        }
        findView(R.id.menu_tilt).setVisibility(View.GONE);
        findView(R.id.menu_color_gamut).setVisibility(View.GONE);
    }

    public void toggleTiltMenu() {
        findView(R.id.menu_toning).setVisibility(View.GONE);
        findView(R.id.menu_filter).setVisibility(View.GONE);
        findView(R.id.menu_shadow).setVisibility(View.GONE);
        if (findView(R.id.menu_tilt).getVisibility() == View.GONE) {
            findView(R.id.menu_tilt).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_tilt).setVisibility(View.GONE);
        }
        findView(R.id.menu_color_gamut).setVisibility(View.GONE);
    }

    public void toggleColorGamutMenu() {
        findView(R.id.menu_toning).setVisibility(View.GONE);
        findView(R.id.menu_filter).setVisibility(View.GONE);
        findView(R.id.menu_shadow).setVisibility(View.GONE);
        findView(R.id.menu_tilt).setVisibility(View.GONE);
        if (findView(R.id.menu_color_gamut).getVisibility() == View.GONE) {
            findView(R.id.menu_color_gamut).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_color_gamut).setVisibility(View.GONE);
        }
    }

    /**
     * Affects visibility only; changed and the editor are untouched.
     */
    public void hideAllMenus() {
        findView(R.id.menu_toning).setVisibility(View.GONE);
        findView(R.id.menu_filter).setVisibility(View.GONE);
        findView(R.id.menu_shadow).setVisibility(View.GONE);
        findView(R.id.menu_tilt).setVisibility(View.GONE);
        findView(R.id.menu_color_gamut).setVisibility(View.GONE);
    }

    /**
     * With ok, edits stay in the editor, but nothing happens unless a callback is set; only the
     * toning and filter menus are hidden before onClose. Without ok, a changed panel asks for
     * confirmation, and an unchanged one is restored at once, which still re-applies the baseline
     * and calls onClose.
     */
    public void exitMenu(boolean ok) {
        if (ok) {
            if (callback != null) {
                changed = false;
                findView(R.id.menu_toning).setVisibility(View.GONE);
                findView(R.id.menu_filter).setVisibility(View.GONE);
                callback.onClose();
            }
        } else {
            if (changed) {
                showCancelDialog();
            } else {
                restoreEditor();
            }
        }
    }

    /**
     * Passes the baseline to editor.restore and then refreshes. The baseline itself is not
     * retaken, so repeated cancels always return to the same snapshot, and the seek bars and
     * buttons keep their current positions.
     */
    private void restoreEditor() {
        changed = false;
        findView(R.id.menu_toning).setVisibility(View.GONE);
        findView(R.id.menu_filter).setVisibility(View.GONE);
        editor.restore(initialEditor);
        editor.refresh();
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * The cancel-labelled button leaves everything as it is; only the confirm-labelled button
     * rolls back through restoreEditor, which also calls onClose.
     */
    public void showCancelDialog() {

        DialogToastHelper.createAlertDialog(context, context.getString(R.string.veliteuisdk_dialog_tips), context.getString(R.string.veliteuisdk_cancel_all_changed), context.getString(R.string.veliteuisdk_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, context.getString(R.string.veliteuisdk_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreEditor();
                        dialog.dismiss();

                    }
                }, false, null).show();
    }


    /**
     * The return type is inferred at each call site, so an id bound to a different widget type
     * fails with a ClassCastException at the assignment rather than here.
     */
    private <T extends View> T findView(int id) {
        return root.findViewById(id);
    }


    /**
     * The label is refreshed for both user and programmatic changes, but the editor only receives
     * user-driven values.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sbar_light_enhancement) {
            // Light enhancement, halo, granules and sharpness map progress to 0..1: for example,
            // progress 40 of 100 gives 0.4, shown as "40%".
            float value = progress * 1f / brightBar.getMax();
            if (fromUser) {
                editor.setLightEnhancement(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_light_enhancement) + ": " + (int) (value * 100) + "%");

        } else if (seekBar.getId() == R.id.sbar_bright) {
            // Brightness, contrast and saturation map to 0..2: for example, progress 75 of 100
            // gives 1.5, shown as "150%".
            float value = progress * 2f / brightBar.getMax();
            if (fromUser) {
                editor.setBrightness(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_bright) + ": " + (int) (value * 100) + "%");
        } else if (seekBar.getId() == R.id.sbar_contrast) {
            float value = progress * 2f / brightBar.getMax();
            if (fromUser) {
                // The editor gets the same value the text shows. At progress 50 of 100 the editor
                // receives 1.0 while the label reads
                // 100%.
                editor.setContrast(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_contrast) + ":" + (int) (value * 100) + "%");
        } else if (seekBar.getId() == R.id.sbar_saturation) {
            float value = progress * 2f / brightBar.getMax();
            if (fromUser) {
                editor.setSaturation(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_saturation) + ":" + (int) (value * 100) + "%");
        } else if (seekBar.getId() == R.id.sbar_halo) {
            float value = progress * 1f / brightBar.getMax();
            if (fromUser) {
                editor.setHalo(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_halo) + ":" + (int) (value * 100) + "%");
        } else if (seekBar.getId() == R.id.sbar_granules) {
            float value = progress * 1f / brightBar.getMax();
            if (fromUser) {
                editor.setGranules(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_granules) + ":" + (int) (value * 100) + "%");
        } else if (seekBar.getId() == R.id.sbar_sharp) {
            float value = progress * 1f / brightBar.getMax();
            if (fromUser) {
                editor.setSharpness(value);
            }
            valueText.setText(context.getString(R.string.veliteuisdk_picture_sharp) + ":" + (int) (value * 100) + "%");
        }
        // This runs for every progress change, including programmatic ones and ids matching no
        // branch, so any setProgress on a listened bar sets changed once a callback exists.
        if (callback != null) {
            changed = true;
            callback.onChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The label appears only while a filter bar is being dragged.
        valueText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // INVISIBLE rather than GONE keeps the label's layout space, so the panel does not shift
        // between drags.
        valueText.setVisibility(View.INVISIBLE);
    }

    /**
     * A null callback is allowed: edits still reach the editor, but changed stays false and
     * exitMenu(true) does nothing.
     */
    public void setCallback(AdjustListener callback) {
        this.callback = callback;
    }

    /**
     * onChanged follows every edit made while this listener is set; onClose follows both an
     * accepted exit and a rollback.
     */
    public interface AdjustListener {
        void onClose();

        void onChanged();
    }
}
