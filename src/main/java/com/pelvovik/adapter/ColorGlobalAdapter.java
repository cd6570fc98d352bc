/*
 * Shows an opaque colour palette as selectable ColorView cells, with an optional "none" cell and a
 * choice of circle or rectangle swatches. The constructor fixes the palette and the two flags.
 * onCreateViewHolder applies the shape, and onBindViewHolder draws the colour, the none marker and
 * the check mark. selectColor maps an ARGB value back to a position, and a click goes through the
 * inherited setChecked before the listener gets the position and colour int.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.ui.ColorView;

public class ColorGlobalAdapter extends BaseRVAdapter<ColorGlobalAdapter.ColorGlobalViewHolder> {
    /**
     * Chosen once in the constructor and never changed; getItemCount, colorAt and selectColor all
     * read it.
     */
    private final int[] colors;
    /**
     * When true, index 0 is a placeholder cell drawn as "none", and real colours start at index 1.
     */
    private final boolean hasNone;
    /**
     * Only read in onCreateViewHolder, to pick the ColorView shape for new cells.
     */
    private final boolean circleMode;

    public ColorGlobalAdapter(boolean isCircle, boolean hasNone) {
        this.circleMode = isCircle;
        this.hasNone = hasNone;
        if (hasNone) {
            // This list is the same as the one in the else branch with one extra #cccccc at the
            // front, so it is one entry longer and each colour's index is one higher. The extra
            // first entry is only what the none cell carries.
            colors = new int[]{
                    Color.parseColor("#cccccc"),
                    Color.parseColor("#cccccc"),
                    Color.parseColor("#999999"),
                    Color.parseColor("#ffffff"),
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
        } else {
            // Without a none cell, #cccccc is at index 0 and #ffffff at index 2.
            colors = new int[]{
                    Color.parseColor("#cccccc"),
                    Color.parseColor("#999999"),
                    Color.parseColor("#ffffff"),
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
        }
        // Index 0 starts out selected: the none cell when hasNone is set, otherwise the #cccccc
        // swatch.
        checkedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * No bounds check. With hasNone, index 0 returns #cccccc, the same value as index 1, so a
     * listener must use the position to tell "none" apart from gray.
     */
    public int colorAt(int idx) {
        return colors[idx];
    }

    @Override
    public void onBindViewHolder(@NonNull ColorGlobalViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        // Positions map one-to-one to colors, since getItemCount returns colors.length.
        final int c = colors[position];
        holder.colorView.setColor(c);
        if (hasNone) {
            // Set on every bind so that a recycled cell that once showed the none marker is
            // cleared at other positions; without hasNone, setNone is never called.
            holder.colorView.setNone(position == 0);
        }
        // Drawn from checkedPosition, which setChecked and selectColor change.
        holder.colorView.setChecked(checkedPosition == position);
    }

    @Override
    public @NonNull ColorGlobalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout must contain a ColorView with the id ivColor, which
        // ColorGlobalViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_color, parent, false);
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Re-tapping the selected cell still runs setChecked and notifies the listener
                // again.
                ColorGlobalAdapter.this.setChecked(position);
                if (null != ColorGlobalAdapter.this.listener) {
                    ColorGlobalAdapter.this.listener.onIndexed(position, colorAt(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        // Rectangle unless the adapter was built with isCircle; every cell from this adapter gets
        // the same shape.
        ColorView.MODE mode = ColorView.MODE.Rectangle;
        if (this.circleMode) {
            mode = ColorView.MODE.Circle;
        }
        return new ColorGlobalViewHolder(view, mode);

    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectColor(int color) {
        checkedPosition = 0;
        for (int i = hasNone ? 1 : 0; i < colors.length; i++) {
            // The match is exact and includes alpha. Palette entries parsed from six-digit hex are
            // opaque, so a translucent color never matches. With hasNone, the search skips the none
            // cell at index 0, so #cccccc selects the gray swatch.
            if (colors[i] == color) {
                checkedPosition = i;
                break;
            }
        }
        // Redraws every cell so the old check mark is cleared and the new one drawn, since the
        // earlier position isn't tracked.
        notifyDataSetChanged();
    }

    /**
     * The mode is applied once when the holder is built; since circleMode never changes, recycled
     * cells keep the right shape.
     */
    static class ColorGlobalViewHolder extends RecyclerView.ViewHolder {

        private ColorView colorView;

        ColorGlobalViewHolder(View itemView, ColorView.MODE mode) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivColor);
            colorView.setMode(mode);
        }
    }
}
