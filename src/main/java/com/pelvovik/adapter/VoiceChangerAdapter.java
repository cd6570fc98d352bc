/*
 * Lists music effect names and tracks the checked row. setEffects replaces the list and sets the
 * check. Tapping a row's border view moves the check, redraws, and reports the effect to the
 * listener. A tap on the already-checked row is ignored unless the base adapter's
 * enableRepeatClick is set.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class VoiceChangerAdapter extends BaseRVAdapter<VoiceChangerAdapter.VoiceChangerViewHolder> {
    private final Context context;

    /**
     * Created from the first parent's context and reused for every later holder.
     */
    private LayoutInflater inflater;


    private final List<MusicEffectInfo> effects;


    public VoiceChangerAdapter(Context context) {
        this.context = context;
        effects = new ArrayList<>();
    }



    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * Null clears the list. selIndex is used as given without a range check, so -1 leaves no row
     * checked.
     */
    public void setEffects(ArrayList<MusicEffectInfo> effects, int selIndex) {
        this.effects.clear();
        if (null != effects) {
            this.effects.addAll(effects);
        }
        this.checkedPosition = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceChangerViewHolder viewHolder, int i) {
        final int position = i;

        // The tap handler is set on borderStyle, not on itemView.
        viewHolder.borderStyle.setOnClickListener(view -> {
            if (checkedPosition == position && !enableRepeatClick) {
                return;
            }
            // The check moves and the rows redraw before the listener is told.
            checkedPosition = position;
            notifyDataSetChanged();
            if (null != listener) {
                listener.onIndexed(position, effects.get(position));
            }
        });

        MusicEffectInfo info = effects.get(position);
        viewHolder.nameText.setText(info.getText());
        viewHolder.borderStyle.setSelected(checkedPosition == position);
        // The background color is resolved again on every bind.
        viewHolder.borderStyle.setBackColor(ContextCompat.getColor(context, R.color.vemultitrack_recorder_new_272727));

    }


    @NonNull
    @Override
    public VoiceChangerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = inflater.inflate(R.layout.item_music_effect_layout, parent, false);
        return new VoiceChangerViewHolder(itemView);
    }

    class VoiceChangerViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ExtListItemStyle borderStyle;
        VoiceChangerViewHolder(View v) {
            super(v);
            nameText = $(v,R.id.tv_name);
            borderStyle = $(v,R.id.item_border);

        }
    }
}
