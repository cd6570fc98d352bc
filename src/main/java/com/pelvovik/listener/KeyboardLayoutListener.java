/*
 * On each global layout, compares the root view's height with the visible window frame; a gap of
 * more than 200 px counts as an open keyboard. While moving is enabled, it then shows hiddenView
 * and, once per keyboard showing, lifts movedView so it sits parentHeight plus extraOffset above
 * the keyboard, telling the VisibilityListener through onAction and onShow. When the gap closes,
 * it calls onHide, hides hiddenView if hideView is set, and puts movedView back at bottomOffset.
 * hideOnKeyboard performs that return on demand.
 */
package com.pelvovik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.pelvovik.R;

/**
 *
 * 实时监测输入法显示变化,并且上移位置
 *
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean hideView = true;
    private boolean moved;
    private View movedView;
    /**
     * Read from the input_edit_parent_height dimension; the space kept between the keyboard's top
     * and movedView's top, together with extraOffset.
     */
    private int parentHeight;
    private int extraOffset;
    private VisibilityListener callback;
    private final boolean moveEnabled;
    private final Rect visibleRect=new Rect();
    private View anchorView;
    private Rect anchorRect=new Rect();
    /**
     * The last lift target computed while a keyboard showed; stays 0 until one shows.
     */
    private int lastVisibleBottom=0;
    private boolean positionFixed=false;
    private View hiddenView;
    private int bottomOffset;
    public KeyboardLayoutListener(@NonNull View anchorView, @NonNull View movedView, @NonNull View hiddenView,int extra,boolean enable) {
        this.anchorView=anchorView;
        moveEnabled=enable;
        this.movedView = movedView;
        anchorView.getGlobalVisibleRect(anchorRect);
        this.hiddenView = hiddenView;
        moved = false;
        parentHeight= anchorView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        extraOffset=extra;
        // Measured once here; a result of zero or less, until setBottomOffset replaces it, keeps
        // hideOnKeyboard from acting.
        this.bottomOffset = anchorRect.bottom -movedView.getHeight();
    }

    public int getLastVisibleBottom(){
        return lastVisibleBottom;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    /**
     * 收缩编辑框
     */
    public void hideOnKeyboard(){
        // Acts only with a positive bottomOffset, and unlike onGlobalLayout it puts movedView back
        // without checking moved.
        if(bottomOffset>0){
            if(hideView)
                hiddenView.setVisibility(View.GONE);
            if(movedView !=null && !positionFixed && moveEnabled){
                movedView.setY(bottomOffset);
                moved =false;
            }
        }
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setHideView(boolean hide){
        hideView=hide;
    }

    public void setCallback(VisibilityListener cb) {
        callback = cb;
    }

    public void onEnabled(boolean enable){
    }
    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(visibleRect);
        int rootHeight = anchorView.getRootView().getHeight();
        // Height of the window hidden below the visible frame. Example: root 2000 and visible
        // height 1200 give 800, over the 200 threshold, so a keyboard is taken to be open.
        int visibilityHeightChange=rootHeight-visibleRect.height();
        // With moving disabled, layouts change no views and make no listener calls.
        if(moveEnabled){
            if(visibilityHeightChange > 200) {
                hiddenView.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                hiddenView.getLocationInWindow(location);
                // Example: root 2000, gap 800, parentHeight 150 and extraOffset 20 put the limit
                // at 1030.
                int movedLimitY = rootHeight-visibilityHeightChange-parentHeight-extraOffset;
                lastVisibleBottom=movedLimitY;
                // Lifts only when hiddenView sits below the limit and no lift has happened for
                // this showing; moved stops repeated layouts from moving it again or repeating
                // onAction.
                if(movedView !=null&&location[1] > movedLimitY && !moved) {
                    moved = true;
                    if(!positionFixed) {
                        movedView.setY(movedLimitY);
                    }
                     if(callback!=null){
                        callback.onAction();
                     }
                }
                // onShow fires on every layout pass while the gap stays over 200, not just once.
                if(callback !=null){
                    callback.onShow();
                }
            } else{
                if(callback !=null){
                    callback.onHide();
                }
                if(hideView)
                    hiddenView.setVisibility(View.GONE);
                // Returns movedView only if this listener lifted it.
                if(movedView !=null && moved && !positionFixed){
                    movedView.setY(bottomOffset);
                    moved =false;
                }
            }
        }
    }
}
