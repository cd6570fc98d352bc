/*
 * Shows exactly ten equalizer bands, each with a vertical slider, a frequency label and a gain
 * label, and writes slider moves back into the EqualizerItem array. setItems copies in an array of
 * matching length. The slider callbacks turn progress into gain, where progress/100 times 20 gives
 * the gain, and notify the EqualizerListener. getItems returns the internal array itself, so
 * callers read the live gains.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.ui.VerticalSeekBar;

public class EqualizerAdapter extends BaseRVAdapter<EqualizerAdapter.BandHolder> {
    /**
     * The slots stay null until setItems gets ten items, and onBindViewHolder does not handle a
     * null slot.
     */
    private final EqualizerItem[] items = new EqualizerItem[10];

    public void setListener(EqualizerListener l) {
        listener = l;
    }

    private EqualizerListener listener;

    @Override
    public int getItemCount() {
        return items.length;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(EqualizerItem[] items) {
        if ((items != null) && (items.length == this.items.length)) {
            System.arraycopy(items, 0, this.items, 0, this.items.length);
        }
        notifyDataSetChanged();
    }

    public EqualizerItem[] getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull BandHolder holder, int position) {
        EqualizerItem item = items[position];
        int freq = item.getFrequency();
        String freqText = String.valueOf(freq);
        // Integer division drops the remainder: 500 shows "500", while 1000 and 1500 both show
        // "1k" and 16000 shows "16k".
        if (freq >= 1000) freqText = freq / 1000 + "k";
        holder.frequencyText.setText(freqText);
        holder.gainText.setText(String.valueOf(item.getGain()));
        // Inverse of the slider conversion: a gain of 10 sets progress 50.
        holder.seekBar.setProgress(item.getGain() / 20.0f * 100);
        // A new listener bound to this position replaces the old one on every bind.
        holder.seekBar.setOnSlideChangeListener(new GainSlideListener(position));
    }

    @NonNull
    @Override
    public BandHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equalizer, parent, false);
        return new BandHolder(view);
    }

    public class GainSlideListener implements VerticalSeekBar.SlideChangeListener {
        private final int position;

        public GainSlideListener(int position) {
            this.position = position;
        }

        @Override
        public void onProgress(VerticalSeekBar view, float progress) {
            // The cast truncates, so progress 57 gives 11.4 and then gain 11. The rebind then
            // moves the slider to 55 to match.
            items[this.position].setGain((int) (progress / 100.0f * 20.0f));
            notifyItemChanged(this.position);
            if (listener != null) {
                listener.onGainChanged();
            }
        }

        @Override
        public void onStart(VerticalSeekBar view, float progress) {
            // Records the gain without a rebind, so the slider is not reset as the drag begins.
            items[this.position].setGain((int) (progress / 100.0f * 20.0f));
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onStop(VerticalSeekBar view, float progress) {
            // Rebinds so the labels and slider show the final stored gain.
            notifyItemChanged(this.position);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    static class BandHolder extends RecyclerView.ViewHolder {
        VerticalSeekBar seekBar;
        TextView frequencyText;
        TextView gainText;

        BandHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.seekBar);
            frequencyText = itemView.findViewById(R.id.tvName);
            gainText = itemView.findViewById(R.id.tvValue);
        }
    }

    public interface EqualizerListener {
        void onStart();

        void onStop();

        void onGainChanged();
    }
}
