/*
 * Lists dialog options as text rows with a leading drawable and reports which one is tapped. Each
 * row gets one click listener, made with its holder and kept in the view's tag, and binding only
 * updates that listener's position.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.ui.SelectDialog;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

public class DialogOptionAdapter extends BaseRVAdapter<DialogOptionAdapter.OptionViewHolder> {

    private final ArrayList<SelectDialog.SelectOption> options = new ArrayList<>();

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Copies the options in; a null or empty list leaves the adapter empty.
     */
    public void setOptions(ArrayList<SelectDialog.SelectOption> optionArr) {
        options.clear();
        if (optionArr != null && optionArr.size() > 0) {
            options.addAll(optionArr);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);

        SelectDialog.SelectOption option = options.get(position);
        holder.label.setText(option.name);
        // setCompoundDrawables uses the drawable's existing bounds, so an option's drawable needs
        // its bounds set before it can be seen.
        holder.label.setCompoundDrawables(option.drawable, null, null, null);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);

        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View view) {
                // Only a change of option is reported, with no item object, and a full refresh
                // follows; tapping the option already checked does nothing.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    DialogOptionAdapter.this.listener.onIndexed(position, null);
                    DialogOptionAdapter.this.notifyDataSetChanged();
                }
            }
        };

        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);

        return holder;
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        OptionViewHolder(View view) {
            super(view);
            this.label = (TextView) TimeUtils.findView(view, R.id.tv_select);
        }
    }
}
