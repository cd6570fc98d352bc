/*
 * Lists recorded audio clips in a RecyclerView, each row showing the clip's name and formatted
 * duration, and can highlight the last clicked row. Each row view carries its own click listener
 * as its tag, and binding updates that listener's position. A click records the position in
 * lastCheck, redraws when the list is selectable and forwards the item to mOnItemClickListener.
 */
package com.dalrivio.lite.demo.audio;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.audio.bean.RecordAudioInfo;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.publik.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends BaseRVAdapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private String TAG = "AEModeAdapter";
    Resources resources;
    public AudioListAdapter(Context context) {
        resources = context.getResources();
        records = new ArrayList<>();
    }

    /**
     * The adapter's own list; setAudioList replaces its contents rather than keeping the caller's
     * list, and a null or empty argument just leaves it cleared.
     */
    private List<RecordAudioInfo> records;
    private boolean selectable;

    /**
     * A selectable list shows the last clicked recording as selected.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setAudioList(List<RecordAudioInfo> list) {
        this.records.clear();
        if(list != null && list.size()>0){
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 创建ViewHolder
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.velite_item_audio_list_layout, parent, false);
        ItemClickListener tag = new ItemClickListener();
        view.setOnClickListener(tag);
        view.setTag(tag);
        return new AudioListAdapter.ItemViewHolder(view);
    }

    /**
     * 绑定ViewHolder
     */
    public void bindItemHolder(ItemViewHolder holder, int position) {
        AudioListAdapter.ItemClickListener tag = (AudioListAdapter.ItemClickListener) holder.itemView.getTag();
        tag.setPosition(position);
        RecordAudioInfo item = records.get(position);
        holder.nameView.setText(item.getName());
        // Every rebind clears the selected state unless selection is enabled and this is the last
        // clicked row.
        holder.itemView.setSelected(selectable && position == lastCheck);
        holder.durationView.setText(resources.getString(R.string.velite_audio_duration, " "+ TimeFormatUtils.formatTime(item.getDuration(), true, true)));
    }


    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Returns null for any index outside 0 to size minus 1. With 3 records, index 3 fails the
     * check 3 > 2 and gives null; an empty list gives null for every index.
     */
    public RecordAudioInfo getItem(int index) {
        if (index < 0 || index > getItemCount() - 1) {
            return null;
        }else{
            return records.get(index);
        }
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * ItemClickListener
     */
    class ItemClickListener extends BaseRVAdapter.ItemClickListener {

        @Override
        public void onClick(View view) {
            // lastCheck is updated even when the list is not selectable, so turning selection on
            // later highlights the row clicked before.
            lastCheck = position;
            if (selectable) {
                notifyDataSetChanged();
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, getItem(position));
            }
        }
    }


    /**
     * ItemViewHolder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView durationView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            durationView = itemView.findViewById(R.id.tvDuration);
        }
    }
}
