/*
 * Covers the screen with a crop overlay window that lets the user pick a region, then reports that
 * region as fractions of the display size. The constructor inflates the layout into this
 * LinearLayout, and a posted task seeds the CropView with a centered square once layout is done.
 * show() adds the view to the WindowManager and registers a configuration-change receiver that
 * rebuilds the views while attached. dismiss() unregisters the receiver and removes the view, so
 * it must follow show(). Confirming calls fixClipRect, which shifts the crop into screen
 * coordinates and divides by the real display size before invoking CropCallback.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalrivio.lite.crop.CropView;
import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.utils.ConfigReceiver;
import com.sr.uisdk.utils.Global;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.synerel.ChangeLanguageHelper;

public class FloatCropWindow extends LinearLayout {
    private final String tag = "FloatCropWindow";
    /**
     * Obtained from the constructor's context and used to add, remove and measure the overlay.
     */
    private WindowManager windowManager;
    /**
     * Context returned by ChangeLanguageHelper, used for inflation, so the layout's resources come
     * from it rather than from the constructor's context.
     */
    private Context themedContext;
    private CropCallback callback;
    private CropView cropView;
    private ConfigReceiver configReceiver;
    /**
     * True between show() and dismiss(); the config receiver rebuilds the views only while it
     * holds.
     */
    private boolean attached = false;
    private View contentView;

    public FloatCropWindow(Context context, CropCallback callback) {
        super(context);
        Context localizedContext = ChangeLanguageHelper.attachBaseContext(context,ChangeLanguageHelper.getAppLanguage(context));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        themedContext = localizedContext;
        this.callback = callback;
        initViews();
    }

    /**
     * Can run more than once: the config receiver calls it after removeAllViews, replacing
     * contentView and cropView with fresh instances.
     */
    private void initViews() {
        contentView = LayoutInflater.from(themedContext).inflate(UiResourceIds.LayoutIds.sr_float_crop_layout, null);
        contentView.findViewById(UiResourceIds.IdRes.ivCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        contentView.findViewById(UiResourceIds.IdRes.ivSure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback the selection is dropped and the window just closes; the
                // check also keeps fixClipRect from calling a null callback.
                if (callback != null) {
                    RectF rectF = cropView.getCropF();
                    // getCropF is only logged; the rect from getCrop is the one converted and
                    // reported.
                    RectF rect = cropView.getCrop();
                    LogUtil.i(tag, "onClick: " + rectF + " >" + rect);
                    fixClipRect(rect);
                }
                dismiss();
            }
        });

        cropView = contentView.findViewById(UiResourceIds.IdRes.cropView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
        // Posted so it runs after layout, when the content view's visible bounds are known;
        // measuring earlier could give an empty rect.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                contentView.getGlobalVisibleRect(rect);
                DisplayMetrics metrics = CoreUtils.getMetrics();
                DisplayMetrics realMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
                LogUtil.i(tag, "inflactLayout: " + metrics + " realMetrics: " + realMetrics + " >" + rect);
                int w = rect.width();
                int h = rect.height();
                // Example: bounds of 1080 by 2340 give gap 1080, x 0 and y 630, so the crop starts
                // as 0,630 to 1080,1710.
                int gap = Math.min(w, h);
                int x = (w - gap) / 2;
                int y = (h - gap) / 2;
                // centered square crop inside the full view bounds
                RectF cropRect = new RectF(x, y, x + gap, y + gap);
                // The crop starts as the centered square and is bounded by the whole view area;
                // the view is made visible only after it is configured.
                cropView.initialize(cropRect, new RectF(0, 0, w, h), 0);
                cropView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Converts the view-relative crop into screen fractions. Example: crop 0,630,1080,1710 with a
     * visible frame top of 80 becomes 0,710,1080,1790, and on a real display of 1080 by 2400
     * becomes 0, 0.296, 1, 0.746.
     */
    private void fixClipRect(RectF rect) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        LogUtil.i(tag, "fixClipRectF: " + r);
        RectF recf = new RectF(rect);

        // Adds the visible display frame's left and top, moving the rect from view coordinates to
        // screen coordinates.
        recf.offset(r.left, r.top);
        LogUtil.i(tag, "fixClipRectF:  in Screen ：" + recf);

        // Dividing by the real, full display size rather than the app area gives values relative
        // to the whole screen.
        recf.left /= realMetrics.widthPixels;
        recf.right /= realMetrics.widthPixels;
        recf.top /= realMetrics.heightPixels;
        recf.bottom /= realMetrics.heightPixels;
        callback.onCropped(getContext(), recf);
    }

    public void show() {
        // The full-screen size overrides whatever Global.createWindowParams sets.
        WindowManager.LayoutParams params = Global.createWindowParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(this, params);
        attached = true;
        // Dropping any earlier receiver first keeps repeated show() calls from stacking
        // registrations.
        unregisterConfigReceiver();
        configReceiver = new ConfigReceiver() {
            @Override
            public void onConfigChanged() {
                if (attached) {
                    removeAllViews();
                    initViews();
                }
            }
        };
        // Registered on the application context, the same context used to unregister, so both
        // calls pair up.
        getContext().getApplicationContext().registerReceiver(configReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
    }

    private void unregisterConfigReceiver() {
        if (configReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }

    /**
     * Unregisters the receiver before removing the view; WindowManager.removeView throws if the
     * view was never added, so call this only after show().
     */
    public void dismiss() {
        unregisterConfigReceiver();
        attached = false;
        windowManager.removeView(this);
    }

    /**
     * Receives the crop as left, top, right and bottom fractions of the real display width and
     * height.
     */
    public interface CropCallback {
        void onCropped(Context context, RectF renc);
    }
}
