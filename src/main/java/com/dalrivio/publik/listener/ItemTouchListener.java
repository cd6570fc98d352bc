package com.dalrivio.publik.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Positions are adapter positions from getAdapterPosition, so they can be NO_POSITION (-1).
 * RecycItemTouchHelperCallback ignores onItemSwiped's result, and calls nothing when no listener
 * is set.
 */
public interface ItemTouchListener {

    /**
     * 选择项目的交互状态改变时调用
     *
     * @param state ItemTouchHelper 的 actionState
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder, int state);

    /**
     * 列表项被拖动到新位置时调用
     *
     * @param fromPosition 原始位置
     * @param toPosition   之后的位置
     * @return 返回true使此操作生效
     */
    boolean onItemMoved(int fromPosition, int toPosition);

    /**
     * 当拖动结束识别回调
     *
     * @param viewHolder 列表项holder, 这里是操作的列表项holder
     * @param parent     parent
     */
    void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView parent);

    /**
     * 列表项被滑动了
     *
     * @param position 列表的位置
     */
    boolean onItemSwiped(int position);

    /**
     * 是否启用长按拖动
     *
     * @return true 启用
     */
    boolean isDragEnabled();

    /**
     * 是否启用滑动
     *
     * @return true 启用
     */
    boolean isSwipeEnabled();

}
