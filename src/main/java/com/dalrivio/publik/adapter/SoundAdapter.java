/*
 * Lists sounds, each with a start and end time, and shows only the rows whose range contains
 * currentTime; the other rows are bound as GONE. belongPositions remembers which rows were bound
 * as in range, so that setCurrentTime can tell when that set has changed and only then redraw the
 * whole list. One row is selected through the inherited checkedPosition.
 */
package com.dalrivio.publik.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.publik.R;
import com.pelvovik.model.SoundInfo;
import com.dalrivio.publik.ui.CheckSimpleView;

import java.util.ArrayList;

public class SoundAdapter extends BaseRVAdapter<RecyclerView.ViewHolder> {

    private ArrayList<SoundInfo> sounds = new ArrayList<>();
    /**
     * Keys and values are both the position; only whether a key is present is used.
     */
    private SparseArray<Integer> belongPositions = new SparseArray<>();
    private int currentTime = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SoundViewHolder tHolder = (SoundViewHolder) holder;
        bindHolder(tHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Clears belongPositions so that the next binds rebuild it for the new list.
     */
    public void setSounds(ArrayList<SoundInfo> sounds, TextView textView, int selectPosition) {
        this.sounds.clear();
        if (sounds != null && sounds.size() > 0) {
            this.sounds.addAll(sounds);
        }
        this.checkedPosition = selectPosition;
        belongPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Matches by object identity, not equals. When the object is not in the list, the selection
     * becomes -1 and no row is checked.
     */
    public void selectSound(SoundInfo soundInfo) {
        int position = -1;
        int count = getItemCount();
        SoundInfo sound;
        for (int i = 0; i < count; i++) {
            sound = getSoundAt(i);
            if (sound == soundInfo) {
                position = i;
                break;
            }
        }
        if (checkedPosition != position) {
            setSelectedPosition(position);
        }
    }

    public void setSelectedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Counts ranges that include the time at either end. With sounds at 0–1000 and 1000–2000, a
     * time of 1000 gives 2.
     */
    public int countSoundsAt(int time) {
        int count = 0;
        for (int i = 0; i < sounds.size(); i++) {
            if (time >= sounds.get(i).getStart() && time <= sounds.get(i).getEnd()) {
                count++;
            }
        }
        return count;
    }

    public SoundViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.vepub_item_sound_layout, parent, false);
        SoundClickListener clickListener = new SoundClickListener();
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new SoundViewHolder(view);
    }

    public void bindHolder(SoundViewHolder holder, int position) {
        BaseItemClickListener clickListener = (BaseItemClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);

        SoundInfo info = sounds.get(position);
        holder.nameText.setText(info.getName());
        holder.checkView.setImageResource(R.color.colorPrimaryDark);
        // Inclusive at both ends, unlike setCurrentTime, which counts only times strictly inside a
        // range.
        if (info.getStart() <= currentTime && info.getEnd() >= currentTime) {
            belongPositions.put(position, position);
            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.checkView.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
        }
        holder.checkView.setChecked(position == checkedPosition);
        holder.nameText.setEnabled(position == checkedPosition);
    }

    /**
     * Redraws everything when a sound strictly contains the new time but its row is not in
     * belongPositions, or when the number of such sounds differs from the recorded set. Example:
     * two rows are recorded and the new time lies inside only one range; the count of 1 differs
     * from 2, so the set is cleared and then rebuilt by rebinding.
     */
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        int count = 0;
        int i = 0;
        for (; i < sounds.size(); i++) {
            SoundInfo sound = sounds.get(i);
            if (sound.getStart() < this.currentTime && sound.getEnd() > this.currentTime) {
                if (belongPositions.get(i) == null) {
                    belongPositions.clear();
                    notifyDataSetChanged();
                    break;
                }
                count++;
            }
        }

        // only when the loop finished without finding a new sound
        if (i >= sounds.size() && belongPositions.size() > 0
                && count != belongPositions.size()) {
            belongPositions.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    class SoundViewHolder extends RecyclerView.ViewHolder {
        private CheckSimpleView checkView;
        private ExtTextView nameText;

        public SoundViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
            checkView = itemView.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
        }
    }

    /**
     * A tap on the selected row does nothing. Otherwise the SoundInfo itself, not an id, is
     * reported.
     */
    class SoundClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getSoundAt(position));
                }
            }
        }
    }

    private SoundInfo getSoundAt(int position) {
        return sounds.get(position);
    }

}
