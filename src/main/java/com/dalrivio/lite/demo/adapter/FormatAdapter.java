/*
 * Shows a list of strings as a row of fixed-size text labels, one of which is checked. setItems
 * fills the list and sets the checked position. A tap moves the check, rebinds the old and new
 * rows, then reports the position and text to the ValueListener. getChecked reads the current
 * position back.
 */
package com.dalrivio.lite.demo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.listener.ValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of output formats of the transcode screen: one checked at a time, the checked one on
 * the orange label; a tap checks it and tells the listener its position and name.
 */
public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.ViewHolder> {

    private final Context context;
    private final List<String> items = new ArrayList<>();
    /**
     * Not range-checked. A value outside 0..size-1 leaves no row checked.
     */
    private int checked;
    private ValueListener<String> listener;

    public FormatAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is copied, so later changes to the caller's list aren't shown. Null gives an empty
     * row.
     */
    public void setItems(List<String> list, int checked) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.checked = checked;
        notifyDataSetChanged();
    }

    public void setListener(ValueListener<String> listener) {
        this.listener = listener;
    }

    public int getChecked() {
        return checked;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Each row's view is built in code as a 64x32 dp label.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
        // The side margins are a quarter of the height, so 8 dp each side.
        lp.setMargins(height / 4, 0, height / 4, 0);
        view.setLayoutParams(lp);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ContextCompat.getColor(context, R.color.theme_text_color));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(items.get(position));
        view.setSelected(position == checked);
        view.setBackgroundResource(position == checked ? R.drawable.vepub_format_text_bg_orange
                : R.drawable.vepub_format_text_bg_transparent);
        view.setOnClickListener(v -> {
            // The position is read at tap time because the bound position may be stale.
            // NO_POSITION means the row is being removed.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            int last = checked;
            checked = index;
            // Only the two affected rows are rebound. Tapping the already checked row rebinds it
            // twice and still calls the listener.
            notifyItemChanged(last);
            notifyItemChanged(index);
            if (listener != null) {
                listener.onValueChanged(index, items.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
