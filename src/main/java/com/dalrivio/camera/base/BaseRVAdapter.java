package com.dalrivio.camera.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the camera lists: keeps the checked row in lastCheck (-1 for none) and reports item
 * clicks through mOnItemClickListener.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected String TAG = getClass().getSimpleName();
    public int lastCheck = -1;
    protected boolean enableRepeatClick = false;
    public com.dalrivio.publik.listener.ItemClickListener mOnItemClickListener;

    /**
     * Click handler kept on each item view; its position is set on every bind.
     */
    public abstract class ItemClickListener implements View.OnClickListener {
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public <E> void setOnItemClickListener(com.dalrivio.publik.listener.ItemClickListener<E> listener) {
        mOnItemClickListener = listener;
    }

    public void setEnableRepeatClick(boolean enable) {
        enableRepeatClick = enable;
    }

    public int getChecked() {
        return lastCheck;
    }

    public void setChecked(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }
}
