/*
 * Supplies the selection state and click plumbing that the list adapters share: a checked
 * position, a repeat-click flag, a value listener and a click-listener base class that remembers
 * its bound row. Subclasses read checkedPosition while binding and call setChecked or
 * clearChecked, which redraw the whole list.
 */
package com.dalrivio.publik.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.listener.ValueListener;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected String tag = BaseRVAdapter.class.getName();
    /**
     * NO_POSITION means nothing is checked; clearChecked restores it.
     */
    public int checkedPosition = RecyclerView.NO_POSITION;
    public boolean repeatClickEnabled = false;
    public ValueListener listener;
    public ItemClickListener itemClickListener;

    protected <T extends View> T $(View targetView, int id) {
        return targetView.findViewById(id);
    }

    public abstract class BaseItemClickListener implements View.OnClickListener {

        /**
         * Set on each bind, because one listener instance follows its recycled view across
         * positions.
         */
        protected int position;

        protected BaseItemClickListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setChecked(int position) {
        // Re-checking the same row skips the full redraw; BaseScrollAdapter overrides this without
        // that check.
        if (checkedPosition == position) {
            return;
        }
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public void clearChecked() {
        checkedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void setEnableRepeatClick(boolean repeatClickEnabled) {
        this.repeatClickEnabled = repeatClickEnabled;
    }

    public int getChecked() {
        return checkedPosition;
    }

}
