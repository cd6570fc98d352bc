/*
 * Binds a list of AsrModel rows with a single checked row tracked in lastCheck. Available models
 * show a tick when checked, while unavailable ones hide the tick and show a download button. Both
 * the row and the download button forward the click to the item click listener, which decides what
 * selecting means.
 */
package com.ve.demo.asr;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ve.demo.R;
import com.ve.proxy.asr.AsrModel;
import com.dalrivio.camera.base.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

public class WhisperAdapter extends BaseRVAdapter<WhisperAdapter.ViewHolder> {
    private List<AsrModel> mDataList = new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so update later clears and refills that same list.
     */
    public WhisperAdapter(List<AsrModel> list) {
        mDataList = list;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Checks the first row whose title equals data's title; with no match the checked row stays as
     * it was.
     */
    public void setCheckData(AsrModel data) {
        for (int i = 0; i < mDataList.size(); i++) {
            AsrModel asrModel = mDataList.get(i);
            if (data.getTitle().equals(asrModel.getTitle())) {
               lastCheck=i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void update(List<AsrModel> models) {
        mDataList.clear();
        mDataList.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AsrModel model = mDataList.get(position);
        holder.mName.setText(model.getDisplayTitle());
        if (lastCheck == position) {
            holder.mTick.setVisibility(View.VISIBLE);
        } else {
            holder.mTick.setVisibility(View.GONE);
        }
        holder.mTick.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        if(model.isAvailable()){
            holder.mDown.setVisibility(View.GONE);
            holder.mDown.setOnClickListener(null);
        }else{
            // An unavailable model never shows the tick, even when it is lastCheck.
            holder.mTick.setVisibility(View.GONE);
            holder.mDown.setVisibility(View.VISIBLE);
            holder.mDown.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mDataList.get(position));
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, mDataList.get(position));
            }
              // Rebinding every row after the listener runs lets a newly checked row show its
              // tick.
              notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whisper, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Caches the name text and the tick and download icons from item_whisper.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mTick, mDown;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mTick = itemView.findViewById(R.id.tick);
            mDown = itemView.findViewById(R.id.download);
        }
    }
}
