/*
 * Feeds ItemTouchHelper gestures to a DragListener: movement directions come from the layout
 * manager, and moves, selection changes and swipes are forwarded unchanged. Long-press drag is on
 * and item swipe is off, as set by the field initialisers. The listener is called without null
 * checks, so the constructor must receive a non-null one.
 */
package com.dalrivio.publik.listener.dragrv;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 长按拖拽Helper
 */
public class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private String tag = "CustomItemTouchHelperCallback";
    /**
     * 是否可以被长按
     */
    private boolean longPressDragEnabled = true;
    /**
     * 是否可以被滑动
     */
    private boolean swipeEnabled = false;
    /**
     * 拖拽等回调监听器
     */
    private DragListener listener;

    public CustomItemTouchHelperCallback(DragListener listener) {
        this.listener = listener;
    }

    /**
     * 设置滑动类型标记
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Managers that are neither grid nor linear keep both flags at 0, so their items cannot
        // move. The grid check must come first because GridLayoutManager extends
        // LinearLayoutManager.
        int dragFlags = 0, swipeFlags = 0;

        if (manager instanceof GridLayoutManager) {
            // 方格布局
            // 不朝左右滑（swipeFlags = 0）
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP
                    | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        } else if (manager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) manager).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                //列表垂直
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Swipe flags are set here, but isItemViewSwipeEnabled returns false, so
                // ItemTouchHelper does not start swipes from a gesture.
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                // 水平
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }

        //构建动作的标志
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    /**
     * 移动交换位置回调
     *
     * @param recyclerView recycler_view
     * @param source       源 viewholder
     * @param target       目标 viewholder
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // The listener performs any data swap, and its result tells ItemTouchHelper whether the
        // move took place; view types are not compared here.
        return listener.onItemMoved(recyclerView, source, target);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // super runs first, then the listener gets the raw action state, including the idle state
        // that ItemTouchHelper reports with a null holder when a drag ends.
        listener.onDragStateChanged(viewHolder, actionState);
    }

    /**
     * 滑动时调用
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder, direction);
    }
}
