/*
 * Shows a fixed palette of opaque colours as ColorView cells and reports the tapped colour. A
 * click goes through the inherited setChecked and then passes the position and its colour int to
 * the listener. onBindViewHolder draws the check mark wherever checkedPosition equals the row.
 */
package com.pelvovik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.ui.ColorView;

public class ColorAdapter extends BaseRVAdapter<ColorAdapter.ColorViewHolder> {

    /**
     * Parsed once per adapter from six-digit hex, so every entry is fully opaque. Entries are
     * grouped by hue, from light to dark. Array order is display order, and the index is the
     * position used for selection and for colorAt.
     */
    private final int[] colors = {
            Color.parseColor("#ffffff"),
            Color.parseColor("#cccccc"),
            Color.parseColor("#999999"),
            Color.parseColor("#666666"),
            Color.parseColor("#000000"),

            Color.parseColor("#ffcdd2"),
            Color.parseColor("#ff8a80"),
            Color.parseColor("#fe5252"),
            Color.parseColor("#fe0000"),
            Color.parseColor("#ff1838"),
            Color.parseColor("#b61c1c"),

            Color.parseColor("#ffd9c6"),
            Color.parseColor("#ffb18b"),
            Color.parseColor("#fa864b"),
            Color.parseColor("#ff7101"),
            Color.parseColor("#ab4a37"),

            Color.parseColor("#f9f3c3"),
            Color.parseColor("#fff589"),
            Color.parseColor("#ffde00"),
            Color.parseColor("#ffbf17"),
            Color.parseColor("#ab7433"),


            Color.parseColor("#ffd9e8"),
            Color.parseColor("#ffaac1"),
            Color.parseColor("#ff619c"),
            Color.parseColor("#fb00ff"),
            Color.parseColor("#fe287e"),
            Color.parseColor("#8f1e4a"),

            Color.parseColor("#e7e2ff"),
            Color.parseColor("#c5c4fe"),
            Color.parseColor("#85808e"),
            Color.parseColor("#9055ff"),
            Color.parseColor("#42369a"),

            Color.parseColor("#b7dcf6"),
            Color.parseColor("#8fc2f4"),
            Color.parseColor("#479df4"),
            Color.parseColor("#047afe"),
            Color.parseColor("#0024ff"),
            Color.parseColor("#2d5094"),

            Color.parseColor("#c0f1f5"),
            Color.parseColor("#96e6ed"),
            Color.parseColor("#61dce4"),
            Color.parseColor("#00cce5"),
            Color.parseColor("#016f88"),

            Color.parseColor("#d3f1e9"),
            Color.parseColor("#b6f5cb"),
            Color.parseColor("#69f0ae"),
            Color.parseColor("#00e676"),
            Color.parseColor("#00ff55"),
            Color.parseColor("#19893f"),

            Color.parseColor("#e9eac8"),
            Color.parseColor("#c3cf47"),
            Color.parseColor("#899523"),
            Color.parseColor("#517933"),
            Color.parseColor("#3c5c37"),

            Color.parseColor("#dad0ce"),
            Color.parseColor("#b3a6a0"),
            Color.parseColor("#88776d"),
            Color.parseColor("#6b5a50"),
            Color.parseColor("#4a4138"),

            Color.parseColor("#efd2cc"),
            Color.parseColor("#d37971"),
            Color.parseColor("#a64f58"),

            Color.parseColor("#f0c195"),
            Color.parseColor("#dd9775"),
            Color.parseColor("#bb7d56"),

            Color.parseColor("#e9d8a4"),
            Color.parseColor("#edc654"),
            Color.parseColor("#c9a562"),

            Color.parseColor("#c0c37e"),
            Color.parseColor("#899b73"),
            Color.parseColor("#4f6f58"),

            Color.parseColor("#70a19d"),
            Color.parseColor("#009488"),
            Color.parseColor("#277f73"),

            Color.parseColor("#90c2cd"),
            Color.parseColor("#70bec2"),
            Color.parseColor("#177e9d"),

            Color.parseColor("#a4bdd3"),
            Color.parseColor("#6b8fc1"),
            Color.parseColor("#465773"),

            Color.parseColor("#ceb7c9"),
            Color.parseColor("#a9a3a8"),
            Color.parseColor("#7e526d"),

    };


    public ColorAdapter() {
        // The first swatch, #ffffff, starts out selected.
        checkedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * No bounds check: an index outside 0..colors.length-1 throws ArrayIndexOutOfBoundsException.
     */
    public int colorAt(int idx) {
        return colors[idx];
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        // position also indexes colors, which holds because getItemCount returns colors.length.
        final int c = colors[position];
        holder.colorView.setColor(c);
        // Set on every bind, so a recycled cell drops a check mark left from its earlier row.
        holder.colorView.setChecked(checkedPosition == position);
    }

    @Override
    public @NonNull ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_color_layout, parent, false);
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // setChecked runs even when the cell is already selected, so the listener fires
                // again for repeated taps on the same swatch.
                ColorAdapter.this.setChecked(position);
                if (null != ColorAdapter.this.listener) {
                    ColorAdapter.this.listener.onIndexed(position, colorAt(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ColorViewHolder(view);
    }

    /**
     * Holds only the ColorView, found by the id ivColor in the item layout.
     */
    static class ColorViewHolder extends RecyclerView.ViewHolder {

        private ColorView colorView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivColor);
        }
    }
}
