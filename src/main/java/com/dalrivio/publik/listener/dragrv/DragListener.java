package com.dalrivio.publik.listener.dragrv;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Called by CustomItemTouchHelperCallback without null checks. When a drag ends, the state is
 * ACTION_STATE_IDLE and the holder can be null.
 */
public interface DragListener {
    /**
     * 拖拽时、拖拽结束 回调
     *
     * @param viewHolder holder
     * @param state      ItemTouchHelper 的 actionState
     */
    void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int state);

    /**
     * 拖拽结束后、交换的两个 holder 位置变更后。需手动交换 Adapter 中的 mList viewHolder 位置
     *
     * @param recyclerView     recyclerView
     * @param sourceViewHolder 源 view
     * @param targetViewHolder 目标 view
     * @return true: 变更成功, 更新UI
     */
    boolean onItemMoved(RecyclerView recyclerView, RecyclerView.ViewHolder sourceViewHolder,
                        RecyclerView.ViewHolder targetViewHolder);

    /**
     * 滑动时回调
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction);
}
