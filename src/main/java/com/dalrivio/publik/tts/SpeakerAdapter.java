/*
 * Shows the speaker names as plain text rows built in code. One checked position and a playing
 * flag decide each row's colour and mark, and taps become a newly checked row plus a listener
 * call. Every setter that changes what the rows show redraws the whole list. setPreviewEnabled
 * redraws nothing; it only changes how the next tap on the checked row is handled.
 */
package com.dalrivio.publik.tts;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The dubbing panel's speakers, one row each with one checked; a tap checks the row and hands its
 * position and voice name to the listener (which previews it). While the panel shows a caption's
 * existing dubbing (preview off), a tap on its own speaker does nothing. The checked row is marked
 * while its piece plays.
 */
public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.Holder> {
    private final List<String> speakers = new ArrayList<>();
    /**
     * -1 means no row is checked. setChecked takes any value without checking it, and a value
     * outside the list matches no row.
     */
    private int checked = -1;
    /**
     * Cleared from outside so that a tap on the checked row does nothing; any accepted tap turns
     * it back on.
     */
    private boolean previewEnabled = true;
    private boolean playing;
    private ValueListener<String> listener;

    public void setSpeakers(List<String> list) {
        speakers.clear();
        if (list != null) {
            speakers.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ValueListener<String> listener) {
        this.listener = listener;
    }

    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    public int getCheckedId() {
        return checked;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        notifyDataSetChanged();
    }

    /**
     * Nothing checked, nothing playing, preview on.
     */
    public void reset() {
        checked = -1;
        playing = false;
        previewEnabled = true;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 10 dp of padding in pixels, e.g. 20 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                parent.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        String name = speakers.get(position);
        boolean isChecked = position == checked;
        // Only the checked row gets the playing mark, and only while playing is set.
        view.setText(isChecked && playing ? "\u25B6 " + name : name);
        view.setTextColor(isChecked ? ContextCompat.getColor(view.getContext(), R.color.theme_color) : Color.WHITE);
        view.setSelected(isChecked);
        // The position is read at tap time, because the position bound here may have shifted
        // since.
        view.setOnClickListener(v -> onClick(holder.getAdapterPosition()));
    }

    private void onClick(int position) {
        // getAdapterPosition gives -1 for a row being removed or not yet laid out; such taps are
        // ignored.
        if (position < 0 || position >= speakers.size()) {
            return;
        }
        // Example: with preview off and row 3 checked, a tap on row 3 is dropped, while a tap on
        // row 5 checks row 5 and calls the listener.
        if (!previewEnabled && position == checked) {
            return;
        }
        previewEnabled = true;
        setChecked(position);
        if (listener != null) {
            listener.onValueChanged(position, speakers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
