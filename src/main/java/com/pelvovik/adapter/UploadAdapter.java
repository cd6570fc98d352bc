/*
 * Lists ISortApi items by name, with an icon that marks the checked row. A click reports the row
 * through the base adapter's listener only when it is not already checked, and then every row is
 * redrawn to move the icon.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadViewHolder> {


    private final ArrayList<ISortApi> items;




    public UploadAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Replaces the list, and null clears it. The checked position is kept as a number, so after a
     * replace it can point at a different item.
     */
    public void setItems(List<ISortApi> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_upload,parent,false);
        return new UploadViewHolder(itemView);
    }

    /**
     * Clicking the checked row again only redraws. With no listener set the checked row never
     * changes, because the assignment sits inside the listener check.
     */
    private void onItemClick(int position,ISortApi itemVoice,View v){
        if(listener!=null && checkedPosition != position){
            checkedPosition =position;
            listener.onIndexed(position,itemVoice);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        ISortApi item = items.get(position);

        holder.nameText.setText(item.getName());
        // The checked row gets the selected icon and every other row the normal one.
        holder.iconView.setImageResource(checkedPosition ==position ?R.drawable.ic_voice_savelocal_sel:R.drawable.ic_voice_savelocal_nor);

        holder.itemView.setOnClickListener(v -> onItemClick(position,item,v));
    }

    /**
     * Static holder for the name text and the state icon of item_upload.
     */
    static class UploadViewHolder  extends RecyclerView.ViewHolder {



        private final TextView nameText;
        private final ImageView iconView;


        public UploadViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.icon);
        }
    }
}
