/*
 * Lists an edit history in one column: undo steps come first, drawn checked in white, and redo
 * steps follow in reverse order, drawn unchecked in the step_popup color. A row's look depends
 * only on which section it falls in. A click on a different row records it and reports only its
 * position with null data, so the receiver has to map the position back to a section: positions
 * below the undo count are undo steps, and the rest are redo steps.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;

import java.util.ArrayList;

public class StepAdapter extends BaseRVAdapter<StepAdapter.StepHolder> {
    private final ArrayList<String> undoSteps = new ArrayList<>();
    private final ArrayList<String> redoSteps = new ArrayList<>();

    private final int checkedColor, uncheckedColor;

    public StepAdapter(Context context) {
        super();
        checkedColor = ContextCompat.getColor(context, R.color.white);
        uncheckedColor = ContextCompat.getColor(context, R.color.step_popup);
    }

    @Override
    public int getItemCount() {
        return undoSteps.size() + redoSteps.size();
    }

    public void setSteps(ArrayList<String> undoSteps, ArrayList<String> redoSteps) {
        this.undoSteps.clear();
        this.redoSteps.clear();
        if (undoSteps != null && undoSteps.size() > 0) {
            this.undoSteps.addAll(undoSteps);
        }
        if (redoSteps != null && redoSteps.size() > 0){
            // For example, with 2 undo rows and an incoming redo list of a, b, c, positions 2, 3
            // and 4 show c, b and a.
            for (int i = redoSteps.size() - 1; i >= 0; i--) {//redo步骤需要颠倒
                this.redoSteps.add(redoSteps.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StepHolder holder, int position) {
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);
        String step;
        // Indexes at or past the undo count are shifted into the redo list; with 2 undo rows,
        // position 3 reads redo index 1.
        if (position < undoSteps.size()) {
            step = undoSteps.get(position);
            holder.stepText.setTextColor(checkedColor);
            holder.undoCheck.setChecked(true);
        } else {
            step = redoSteps.get(position - undoSteps.size());
            holder.stepText.setTextColor(uncheckedColor);
            holder.undoCheck.setChecked(false);
        }
        holder.stepText.setText(step);
    }

    @Override
    @NonNull
    public StepHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_undo, parent, false);
        IndexedListener listener = new IndexedListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps on the selected row are ignored; this adapter has no repeat-click
                // option.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    if (StepAdapter.this.listener != null)
                        StepAdapter.this.listener.onIndexed(position, null);
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new StepHolder(view);
    }

    /**
     * Views are looked up once when the holder is created.
     */
    static class StepHolder extends RecyclerView.ViewHolder {
        TextView stepText;
        CheckBox undoCheck;

        public StepHolder(@NonNull View itemView) {
            super(itemView);
            stepText = itemView.findViewById(R.id.tv_step);
            undoCheck = itemView.findViewById(R.id.cb_undo);
        }
    }
}
