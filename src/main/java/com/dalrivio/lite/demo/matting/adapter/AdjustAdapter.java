/*
 * Shows a list of adjustment entries, each with a title whose first letter is capitalized and a
 * seek bar positioned from the entry's fractional value. When the user drags a bar, the new
 * fraction is written straight back into that entry, and AdjustListener gets it with isDone false
 * while dragging and true when the touch is released. setItems replaces the shown list with a copy
 * of the caller's entries.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.AdjustMenu2;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.AdjustViewHolder> {

    private final ArrayList<AdjustMenu2> items = new ArrayList<>();
    private final AdjustListener listener;

    public AdjustAdapter(AdjustListener listener) {
        this.listener = listener;
    }

    /**
     * Uppercases only the first character and leaves the rest as is, so "contrast" becomes
     * "Contrast" and "a" becomes "A"; null or empty input is returned unchanged.
     */
    private String capitalizeFirst(String str) {
        String s = str;
        if (!TextUtils.isEmpty(str)) {
            if (str.length() > 1) {
                String firstChar = str.substring(0, 1);
                String remain = str.substring(1);
                String first = firstChar.toUpperCase();
                s = first + remain;
            } else {
                s = str.toUpperCase();
            }
        }
        return s;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<AdjustMenu2> items) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not change what is shown until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
        AdjustMenu2 adjustMenu2 = items.get(position);
        holder.nameView.setText(capitalizeFirst(adjustMenu2.getTitle()));
        // Treats the value as a fraction of the bar: value 0.25 with a max of 100 gives progress
        // 25, and the int cast truncates any remainder.
        holder.seekBar.setProgress((int) (adjustMenu2.getValue() * holder.seekBar.getMax()));
        // A new listener is set on every bind, so a recycled holder always reports changes for the
        // entry it currently shows.
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress during binding also triggers this callback, so without the fromUser
                // check every bind would write the value back and notify the listener.
                if (fromUser) {
                    // Converts progress back into a fraction, e.g. progress 40 of max 100 gives
                    // 0.4, the same scale that binding reads.
                    float v = progress * 1.0f / seekBar.getMax();
                    adjustMenu2.setValue(v);
                    listener.onAdjustChanged(adjustMenu2, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires on every release, even if the progress did not change, so the listener
                // always gets a final call with isDone true.
                listener.onAdjustChanged(adjustMenu2, true);
            }
        });
    }


    @NonNull
    @Override
    public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View adjustView = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_adjust, parent, false);
        return new AdjustViewHolder(adjustView);
    }

    public interface AdjustListener {
        void onAdjustChanged(AdjustMenu2 adjustMenu2, boolean isDone);
    }

    static class AdjustViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ExtSeekBar2 seekBar;

        AdjustViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            seekBar = itemView.findViewById(R.id.seekBar);
            seekBar.setProportion(100);
        }
    }

}
