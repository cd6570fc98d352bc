/*
 * Lists transition choices, each with a rounded cover image and a name, and colors the checked
 * row's name with the theme color. setItems and setChecked set the checked position and redraw
 * everything. A tap only reports the position and its TransitionInfo to the listener, so the host
 * must call setChecked to move the highlight.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.TransitionInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.TransitionHolder> {
    private String _Tag = "TransitionAdapter";
    /**
     * Both colors are resolved once in the constructor from the Context given there.
     */
    private int selectedColor;
    private int normalColor;
    private ArrayList<TransitionInfo> items;
    private LayoutInflater inflater;//界面布局管理器
    private final RequestManager glide;

    public TransitionAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        selectedColor = ContextCompat.getColor(context, R.color.theme_color);
        normalColor = ContextCompat.getColor(context, R.color.transparent_white);
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    public TransitionInfo getItemAt(int position) {
        if (position < getItemCount())
            return items.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(final TransitionHolder holder, final int position) {
        TransitionInfo item = items.get(position);
        boolean selected = false;
        if (checkedPosition == position) {
            selected = true;
        }
        holder.icon.setChecked(selected);
        // A null entry skips setting the title text and loading the cover. The checked state and
        // title color are still applied below.
        if (item != null) {
            holder.title.setText(item.getName());
            String url = item.getCover();
            GlideUtils.loadRoundedImage(glide, holder.icon, url, 5);

        }

        holder.title.setTextColor(selected ? selectedColor : normalColor);
        // Tapping does not change checkedPosition here; it only reports the choice.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onValueChanged(position, items.get(position));
            }
        });
    }

    @Override
    public TransitionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate布局
        View itemView = inflater.inflate(R.layout.vepub_transiton_item_layout, parent, false);
        TransitionHolder holder = new TransitionHolder(itemView);
        return holder;
    }

    public void setItems(List<TransitionInfo> list, int selectedPosition) {
        items.clear();
        if (list != null && list.size() > 0)
            items.addAll(list);
        checkedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * A full refresh is used because both the old and the new checked rows need redrawing.
     */
    @Override
    public void setChecked(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    class TransitionHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView icon;
        TextView title;

        public TransitionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.transition_item_icon);
            title = itemView.findViewById(R.id.transition_item_text);
        }
    }
}
