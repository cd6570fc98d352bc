/*
 * Handles a tap on an animation row. A row whose position is still downloading is ignored;
 * otherwise it becomes the adapter's checked row, and the adapter's listener, if set, gets the
 * position and its item.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.view.View;

import com.dalrivio.publik.adapter.BaseRVAdapter;

class ItemClickListener extends BaseRVAdapter<SubtitleAnimAdapter.AnimViewHolder>.BaseItemClickListener {

    final SubtitleAnimAdapter adapter;

    ItemClickListener(SubtitleAnimAdapter adapter) {
        // The qualified super call binds the inner base listener to this adapter instance.
        adapter.super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // 如果动画正在下载中，则不能选择
        if (adapter.downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        // 不管能否应用，直接选中
        adapter.setChecked(position);

        if (null != adapter.listener) {
            adapter.listener.onValueChanged(position, adapter.getItem(position));
        }
    }
}
