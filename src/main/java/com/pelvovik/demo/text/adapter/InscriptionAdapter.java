/*
 * Shows a RecyclerView list of InscriptionInfo entries, each row giving the title and all lines
 * joined together. Taps on a row's use view and dropdown view go to the listener inherited from
 * BaseRVAdapter as onIndexed with -1 or -3, which InscriptionFragment reads as use and edit.
 */
package com.pelvovik.demo.text.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.text.bean.InscriptionInfo;

import java.util.ArrayList;

public class InscriptionAdapter extends BaseRVAdapter<InscriptionAdapter.ItemViewHolder> {


    /**
     * Starts empty and is swapped as a whole by setItems; the Context given to the constructor is
     * not kept.
     */
    private ArrayList<InscriptionInfo> items;

    public InscriptionAdapter(Context context) {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InscriptionInfo anchorBean = items.get(position);
        holder.nameView.setText(anchorBean.getTitle());
        holder.detailsView.setText(anchorBean.getJoinedText());

        // Click listeners are set again on every bind because holders are recycled for other
        // positions, and each lambda captures this row's bean.
        holder.useView.setOnClickListener(v -> onSelectClick(anchorBean, v));
        holder.dropdownView.setOnClickListener(v -> onEditClick(anchorBean, v));

    }


    private void onSelectClick(InscriptionInfo anchorBean, View v) {
        if (listener != null) {
            // -1 is the code for using this entry; the caller tells it apart from -3 by this
            // number only.
            listener.onIndexed(-1, anchorBean);
        }
    }

    private void onEditClick(InscriptionInfo anchorBean, View v) {

        if (listener != null)
            listener.onIndexed(-3, anchorBean);
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tts_item_text_layout, parent, false);

        return new ItemViewHolder(inflater);
    }

    public void setItems(ArrayList<InscriptionInfo> items) {
        // The list is held by reference, not copied, and must not be null because getItemCount
        // calls size on it; notifyDataSetChanged redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {


        TextView nameView;
        TextView detailsView;
        View dropdownView;
        View useView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_anchor_name);
            detailsView = itemView.findViewById(R.id.tv_anchor_details);
            dropdownView = itemView.findViewById(R.id.iv_dropdown);
            useView = itemView.findViewById(R.id.tv_use);
        }
    }

}
