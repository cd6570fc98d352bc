/*
 * Shows a small centered overlay with a close button and two switches for screenshot and paint
 * modes, and reports actions through ToolsListener. Each of the three controls dismisses the
 * window first, and dismiss() calls onClosed, so a switch tap delivers onClosed before
 * onShotToggled or onPaintToggled. show() sizes the window from dimension resources and positions
 * it from the real display metrics. dismiss() removes the window and must follow show().
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.utils.Global;
import com.synerel.ChangeLanguageHelper;

public class FloatToolsWindow extends LinearLayout {
    private WindowManager windowManager;
    /**
     * Context returned by ChangeLanguageHelper, used only to inflate the layout.
     */
    private Context themedContext;
    private ToolsListener listener;
    private boolean showing = false;
    private Switch shotSwitch, paintSwitch;
    private View contentView;

    public FloatToolsWindow(Context context, ToolsListener l) {
        super(context);
        Context localizedContext = ChangeLanguageHelper.attachBaseContext(context,ChangeLanguageHelper.getAppLanguage(context));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        themedContext = localizedContext;
        listener = l;
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(themedContext).inflate(UiResourceIds.LayoutIds.float_tools_layout, null);
        contentView.findViewById(UiResourceIds.IdRes.ivClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        shotSwitch = contentView.findViewById(UiResourceIds.IdRes.swShot);
        // A Switch has already flipped when its click listener runs, so isChecked gives the new
        // state, read after the window is removed.
        shotSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onShotToggled(shotSwitch.isChecked());
                }
            }
        });
        paintSwitch = contentView.findViewById(UiResourceIds.IdRes.swPaint);
        paintSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onPaintToggled(paintSwitch.isChecked());
                }
            }
        });

        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        WindowManager.LayoutParams params = Global.createWindowParams();
        // The size comes from dimension resources rather than the layout and overrides what
        // Global.createWindowParams sets.
        params.width = getResources().getDimensionPixelSize(UiResourceIds.DimenRes.float_tools_w);
        params.height = getResources().getDimensionPixelSize(UiResourceIds.DimenRes.float_tools_h);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // Offsets that center the window on the full display when measured from the top-left; a
        // 1080-pixel-wide display and a 600-pixel window give x 240.
        params.x = (metrics.widthPixels - params.width) / 2;
        params.y = (metrics.heightPixels - params.height) / 2;
        windowManager.addView(this, params);
        showing = true;
    }


    /**
     * Every control click also reaches this method, so onClosed fires for switch taps as well as
     * for the close button.
     */
    public void dismiss() {
        showing = false;
        windowManager.removeView(this);
        if (listener != null) {
            listener.onClosed();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public interface ToolsListener {
        void onClosed();

        void onShotToggled(boolean toggled);

        void onPaintToggled(boolean toggled);
    }
}
