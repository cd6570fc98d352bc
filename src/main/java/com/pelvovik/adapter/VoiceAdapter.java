/*
 * Shows a list of ItemVoice entries and tracks which one is checked. setVoices fills the list and
 * finds the checked entry by its ShortName. A bind draws the checked row with white text, a
 * visible adjust area and a selected border. A click reports the voice to the listener, moves the
 * check and redraws. Row 0 can show a cover picture in place of its title when its voice has a
 * cover drawable.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends BaseRVAdapter<VoiceAdapter.VoiceViewHolder> {

    private final Context context;


    /**
     * Read once from bg_gray and applied to the background style of each new holder.
     */
    private int backgroundColor;


    /**
     * Filled in place by setVoices, which copies the given entries into it.
     */
    private List<ItemVoice> voices = new ArrayList<>();




    public VoiceAdapter(Context context) {
        this.context = context;
        backgroundColor = ContextCompat.getColor(context,R.color.bg_gray);
    }

    @NonNull
    @Override
    public VoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(context)
                        .inflate(R.layout.item_voice_layout,parent,false);
        VoiceViewHolder viewHolder = new VoiceViewHolder(itemView);
        viewHolder.bgStyle.setBackColor(backgroundColor);
        return viewHolder;
    }

    /**
     * A click on the already-checked row still notifies the listener. The check moves even when no
     * listener is set.
     */
    private void onItemClick(int position,ItemVoice itemVoice,View v){
        if(listener!=null){
            listener.onIndexed(position,itemVoice);
        }
        this.checkedPosition =position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    /**
     * voices must not be null. The selection is the first entry whose ShortName equals voice; no
     * match, or a null voice, gives -1 (nothing checked).
     */
    public void setVoices(List<ItemVoice> voices,String voice) {
        this.voices.clear();
        this.voices.addAll(voices);
        if(voice!=null){
            checkedPosition = -1;
            for(int i=0;i<voices.size();i++){
                if(voices.get(i).getShortName()!=null&&voices.get(i).getShortName().equals(voice)){
                    checkedPosition = i;
                    break;
                }
            }
        }else{
            checkedPosition = -1;
        }

        notifyDataSetChanged();
    }

    /**
     * Throws for an index outside the list, as List.get does.
     */
    public ItemVoice getVoice(int position){
        return voices.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceViewHolder holder, int position) {
        ItemVoice item = getVoice(position);
        // A cover drawable of -1 means there is none, and only row 0 shows a cover. The picture
        // replaces the title, whose view becomes invisible so the row keeps its size. The adjust
        // area is hidden even if this row is checked.
        if(item.getDrawableCover()!=-1&&position == 0){
            holder.iconView.setBackgroundResource(item.getDrawableCover());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.adjustLayout.setVisibility(View.GONE);
        }else{
            holder.nameText.setText(item.getTitle());
            // The checked row draws white text and shows the adjust area. Other rows use the pad
            // button text color and hide it.
            holder.nameText.setTextColor(checkedPosition ==position?context.getResources().getColor(R.color.white):context.getResources().getColor(R.color.pad_btn_text_color));
            holder.adjustLayout.setVisibility(checkedPosition ==position ?View.VISIBLE:View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(v -> onItemClick(position,item,v));


        // The border shows the check for both kinds of row, whether cover or title.
        holder.borderStyle.setSelected(checkedPosition ==position);

    }

    /**
     * Holds the views of item_voice_layout; bgStyle is tinted once when the holder is created.
     */
    static class VoiceViewHolder extends RecyclerView.ViewHolder{
        ExtListItemStyle borderStyle;
        ExtListItemStyle bgStyle;
        TextView nameText;
        ImageView iconView;
        private View adjustLayout;

        VoiceViewHolder(View v) {
            super(v);
            bgStyle = v.findViewById(R.id.bg_style);
            borderStyle = v.findViewById(R.id.ivBorder);
            nameText = v.findViewById(R.id.tv_name);
            adjustLayout = v.findViewById(R.id.llAdjust);
            iconView = v.findViewById(R.id.icon);
        }
    }
}
