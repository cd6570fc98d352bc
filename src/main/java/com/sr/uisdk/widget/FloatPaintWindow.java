/*
 * Lays a full-screen drawing overlay over other windows, with a PaintView canvas and a toolbar
 * that switches between a menu panel and a color panel. initViews() builds everything once, from
 * the constructor. It wires buttons for close, screenshot, undo, clear and color choice, a color
 * picker that feeds PaintView's color, and seek bars for stroke width and transparency. show()
 * adds the view through WindowManager. dismiss() removes it and notifies DismissListener, and the
 * showing flag records which of the two ran last.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivio.publik.ui.ColorDragScrollView;
import com.dalrivio.publik.ui.ColorPicker;
import com.sr.core.ScreenRecorder;
import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.ui.PaintView;
import com.sr.uisdk.utils.Global;
import com.sr.uisdk.utils.StorageHelper;

public class FloatPaintWindow extends LinearLayout {
    private WindowManager windowManager;
    private DismissListener dismissListener;
    private PaintView paintView;
    /**
     * Set by show() and cleared by dismiss(); isShowing() exposes it.
     */
    private boolean showing = false;
    private TextView alphaText;
    private ColorDragScrollView colorPicker;
    private View contentView;// and panel contains some paint views and buttons
    private View colorPanel;
    private View menuPanel;
    /**
     * Maps seek progress 0 to 100 onto a stroke width of 0 to 26, so 50 gives 13; the fromUser
     * check ignores programmatic progress changes.
     */
    private SeekBar.OnSeekBarChangeListener strokeWidthListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (paintView != null && b) {
                paintView.setStrokeWidth((int) (i * 26f / 100f));

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Unlike the stroke listener, this one also reacts to programmatic changes, so setProgress in
     * initViews reaches setAlpha.
     */
    private SeekBar.OnSeekBarChangeListener alphaListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Resolves to the private int overload below, not View.setAlpha(float), so it updates
            // only the label and the PaintView.
            setAlpha(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Initial transparency percent, which gives PaintView an alpha of 0.9.
     */
    private final int defaultAlpha = 10;


    public interface DismissListener {
        void onDismissed();
    }

    public FloatPaintWindow(Context context, DismissListener dismissListener) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.dismissListener = dismissListener;
        initViews();
    }

    public void show() {
        WindowManager.LayoutParams params = Global.createWindowParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        windowManager.addView(this, params);
        showing = true;
    }

    /**
     * Clears the flag, removes the view, then calls the listener; removeView needs a prior show().
     */
    public void dismiss() {
        showing = false;
        windowManager.removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(UiResourceIds.LayoutIds.float_paint_layout, null);
        paintView = contentView.findViewById(UiResourceIds.IdRes.vPaintView);
        colorPanel=contentView.findViewById(UiResourceIds.IdRes.sr_paint_color_layout);
        menuPanel=contentView.findViewById(UiResourceIds.IdRes.sr_paint_menu_layout);
        contentView.findViewById(UiResourceIds.IdRes.sr_paint_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        contentView.findViewById(UiResourceIds.IdRes.sr_paint_shot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures a screenshot to a fresh path from StorageHelper while the overlay stays
                // up.
                ScreenRecorder.takeScreenshotAlt(getContext(), StorageHelper.newImagePath());
            }
        });
        contentView.findViewById(UiResourceIds.IdRes.sr_paint_color).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPanel();
            }
        });
        contentView.findViewById(UiResourceIds.IdRes.sr_paint_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.undo();
            }
        });
        contentView.findViewById(UiResourceIds.IdRes.sr_paint_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPaint();
            }
        });
        contentView.findViewById(UiResourceIds.IdRes.ivColorSure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        colorPicker = contentView.findViewById(UiResourceIds.IdRes.scrollColorPicker);

        colorPicker.setColorChangedListener(new ColorPicker.ColorChangeListener() {

            @Override
            public void getColor(int color, int position) {
                paintView.setPaintColor(color);
            }
        });

        SeekBar alphaSeek = contentView.findViewById(UiResourceIds.IdRes.sbSubtitleColorAlpha);
        alphaSeek.setOnSeekBarChangeListener(alphaListener);
        SeekBar strokeWidthSeek = contentView.findViewById(UiResourceIds.IdRes.sbStrokeWdith);
        // Seeds the bar from PaintView's current width with the inverse mapping (width 13 gives
        // progress 50); this runs before the listener is attached, so it triggers nothing.
        strokeWidthSeek.setProgress((int) (paintView.getStrokeWidth() * 100 / 26f));
        strokeWidthSeek.setOnSeekBarChangeListener(strokeWidthListener);
        // alphaText must be assigned before the setProgress call below, because that call can fire
        // alphaListener, which writes to alphaText.
        alphaText = contentView.findViewById(UiResourceIds.IdRes.tvColorAlphaPercent);

        alphaSeek.setProgress(defaultAlpha);
        // Also called directly because setProgress does not notify when the bar already holds the
        // value.
        setAlpha(defaultAlpha);

        // Sets width 13, the stroke mapping of progress 50.
        paintView.setStrokeWidth((int) (26f * 50 / 100f));

        // The picker selection and the paint color are both set to red so they agree at start.
        colorPicker.setChecked(Color.RED);

        paintView.clear();//Clear paintView first
        paintView.setVisibility(VISIBLE);
        paintView.setCanDraw(true);
        paintView.setPaintColor(Color.RED);//first default red color

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView,params);

    }

    /**
     * Progress is a transparency percentage: 0 is fully opaque and 100 fully transparent, so 25
     * shows "25%" and sets alpha 0.75.
     */
    private void setAlpha(int progress) {
        alphaText.setText(progress + "%");
        float alpha = 1f - progress / 100f;
        paintView.setAlpha(alpha);
    }

    /**
     * Each toggle leaves exactly one of the menu and color panels visible; confirming a color
     * returns to the menu.
     */
    private void showMenu(){
        menuPanel.setVisibility(VISIBLE);
        colorPanel.setVisibility(GONE);
    }

    private void clearPaint(){
        paintView.clear();
    }

    private void showColorPanel(){
        menuPanel.setVisibility(GONE);
        colorPanel.setVisibility(VISIBLE);
    }
}
