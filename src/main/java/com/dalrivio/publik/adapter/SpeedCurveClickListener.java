/*
 * Handles a tap on a speed curve row by moving the adapter's checked position, refreshing every
 * row and reporting the curve to the adapter's listener.
 */
package com.dalrivio.publik.adapter;

import android.view.View;

class SpeedCurveClickListener extends BaseRVAdapter<SpeedCurveAdapter.CurveViewHolder>.BaseItemClickListener {
    final SpeedCurveAdapter adapter;

    SpeedCurveClickListener(SpeedCurveAdapter adapter) {
        // BaseItemClickListener is an inner class of BaseRVAdapter, so it needs this adapter as
        // its enclosing instance.
        adapter.super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Tapping the row that is already checked does nothing unless repeatClickEnabled is set.
        if (this.adapter.checkedPosition != this.position || this.adapter.repeatClickEnabled) {
            this.adapter.checkedPosition = this.position;
            this.adapter.notifyDataSetChanged();

            if (adapter.listener != null) {
                this.adapter.listener.onValueChanged(this.position, adapter.curves.get(position));
            }
        }
    }
}
