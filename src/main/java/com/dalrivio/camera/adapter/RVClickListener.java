/*
 * Moves RVSortAdapter's selection to the tapped row, redraws the list and passes the row and its
 * item to the adapter's listener.
 */
package com.dalrivio.camera.adapter;

import android.view.View;

import com.dalrivio.camera.base.BaseRVAdapter;

/**
 * <pre>
 *     desc   : 点击事件
 * </pre>
 */
class RVClickListener extends BaseRVAdapter<RVSortAdapter.RVSortHolder>.ItemClickListener {

    final RVSortAdapter adapter;

    RVClickListener(RVSortAdapter adapter) {
        // The inherited listener is an inner class of BaseRVAdapter, so it must be bound to this
        // adapter instance with a qualified super call before any field is set.
        adapter.super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.lastCheck != position) {
            adapter.lastCheck = position;
            // 选中新的item
            adapter.notifyDataSetChanged();

            // 执行回调
            if (adapter.mOnItemClickListener != null) {
                adapter.mOnItemClickListener.onItemClick(position, adapter.items.get(adapter.lastCheck));
            }
        }
    }

}
