/*
 * Shows a numbered list of CoverInfo entries with a thumbnail and name, in single-choice or
 * multi-choice mode. setCoverList replaces the entries and clears the single selection.
 * onCreateViewHolder gives each row an IndexedListener that serves as both its click handler and
 * its tag. onBindViewHolder updates that listener's position, so a click reports the row's current
 * entry through onIndexed and redraws all rows. In single mode the checked look follows the
 * inherited checkedPosition; in multi mode it follows each entry's isChoose flag.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.CoverInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

public class RoleAdapter extends BaseRVAdapter<RoleAdapter.RoleViewHolder> {
    private final ArrayList<CoverInfo> coverList;
    /**
     * Fixed at construction. When true, the checked look comes from each CoverInfo instead of
     * checkedPosition, and repeated clicks on the same row are reported again.
     */
    private final boolean multiChoice;
    private final RequestManager requestManager;

    /**
     * Read only during binding, so a change through setHideName shows only on rows bound after it.
     */
    private boolean hideName = false;

    static class RoleViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView coverView;
        TextView nameText;
        TextView positionText;

        RoleViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) TimeUtils.findView(itemView, R.id.tv_name);
            positionText = (TextView) TimeUtils.findView(itemView, R.id.tvPosition);
            coverView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.iv_icon);
            coverView.setBackground(true);
        }
    }

    //默认标签 不能多选
    public RoleAdapter(RequestManager requestManager) {
        coverList = new ArrayList<>();
        this.requestManager = requestManager;
        this.multiChoice = false;
    }

    public RoleAdapter(RequestManager requestManager, boolean multiChoice) {
        coverList = new ArrayList<>();
        this.requestManager = requestManager;
        this.multiChoice = multiChoice;
    }

    @Override
    public int getItemCount() {
        return coverList.size();
    }

    /**
     * A null or empty list leaves the adapter empty. checkedPosition becomes -1, so in single mode
     * no row looks checked until a click.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setCoverList(ArrayList<CoverInfo> list) {
        coverList.clear();
        checkedPosition = -1;
        if (list != null && list.size() > 0) {
            coverList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Depends on onCreateViewHolder having set an IndexedListener as the row's tag; updating its
     * position here keeps clicks on recycled rows pointing at the entry now shown.
     */
    @Override
    public void onBindViewHolder(RoleViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        holder.positionText.setText(String.valueOf(position + 1));
        CoverInfo info = coverList.get(position);
        Log.e(tag, "onBindViewHolder: " + position + " " + info.getPath() + " " + FileUtils.isExist(info.getPath()));
        GlideImageLoader.loadThumbnail(requestManager, holder.coverView, info.getPath());
        holder.nameText.setText(info.getName());
        // In single mode only the row at checkedPosition is checked, and it drives both the
        // cover's checked state and the name's selected state.
        if (multiChoice) {
            holder.coverView.setChecked(info.isChoose());
            holder.nameText.setSelected(info.isChoose());
        } else {
            holder.coverView.setChecked(position == checkedPosition);
            holder.nameText.setSelected(position == checkedPosition);
        }

        // Both branches set visibility so a recycled row always takes the current flag.
        if(hideName){
            holder.nameText.setVisibility(View.GONE);
        }else{
            holder.nameText.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_role, viewGroup, false);
        RoleViewHolder holder = new RoleViewHolder(view);
        IndexedListener itemClickListener = new IndexedListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void onSingleClick(View v) {
                // In single mode a click on the checked row does nothing. In multi mode every
                // click is reported, but nothing here flips isChoose, so the checked look changes
                // only if the receiver updates the entry.
                if (checkedPosition != position || multiChoice) {
                    checkedPosition = position;
                    listener.onIndexed(position, coverList.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setTag(itemClickListener);

        return holder;
    }


    /**
     * Triggers no redraw itself; already bound rows change only when they are bound again.
     */
    public void setHideName(boolean hideName) {
        this.hideName = hideName;
    }
}
