/*
 * Shows a list of timed text entries, each with its start time, and switches every row between a
 * playback view and a multi-select view. Outside select mode, tapping a row moves currentTime to
 * that entry's start and calls the listener's onEdit. In select mode, a tap or checkbox click adds
 * or removes the entry's id in selectedIds and reports whether any selection remains. setSelectAll
 * turns select mode on and clearSelection turns it off. Both methods, like setItems,
 * setCurrentTime and updateItem, rebind every row. Selection is kept by id, not by position, so
 * after setItems a row stays checked if its id is still in selectedIds.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TimeFormatter;

import java.util.ArrayList;

@SuppressLint("NotifyDataSetChanged")
public class BacthEditAdapter extends BaseRVAdapter<BacthEditAdapter.EditViewHolder> {
    /**
     * Receives the edit, delete and selection-change callbacks; every call site checks it for
     * null, so rows still toggle and highlight without one.
     */
    private EditListener editListener;
    private ArrayList<WordInfoExt> items = new ArrayList<>();

    /**
     * Ids of checked entries in the order they were checked; getSelectedIds hands out this same
     * list rather than a copy, so callers see later changes.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * While true, every bound checkbox is drawn checked whatever selectedIds holds; only
     * setSelectAll and clearSelection change it.
     */
    private boolean allSelected = false;
    /**
     * Decides whether each row shows the checkbox or the delete control; setSelectAll sets it for
     * both true and false, and only clearSelection resets it.
     */
    private boolean selectMode = false;

    private Context context;
    /**
     * Playback position in the same units as an entry's start and end; onBindViewHolder highlights
     * each row whose inclusive [start, end] range contains it.
     */
    private int currentTime = 0;
    private int highlightIndex = -1;

    public BacthEditAdapter(Context context) {
        this.context = context;
    }

    /**
     * The checkbox has already toggled itself when its click listener runs, so its new checked
     * state is what updateSelection applies to the entry at position.
     */
    private void onCheckClick(int position, EditViewHolder holder, View v) {
        checkedPosition = position;
        updateSelection(holder.selectBox.isChecked());
    }

    private void onItemClick(EditViewHolder holder, int index, View v) {
        // The checkbox is GONE outside select mode, so a tap there means jump to this entry:
        // currentTime becomes its start, and the rebind highlights it.
        if (editListener != null && holder.selectBox.getVisibility() != View.VISIBLE) {
            highlightIndex = index;
            currentTime = items.get(index).getStart();
            editListener.onEdit(index);
            notifyDataSetChanged();
        } else if (holder.selectBox.getVisibility() == View.VISIBLE) {
            checkedPosition = index;
            if (holder.selectBox.isChecked()) {
                // The Integer cast makes this ArrayList.remove(Object), which removes the id by
                // value; a bare int would be taken as an index. The box is unchecked only if the
                // id was actually present.
                if (selectedIds.remove((Integer) items.get(checkedPosition).getId())) {
                    holder.selectBox.setChecked(false);
                }
            } else {
                // In select mode, a text tap toggles the checkbox by hand, because only a direct
                // checkbox click toggles it automatically.
                holder.selectBox.setChecked(true);
                selectedIds.add(items.get(checkedPosition).getId());
            }

            if (editListener != null) {
                editListener.onSelectionChanged(selectedIds.size() > 0);
            }
        }

    }

    /**
     * Only the listener acts on the delete; items is left as it is, so the rebind shows the same
     * list until setItems is called.
     */
    private void onDeleteClick(int position, View v) {
        Log.e(tag, "====>: " + position);
        if (editListener != null) {
            editListener.onDelete(position);
            notifyDataSetChanged();
        }
    }

    /**
     * onSelectionChanged receives true while at least one id is in selectedIds and false once it
     * is empty.
     */
    public interface EditListener {
        void onEdit(int position);

        void onDelete(int position);

        void onSelectionChanged(boolean hasSelection);
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Rebuilds selectedIds from scratch: true fills it with every item's id and false leaves it
     * empty. Either way select mode turns on, so the checkboxes appear.
     */
    public void setSelectAll(boolean selectAll) {
        allSelected = selectAll;
        selectedIds.clear();
        if (selectAll) {
            for (int i = 0; i < items.size(); i++) {
                selectedIds.add(items.get(i).getId());
            }
        }
        selectMode = true;
        notifyDataSetChanged();
    }

    /**
     * Applies the checked state to the entry at checkedPosition, so callers must set
     * checkedPosition first, as onCheckClick does.
     */
    private void updateSelection(boolean checked) {
        if (checked) {
            selectedIds.add(items.get(checkedPosition).getId());
        } else {
            selectedIds.remove((Integer) items.get(checkedPosition).getId());
        }
        if (editListener != null) {
            editListener.onSelectionChanged(selectedIds.size() > 0);
        }
    }

    /**
     * Replaces the first entry with the same id and records its position in highlightIndex; if no
     * id matches, the list is unchanged but still rebound.
     */
    public void updateItem(WordInfoExt item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                this.highlightIndex = i;
                this.items.set(i, item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the elements into the adapter's own list, so later adds or removes in the caller's
     * list do not reach the adapter.
     */
    public void setItems(ArrayList<WordInfoExt> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void clearSelection() {
        selectedIds.clear();
        allSelected = false;
        selectMode = false;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final EditViewHolder holder, final int position) {
        WordInfoExt item = items.get(position);
        holder.contentText.setText(item.getText());
        // Connector lines: the first row shows the top line, and the last row shows the bottom
        // line instead of the middle one; a one-item list shows both top and bottom.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }
        if (position == items.size() - 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.middleLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
            holder.middleLine.setVisibility(View.VISIBLE);
        }

        if (selectMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
        }


        // Unless all are selected, each box reflects whether its id is in selectedIds.
        if (allSelected) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(selectedIds.contains(item.getId()));
        }

        holder.timeText.setText(TimeFormatter.formatTime(item.getStart()));

        // The bounds are inclusive: with currentTime 5, entries spanning 4–6 and 5–8 are both
        // drawn white at 14dip with the delete control (outside select mode), while an entry
        // spanning 6–9 is gray at 12dip with delete hidden.
        if (item.getStart() <= currentTime && item.getEnd() >= currentTime) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (!selectMode) {
                holder.deleteView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.pad_btn_text_color));
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.deleteView.setVisibility(View.GONE);
        }

        // Each listener captures the position from this bind; every notifyDataSetChanged rebinds
        // the row and replaces it.
        holder.selectBox.setOnClickListener((view) -> onCheckClick(position, holder, view));
        holder.contentText.setOnClickListener((view) -> onItemClick(holder, position, view));
        holder.deleteView.setOnClickListener((view) -> onDeleteClick(position, view));



    }

    @NonNull
    @Override
    public EditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        EditViewHolder vh;
        View itemView;
        // The pad layout is chosen when the SDK UI config reports a pad; both layouts must contain
        // every id looked up in EditViewHolder.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_bacth_edit, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bacth_edit, parent, false);
        }
        vh = new EditViewHolder(itemView);
        return vh;
    }

    /**
     * Rebinds every row so the highlighted entry follows the new playback position.
     */
    public void setCurrentTime(int time) {
        this.currentTime = time;
        notifyDataSetChanged();
    }

    public void setHighlightIndex(int idx) {
        this.highlightIndex = idx;
        notifyDataSetChanged();
    }

    class EditViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView timeText;
        TextView contentText;
        TextView deleteView;
        View topLine;
        View middleLine;
        View bottomLine;
        CheckBox selectBox;

        EditViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_bacth_edit);
            timeText = itemView.findViewById(R.id.tvTime);
            contentText = itemView.findViewById(R.id.tvText);
            deleteView = itemView.findViewById(R.id.tvDelete);
            topLine = itemView.findViewById(R.id.vTop);
            middleLine = itemView.findViewById(R.id.vLine);
            bottomLine = itemView.findViewById(R.id.vBottom);
            selectBox = itemView.findViewById(R.id.cbSelect);
        }
    }
}
