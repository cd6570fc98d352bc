/*
 * Adds time-range highlighting to BaseRVAdapter for items that each span a start..end range.
 * refreshHighlight records the playback position and recomputes which item indices cover it. It
 * redraws only when that set changed and returns a list index the caller can scroll to.
 */
package com.dalrivio.publik.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.model.TimeRange;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScrollAdapter<E extends TimeRange,VH extends RecyclerView.ViewHolder> extends
        BaseRVAdapter<VH> {

    protected int currentPosition;
    /**
     * Indices covering currentPosition after the latest refreshHighlight; previousIndices keeps
     * the set from the call before, for change detection.
     */
    private List<Integer> currentIndices = new ArrayList<>();
    protected List<Integer> previousIndices = new ArrayList<>();
    protected List<E> items;

    private boolean containsIndex(final List<Integer> data, final int index) {
        return data.contains(index);
    }

    /**
     * Indices are unique, so equal sizes plus every previous index appearing in current means the
     * two sets are equal, regardless of order.
     */
    private boolean sameIndices() {
        if (previousIndices.size() != currentIndices.size()) {
            return false;
        }
        for (int i = 0, n = previousIndices.size(); i < n; i++) {
            if (!containsIndex(currentIndices, previousIndices.get(i))) {
                return false;
            }
        }

        return true;
    }

    public E getItem(int position) {
        if (items.size() == 0) {
            return null;
        }

        return items.get(position);
    }

    public int countItemsAt(int position) {
        int count = 0;
        E data;
        for (int i = 0; i < items.size(); i++) {
            data = items.get(i);
            // Both ends are inclusive: an item with start 10 and end 20 counts at 10 and at 20.
            if (data.getStart() <= position && position <= data.getEnd()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 刷新选中项
     *
     * @param currentPosition 当前进度位置
     * @return 当前进度所对应的显示项的位置：（如果选中项中包含当前位置，优先使用）选中项的中间位置，否则取最后一项
     */
    public int refreshHighlight(int currentPosition) {
        this.currentPosition = currentPosition;
        E data;
        previousIndices.clear();
        if (currentIndices.size() > 0) {
            for (int i = 0, n = currentIndices.size(); i < n; i++) {
                previousIndices.add(currentIndices.get(i));
            }
            currentIndices.clear();
        }
        int sumCurPosition = 0;
        int lastIndex = 0;
        int position;
        int middle = 0;
        // Example: if items 2, 3 and 5 cover the position, the result is (2+3+5)/3 = 3; if none
        // cover it and items 0 and 1 ended earlier, it is 1; with no such items it stays 0.
        for (int i = 0; i < items.size(); i++) {
            data = items.get(i);
            if (data.getStart() <= this.currentPosition && this.currentPosition <= data.getEnd()) {
                currentIndices.add(i);
                middle++;
                sumCurPosition += i;
            } else if (data.getEnd() < currentPosition) {
                lastIndex = i;
            }
        }
        if (!sameIndices()) {

            notifyDataSetChanged();
        }

        if (middle > 0) {
            position = sumCurPosition / middle;
        } else {
            position = lastIndex;
        }

        return position;
    }

    @Override
    public void setChecked(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }
}
