/*
 * Handles a tap on a flower icon by selecting it, then either starting downloadFlower when the
 * flower has a url but no local files, or reporting it to the adapter's listener at once. A tap on
 * the item that is already checked does nothing unless repeatClickEnabled is set.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.text.TextUtils;
import android.view.View;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.flower.Flower;

class FlowerClickListener extends BaseRVAdapter<FlowerAdapter.FlowerViewHolder>.BaseItemClickListener {
    final FlowerAdapter owner;

    FlowerClickListener(FlowerAdapter owner) {
        // A qualified super call is required because BaseItemClickListener is an inner class of
        // BaseRVAdapter and must be bound to this adapter instance.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.checkedPosition != position || owner.repeatClickEnabled) {
            owner.checkedPosition = position;
            Flower flower = owner.getFlower(position);
            if (!TextUtils.isEmpty(flower.getUrl()) && !FileUtils.isExist(flower.getLocalPath())) {
                owner.downloadFlower(owner.checkedPosition);
            } else {
                // 准备好了
                if (owner.listener != null) {
                    owner.listener.onValueChanged(position, flower);
                }
            }
            owner.notifyDataSetChanged();
        }
    }
}
