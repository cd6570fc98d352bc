/*
 * Lists templates, each with a cover frame kept at the template's aspect ratio, an icon loaded at
 * half the cover width and height, and a name. A click records the row in checkedPosition and
 * reports the template. The bind draws no selected state. setTemplates replaces the list and
 * refreshes, while clearTemplates empties it without notifying.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.lite.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * AE模板列表适配器
 */
public class AEModeAdapter extends BaseRVAdapter<AEModeAdapter.ModeViewHolder> {
    private LayoutInflater inflater;
    private String logTag = "AEModeAdapter";
    private List<AETemplateInfo> templates = new ArrayList<>();

    /**
     * The context is unused. The inflater comes from the first parent view.
     */
    public AEModeAdapter(Context context) {

    }

    public void setTemplates(List<AETemplateInfo> pTemplateInfos) {
        templates.clear();
        // A null or empty argument leaves the list empty rather than failing.
        if (null != pTemplateInfos && pTemplateInfos.size() > 0) {
            templates.addAll(pTemplateInfos);
        }

        notifyDataSetChanged();
    }

    public void clearTemplates() {
        templates.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(pParent.getContext());
        }

        View itemView;
        itemView = inflater.inflate(R.layout.veliteuisdk_item_ae_mode_layout, pParent, false);

        ModeClickListener listener = new ModeClickListener();
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);

        return new ModeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ModeViewHolder holder, int position) {
        ModeClickListener listener = (ModeClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        AETemplateInfo template = templates.get(position);
        holder.previewFrame.setAspectRatio(template.getCoverAsp());
        // Example: a cover reported as 720x1280 has its icon requested at 360x640.
        ImageLoader.loadImage(holder.imageView, template.getIconPath(), false, template.getCoverWidth() / 2, template.getCoverHeight() / 2, 2);
        holder.titleView.setText(template.getName());
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public AETemplateInfo getTemplate(int idx) {
        // Returns null for any index outside the list.
        if (idx >= 0 && idx <= getItemCount() - 1) {
            return templates.get(idx);
        }
        return null;
    }

    class ModeViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout previewFrame;
        TextView titleView;
        ImageView imageView;

        ModeViewHolder(View itemView) {
            super(itemView);
            previewFrame = itemView.findViewById(R.id.previewFrame);
            titleView = itemView.findViewById(R.id.tvTitle);
            imageView = itemView.findViewById(R.id.ivItemImage);
        }
    }

    class ModeClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // The selection is stored even when no item listener is set.
            checkedPosition = position;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, getTemplate(position));
            }
        }
    }
}
