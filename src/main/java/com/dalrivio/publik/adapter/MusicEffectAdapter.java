/*
 * Shows a list of named effects and marks the checked one with the theme text color and the
 * border's selected state. Each created row gets its own EffectClickListener, kept as the view's
 * tag. Binding updates that listener's position, so clicks report the row's current position. A
 * click on the checked row is ignored unless repeatClickEnabled is set. Otherwise the check moves
 * when the adapter is selectable, and the listener is told in every case. selectItem checks a row
 * from code and notifies the listener.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.FilterItem;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class MusicEffectAdapter extends BaseRVAdapter<MusicEffectAdapter.EffectViewHolder> {
    private List<FilterItem> effects = new ArrayList<>();
    private LayoutInflater inflater;
    private final int normalTextColor;
    private final int selectedTextColor;
    private final int normalBackColor;
    private final int selectedBackColor;
    private boolean selectable = true;
    public MusicEffectAdapter(Context context) {
        normalTextColor = ContextCompat.getColor(context, R.color.vepub_main_text_text_color);
        selectedTextColor = ContextCompat.getColor(context, R.color.theme_color);
        inflater = LayoutInflater.from(context);
        // Both background colors resolve to the same resource, so checked rows stand out only by
        // text color and selected state.
        selectedBackColor = ContextCompat.getColor(context, R.color.vepub_music_effect_bg);
        normalBackColor = ContextCompat.getColor(context, R.color.vepub_music_effect_bg);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * A null list leaves the adapter empty. The checked position is stored as given, with no range
     * check.
     */
    public void setEffects(ArrayList<FilterItem> effects, int checkedPosition) {
        this.effects.clear();
        if (effects != null) {
            this.effects.addAll(effects);
        }
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    /**
     * Whether a tap checks the tapped row (the default); otherwise taps only tell the listener.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Throws on an index outside the current list.
     */
    public FilterItem getEffect(int pos) {
        return effects.get(pos);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        ((EffectClickListener) holder.itemView.getTag()).setPosition(position);
        FilterItem transitionItem = getEffect(position);
        holder.nameView.setText(transitionItem.getName());
        holder.borderView.setSelected(checkedPosition == position);
        if (checkedPosition == position) {
            holder.borderView.setBackColor(selectedBackColor);
            holder.nameView.setTextColor(selectedTextColor);
        } else {
            holder.borderView.setBackColor(normalBackColor);
            holder.nameView.setTextColor(normalTextColor);
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.vepub_item_music_effect_layout, parent, false);
        EffectClickListener listener = new EffectClickListener();
        layout.setOnClickListener(listener);
        layout.setTag(listener);
        return new EffectViewHolder(layout);
    }

    class EffectClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Logs every click at error level.
            Log.e(tag, "onClick: " + position + " >" + repeatClickEnabled);
            if (checkedPosition == position && !repeatClickEnabled)
                return;
            if (selectable) {
                checkedPosition = position;
                notifyDataSetChanged();
            }
            if (listener != null)
                listener.onValueChanged(position, effects.get(position));
        }
    }

    /**
     * Notifies the listener even when p is already checked. When a listener is set, p must be a
     * valid index because the item is looked up.
     */
    public void selectItem(int p) {
        this.checkedPosition = p;
        if (listener != null) {
            listener.onValueChanged(p, effects.get(p));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ExtListItemStyle borderView;

        EffectViewHolder(View itemView) {
            super(itemView);
            nameView = $(itemView, R.id.tv_name);
            borderView = $(itemView, R.id.item_border);
        }
    }
}
