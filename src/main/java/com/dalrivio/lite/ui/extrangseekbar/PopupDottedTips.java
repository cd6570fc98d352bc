/*
 * Wraps an inflated tip layout in a PopupWindow that is created lazily on the first show and set
 * to null when dismissed. A non-null popupWindow therefore means the tip is showing, which is the
 * check the trim seek bar uses to ignore touches. The close image and dismissTips notify the
 * listener, which clears the dotted line.
 */
package com.dalrivio.lite.ui.extrangseekbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalrivio.lite.R;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;

public class PopupDottedTips extends RangSeekBarBase {
    private Context context;
    public PopupWindow popupWindow;
    private View importTips;
    public int popupWidth;
    public int popupHeight;

    private OnInterceptPopupDottedListener onInterceptPopupDottedListener;

    /**
     * Only the layout view and its size are kept. No window exists until a show call.
     */
    public PopupDottedTips(Context context, int layoutRes, int popupWidth, int popupHeight) {
        super(context);
        this.context = context;
        importTips = View.inflate(context, layoutRes, null);
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
    }

    public void setOnInterceptPopupDottedListener(OnInterceptPopupDottedListener onInterceptPopupDottedListener) {
        this.onInterceptPopupDottedListener = onInterceptPopupDottedListener;
    }

    /**
     * The arrow offset and the close listener are applied only when the window is created, so
     * later calls reuse the first offset until the window is dismissed.
     */
    public void showDropDown(View anchor, int xoff, int yoff, int align, int offset) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(importTips, popupWidth, popupHeight);
            ImageView fork = importTips.findViewById(R.id.popfork);
            fork.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTips();
                }
            });
            ImageView popdown = importTips.findViewById(R.id.popdown);
            popdown.setTranslationX(offset);
        }
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Unlike showDropDown, this leaves the arrow's translation unchanged.
     */
    public void showAtLocation(View parent, int x, int y, int gravity) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(importTips, popupWidth, popupHeight);
            ImageView fork = importTips.findViewById(R.id.popfork);
            fork.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTips();
                }
            });
        }
        popupWindow.setOutsideTouchable(false);
        // Gravity is always combined with TOP. The close button's listener is attached when the
        // window is created.
        popupWindow.showAtLocation(parent, gravity | Gravity.TOP, x, y);
    }

    /**
     * Notifies the listener, if one is set, so the dotted line is cleared.
     */
    public void dismissTips() {
        // Nulling the window lets the next show build a fresh one. The listener runs only if a
        // window was actually open.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            if (onInterceptPopupDottedListener != null) {
                onInterceptPopupDottedListener.onClick();
            }
        }
    }

    /**
     * Closes the window without the callback, so the dotted line remains.
     */
    public void dismissQuietly() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
