/*
 * Shows sticker templates as icons with captions and marks one checked row (lastCheck) with a
 * colored stroke and, while its data downloads, a progress ring. Row 0 with no name and no icon
 * acts as a "none" entry, drawn with fixed art and no download icon. A tap on a row without local
 * data goes through selectTemplate, which debounces taps and skips templates already downloading.
 * Rows with data, and the none entry, are reported and checked at once. setProgress feeds the
 * ring, and a payload bind redraws only the checked state.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.camera.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸列表适配器
 */
public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.StickerHolder> {
    private ArrayList<AETemplateInfo> items;
    private LayoutInflater inflater;
    private Context context;


    /**
     * One progress value for the whole list; only the checked row draws it.
     */
    private int downloadProgress;

    /**
     * Time of the last accepted selectTemplate call, used for the 200 ms debounce.
     */
    private long lastClickTime;
    private RequestManager glide;

    public StickerDataAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
        this.items = new ArrayList<>();
    }

    /**
     * Replaces all items and clears the check; the list must not be null, since addAll reads it.
     */
    public void setItems(List<AETemplateInfo> list) {
        items.clear();
        items.addAll(list);
        lastCheck = -1;
        notifyDataSetChanged();
    }

    /**
     * The download progress shown on the checked row (0 hides the ring).
     */
    public void setProgress(int position, int progress) {
        // Stored even when the position is not checked, but only the checked row is redrawn. The
        // payload is the progress value, and the payload bind only checks that a payload is
        // present.
        downloadProgress = progress;
        if (position == lastCheck) {
            notifyItemChanged(position, progress);
        }
    }

    private void onItemClicked(int position, AETemplateInfo item, View view) {
        // Taps on the checked row do nothing. An item without data goes through selectTemplate
        // unless it is row 0 with no name. Example: row 0 with a null name and an empty data path
        // takes the direct branch.
        if (lastCheck != position) {
            AETemplateInfo target = getItem(position);
            if (TextUtils.isEmpty(target.getDataPath()) && (position != 0 || item.getName() != null)) {
                selectTemplate(position);
            } else {
                mOnItemClickListener.onItemClick(position, target);
                // The listener is told before lastCheck moves, and then all rows rebind so the
                // stroke follows.
                lastCheck = position;
                notifyDataSetChanged();
            }
        }
    }

    private void selectTemplate(int position) {
        if (mOnItemClickListener != null) {
            AETemplateInfo item = getItem(position);
            // A tap within 200 ms of the last accepted one, or on a template still downloading, is
            // dropped. Example: last accepted at 1000, a tap at 1150 is ignored and one at 1250
            // passes. lastCheck changes here without a rebind.
            if (position != lastCheck && System.currentTimeMillis() - lastClickTime > 200) {
                if (!item.isDownLoading()) {
                    lastCheck = position;
                    mOnItemClickListener.onItemClick(position, item);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }
    }

    private void updateItemState(StickerHolder holder, int position) {
        holder.iconView.setStrokeColor(lastCheck == position
                ? AppCompatResources.getColorStateList(context, R.color.vecamera_progress_between)
                : AppCompatResources.getColorStateList(context, R.color.transparent));

        if (position == lastCheck) {
            // A progress of 0 hides the ring; any positive value shows it.
            if (downloadProgress > 0) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(downloadProgress);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
            }

            // On the checked row, captions of 7 or more characters scroll as a marquee.
            if (holder.captionText.getText().length() >= 7) {
                holder.captionText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.captionText.setEllipsize(null);
            }
        } else {
            holder.captionText.setEllipsize(null);
            holder.progressLayout.setVisibility(View.GONE);
            // The ring is reset on unchecked rows because holders are reused across positions.
            holder.progressBar.setProgress(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public AETemplateInfo getItem(int position) {
        // No range check: ArrayList.get throws for a bad position.
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, final int position) {
        final AETemplateInfo item = getItem(position);
        if (item == null) {
            return;
        }
        // 无 type 图片动态更改
        if (position == 0 && item.getName() == null && item.getIconPath() == null) {
            holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.vecamera_none_bg));
            ImageLoadUtils.loadUrlFull(glide, holder.iconView, null, true, 200, 200, 1, R.drawable.vecamera_none_gray);
            holder.captionText.setText("无");
        } else {
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            ImageLoadUtils.loadUrlFull(glide, holder.iconView, item.getIconPath(), true, 200, 200, 1, R.drawable.vecamera_loading_template);
            holder.captionText.setText(item.getName());
        }
        // 如果路径为空， 显示下载按钮，否则不显示
        if (TextUtils.isEmpty(item.getDataPath())) {
            // For a template without data, the checked row hides the download icon while progress
            // is not 100 so the ring shows instead. The none entry also hides it.
            if (lastCheck == position && downloadProgress != 100) {
                holder.downIcon.setVisibility(View.GONE);
            } else {
                if (position == 0 && item.getName() == null && item.getIconPath() == null) {
                    holder.downIcon.setVisibility(View.GONE);
                } else {
                    holder.downIcon.setVisibility(View.VISIBLE);
                }
            }

        } else {
            holder.downIcon.setVisibility(View.GONE);
        }

        // The listener is rebuilt on each bind so it captures the current position and item.
        holder.iconView.setOnClickListener(view -> onItemClicked(position, item, view));

        updateItemState(holder, position);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // A payload bind only refreshes the stroke, ring and marquee, and skips the image
            // reload.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItemState(holder, position);
        }
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is taken from the first parent's context and reused afterwards.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.vecamera_item_sticker, parent, false);
        return new StickerHolder(view);
    }

    class StickerHolder extends RecyclerView.ViewHolder {
        TextView captionText;
        ImageView downIcon;
        ShapeableImageView iconView;
        ViewGroup progressLayout;
        RoundProgressBar progressBar;

        public StickerHolder(View root) {
            super(root);
            captionText = root.findViewById(R.id.tvItemCaption);
            downIcon = root.findViewById(R.id.iv_down);
            iconView = root.findViewById(R.id.icon);
            progressLayout = root.findViewById(R.id.progressLayout);
            progressBar = root.findViewById(R.id.progressBar);
        }
    }
}
