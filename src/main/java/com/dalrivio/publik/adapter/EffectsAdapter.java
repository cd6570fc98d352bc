/*
 * Lists effects sorted by start time and shows only those active at the current playback time,
 * with the checked effect highlighted. updateTime turns a millisecond time into seconds and
 * recomputes the set of active indices. It redraws only when that set changed, and returns an
 * index for the caller to use. EffectInfo start and end times are compared as seconds, while
 * countActiveAt and updateTime take milliseconds.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.EffectInfo;
import com.dalrivio.publik.R;
import com.pelvovik.model.EffectsTag;
import com.dalrivio.publik.ui.CheckSimpleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * effect事件适配器
 */
public class EffectsAdapter extends BaseRVAdapter<EffectsAdapter.EffectViewHolder> {

    private ArrayList<EffectInfo> effects = new ArrayList<>();
    /**
     * Playback time in seconds from the last updateTime call. onBindViewHolder hides rows whose
     * range does not contain it.
     */
    private float currentTime;

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sound_layout, parent, false);
        EffectClickListener listener = new EffectClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        EffectClickListener effectClickListener = (EffectClickListener) holder.itemView.getTag();
        effectClickListener.setPosition(position);
        EffectInfo effect = effects.get(position);
        holder.checkView.setImageResource(R.color.colorPrimaryDark);
        if (effect.getTag() == null) {
            holder.nameText.setText(effect.getEffectType().toString());
        } else {
            holder.nameText.setText(((EffectsTag) effect.getTag()).getName());
        }

        holder.nameText.setEnabled(position == checkedPosition);
        holder.checkView.setChecked(position == checkedPosition);
        // Both bounds are inclusive here.
        if (effect.getStartTime() <= currentTime && effect.getEndTime() >= currentTime) {
            holder.checkView.setBelong(true);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.nameText.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * Indices active at the last updateTime call. previousActive holds the set from the call
     * before, so sameActive can compare the two.
     */
    private List<Integer> activeIndices = new ArrayList<>();


    protected List<Integer> previousActive = new ArrayList<>();

    /**
     * 统计在timems 处有多少effect
     *
     * @param timems 时间（毫秒）
     * @return effectCount
     */
    public int countActiveAt(int timems) {
        // Both bounds are inclusive. For example, timems 2500 becomes 2.5 s and counts an effect
        // running from 1.0 to 2.5.
        int count = 0;
        for (int index = 0; index < effects.size(); index++) {
            float mTime = timems / 1000.0f;
            if (mTime >= effects.get(index).getStartTime()
                    && mTime <= effects.get(index).getEndTime()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Active means start <= t < end. The result is the integer mean of the active indices, so
     * active indices 3 and 6 give 4. With none active, it is the highest index whose end lies
     * before t, or 0.
     */
    public int updateTime(int nTimeMs) {
        float ttf = nTimeMs;
        currentTime = ttf / 1000.0f;
        previousActive.clear();
        int indexToWin = 0;
        int activeCount = 0;
        int nextIndexPlusOne = 0;
        if (activeIndices.size() > 0) {
            // 记录前一个被激活的FX的index
            int sizeActive = activeIndices.size();
            for (int i = 0; i < sizeActive; i++) {
                previousActive.add(activeIndices.get(i));
            }
            activeIndices.clear();
        }

        for (int index = 0; index < effects.size(); index++) {
            EffectInfo ett = effects.get(index);
            if (ett.getStartTime() <= currentTime  //是否在区域内（包含开始时间
                    && currentTime < ett.getEndTime()) {
                activeIndices.add(index);
                activeCount++;
                nextIndexPlusOne += index;
            } else if (ett.getEndTime() < currentTime) {
                indexToWin = index;
            }
        }
        // The sets are compared by size and then by membership, so the order does not matter.
        if (!sameActive()) {
            notifyDataSetChanged();
        }
        // 激活FXIndex（平均值）
        if (activeCount > 0) {
            indexToWin = (nextIndexPlusOne /= activeCount);
        }
        return indexToWin;
    }

    private boolean sameActive() {
        if (previousActive.size() != activeIndices.size()) {
            return false;
        }
        int sizeOldActive = previousActive.size();
        for (int i = 0; i < sizeOldActive; i++) {
            if (!containsIndex(activeIndices, previousActive.get(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean containsIndex(List<Integer> list, int dst) {
        // dst is boxed to Integer, and contains compares by equals.
        return list.contains(dst);
    }

    public EffectInfo getEffect(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return effects.get(position);
    }

    /**
     * The caller's list is sorted in place before it is copied. previousActive is cleared so the
     * next updateTime compares against an empty set.
     */
    public void setEffects(ArrayList<EffectInfo> effects, int selection) {
        this.effects.clear();
        previousActive.clear();
        if (effects != null && effects.size() > 0) {
            Collections.sort(effects, new Comparator<EffectInfo>() {
                public int compare(EffectInfo left,
                                   EffectInfo right) {
                    return compareByStart(left, right);
                }

                public int compareByStart(EffectInfo a,
                                          EffectInfo b) {
                    // The difference in seconds is scaled to milliseconds and truncated. Starts of
                    // 2.0 and 2.0004 give 0.4, which becomes 0, so they compare as equal.
                    return (int) ((a.getStartTime() - b.getStartTime()) * 1000.0f);
                }

            });
            this.effects.addAll(effects);
        }
        this.checkedPosition = selection;
        notifyDataSetChanged();
    }

    public List<EffectInfo> getEffects() {
        return effects;
    }

    /**
     * No range check. -1 leaves every row unchecked.
     */
    public void setSelected(int position) {
        this.checkedPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Matches by identity (==), not equals. If nothing matches, selection stays -1 and the check
     * is cleared.
     */
    public void setSelectedEffect(EffectInfo selectedAudioEffect) {
        int selection = -1;
        for (int i = 0, size = getItemCount(); i < size; i++) {
            if (getEffect(i) == selectedAudioEffect) {
                selection = i;
                break;
            }
        }
        if (checkedPosition != selection) {
            setSelected(selection);
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ExtTextView nameText;
        CheckSimpleView checkView;

        public EffectViewHolder(@NonNull View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_item_name);
            checkView = view.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
        }
    }

    class EffectClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // A second click on the checked effect does nothing.
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getEffect(position));
                }
            }
        }
    }
}
