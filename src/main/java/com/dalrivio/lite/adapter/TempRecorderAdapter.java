/*
 * Shows template thumbnails with titles, lets the user pick one, and draws download progress on
 * the picked thumbnail. A click passes through selectItem, which moves checkedPosition and hands
 * the template to the item-click listener. Downloads then run startDownload, setProgress
 * repeatedly, and finishDownload or failDownload, each moving checkedPosition to the item and
 * setting the shared progress. Progress-only updates arrive as bind payloads, so they redraw just
 * the progress.
 */
package com.dalrivio.lite.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.lite.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TempRecorderAdapter extends BaseRVAdapter {


    /**
     * Own copy of the templates; positions passed to the public methods must be in range, since
     * ArrayList get and set throw otherwise.
     */
    private ArrayList<AETemplateInfo> templates = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Thumbnail last shown as checked, kept so an accepted click can uncheck it directly without a
     * full rebind.
     */
    private ExtRoundRectSimpleDraweeView selectedView;
    /**
     * Progress for the item at checkedPosition only: 1 after startDownload, whatever setProgress
     * passes, 0 after finish or failure; other items draw 0.
     */
    private int progress = 100;
    private long lastClickTime = 0;


    @NonNull
    @Override
    public TempHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemView((TempHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemView((TempHolder) holder, position, payloads);
    }

    public TempHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = inflater.inflate(R.layout.veliteuisdk_item_recorder_temp, parent, false);
        return new TempHolder(itemView);
    }

    public void bindItemView(TempHolder holder, final int position) {
        final AETemplateInfo info = getTemplate(position);
        if (info == null)
            return;
        ImageLoader.loadImage(holder.thumbnailView, info.getIconPath());
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
        holder.titleView.setText(info.getName());
        if (TextUtils.isEmpty(info.getDataPath())) {
            // An empty data path shows the download icon, except on the checked item mid-download;
            // after startDownload(3) progress is 1, so item 3 hides its icon.
            if (checkedPosition == position && progress != 100 && progress != 0) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        // This listener replaces the one set above, so clicks call selectItem and swap the checked
        // thumbnail once the click is accepted.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtRoundRectSimpleDraweeView simpleDraweeView = ((ExtRoundRectSimpleDraweeView) v);
                selectItem(position);
                // A rejected click returns here; if this item was already checked, selectItem does
                // nothing but the thumbnail is still marked checked.
                if (checkedPosition != position)
                    return;
                simpleDraweeView.setChecked(true);
                if (selectedView != null && selectedView != v)
                    selectedView.setChecked(false);
                selectedView = simpleDraweeView;
            }
        });
        if (position == checkedPosition) {
            holder.thumbnailView.setChecked(true);
            selectedView = holder.thumbnailView;
        } else {
            holder.thumbnailView.setChecked(false);
        }
        updateProgress(holder, position);
    }

    /**
     * setProgress always sends a payload, so its updates take the else branch.
     */
    public void bindItemView(TempHolder holder, int position, List<Object> payloads) {
        // A bind with payloads only refreshes the download progress
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else {
            updateProgress(holder, position);
        }
    }


    /**
     * Accepts a click only if a listener is set, the item is not already checked, more than 1000
     * ms passed since the last accepted click and the template is not downloading; clicks on two
     * items at 0 ms and 600 ms move checkedPosition only once.
     */
    private void selectItem(int position) {
        if (itemClickListener != null) {
            AETemplateInfo info = getTemplate(position);
            if (position != checkedPosition) {
                if (System.currentTimeMillis() - lastClickTime > 1000 && !info.isDownLoading()) {
                    checkedPosition = position;
                    itemClickListener.onItemClick(position, info);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }
    }

    public void updateTemplate(AETemplateInfo template, int position) {
        templates.set(position, template);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input clears the list; elements are copied into the adapter's own list, so
     * later changes to the caller's list do not show here.
     */
    public void setTemplates(List<AETemplateInfo> templates) {
        this.templates.clear();
        if (templates != null && templates.size() > 0)
            this.templates.addAll(templates);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Resetting non-checked items to 0 clears a bar left on a recycled view.
     */
    private void updateProgress(TempHolder holder, int position) {
        if (position == checkedPosition) {
            holder.thumbnailView.setProgress(progress);
        } else {
            holder.thumbnailView.setProgress(0);
        }
    }

    /**
     * The downloading flag makes selectItem ignore clicks on this item, and progress 1 hides its
     * download icon.
     */
    public void startDownload(int position) {
        AETemplateInfo info = getTemplate(position);
        info.setDownLoading(true);
        checkedPosition = position;
        progress = 1;
        notifyDataSetChanged();
    }

    public void setProgress(int position, int progress) {
        checkedPosition = position;
        this.progress = progress;
        // The payload is non-empty, so the item rebinds through updateProgress only; its text is
        // not read.
        notifyItemRangeChanged(position, 1, position + "");
    }

    /**
     * With progress back to 0, the icon's visibility depends only on the data path.
     */
    public void finishDownload(int position) {
        AETemplateInfo info = getTemplate(position);
        info.setDownLoading(false);
        checkedPosition = position;
        progress = 0;
        notifyDataSetChanged();
    }

    public void failDownload(int position) {
        getTemplate(position).setDownLoading(false);
        checkedPosition = position;
        progress = 0;
        notifyDataSetChanged();
    }


    public AETemplateInfo getTemplate(int position) {
        return templates.get(position);
    }

    class TempHolder extends RecyclerView.ViewHolder {


        TextView titleView;

        PreviewFrameLayout frameLayout;

        ExtRoundRectSimpleDraweeView thumbnailView;

        private ImageView downloadIcon;

        public TempHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvItemCaption);
            downloadIcon = itemView.findViewById(R.id.iv_down);
            thumbnailView = itemView.findViewById(R.id.ivItemImage2);
            frameLayout = itemView.findViewById(R.id.pfl);
            frameLayout.setAspectRatio(1.0);
        }
    }

}
