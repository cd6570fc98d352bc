/*
 * Handles taps on SortAdapter rows: tapping an unchecked row checks it, redraws the list and
 * reports the new item; tapping the checked row does nothing.
 */
package com.dalrivio.lite.adapter;

import android.view.View;

import com.dalrivio.publik.adapter.BaseRVAdapter;

class SortItemClickListener extends BaseRVAdapter<SortAdapter.SortViewHolder>.BaseItemClickListener {

	final SortAdapter adapter;

	SortItemClickListener(SortAdapter adapter) {
		// BaseItemClickListener is an inner class of BaseRVAdapter, so its constructor needs the
		// adapter as the enclosing instance.
		adapter.super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.checkedPosition != position) {
			adapter.checkedPosition = position;
			adapter.notifyDataSetChanged();
			if (adapter.listener != null) {
				adapter.listener.onValueChanged(position, adapter.getItemAt(position));
			}
		}
	}
}
