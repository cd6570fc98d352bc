/*
 * Common base for the RecyclerView adapters, holding one shared click callback, a repeat-click
 * flag and the checked position that subclasses read and update during binding and clicks.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.listener.GenericCallback;
import com.pelvovik.utils.DialogToastUtils;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected String tag = BaseRVAdapter.class.getName();

    protected GenericCallback listener;
    protected boolean enableRepeatClick = false;//是否启用可重复点击

    /**
     * 当前选中
     */
    protected int checkedPosition = -1;


    /**
     * Counts a screen as a tablet when the size bits of screenLayout are large or bigger; small
     * and normal screens give false.
     */
    public static boolean isPad2(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected <T extends View> T $(View content, int id) {
        return content.findViewById(id);
    }

    public int getChecked() {
        return checkedPosition;
    }

    protected void showToast(Context context, String text) {
        DialogToastUtils.showToast(context, "", text, 0);
    }


    public void setListener(GenericCallback listener) {
        this.listener = listener;
    }

    /**
     * Same effect as setListener: both replace the single listener field, so the last call wins.
     */
    public void setOnItemClickListener(GenericCallback listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so both the previously checked row and the newly checked row redraw.
     */
    public void setChecked(int pos) {
        checkedPosition = pos;
        notifyDataSetChanged();
    }

    public void setEnableRepeatClick(boolean enable) {
        enableRepeatClick = enable;
    }

}
