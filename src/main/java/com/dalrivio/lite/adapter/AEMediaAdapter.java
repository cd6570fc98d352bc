/*
 * Lists the media slots of a template, leaving out text slots. A slot with a media object shows a
 * thumbnail, and a slot without one shows a type label. checkedPosition marks the selected slot.
 * findSelectedIndex sets it from a playback time, and clicks set it from the UI, each refreshing
 * the affected rows. Thumbnails come from the thumb path when that file exists, otherwise from the
 * media path, and load through the injected image fetcher.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AEMediaAdapter extends BaseRVAdapter<AEMediaAdapter.MediaViewHolder> {
    private LayoutInflater inflater;
    private String logTag = "AEModeAdapter";
    private List<AEMediaInfo> mediaList = new ArrayList<>();
    private GalleryImageFetcher imageFetcher;

    /**
     * The context is not kept. The inflater is created lazily from the first parent view.
     */
    public AEMediaAdapter(Context context, GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    // 根据当前时间设置选中片段
    public int findSelectedIndex(int time) {
        // Compares the time, after msToSeconds, with each slot's range from getTimeOffset to
        // getTimeOffset plus getScaleY.
        int count = mediaList.size();
        float f = TimeUtils.msToSeconds(time);
        AEMediaInfo hit = null;
        for (int i = 0; i < count; i++) {
            AEMediaInfo mi = mediaList.get(i);
            if (mi.getMediaObject() == null)
                continue;
            // The start is inclusive and the end exclusive. Where ranges overlap, the latest start
            // wins, and on equal starts the later index wins because of the >= test. Example with
            // converted time 2.5: ranges 0–3 and 2–5 select the second.
            if ((mi.getTimeOffset() <= f && f < mi.getTimeOffset() + mi.getScaleY())) {
                if (hit == null || mi.getTimeOffset() >= hit.getTimeOffset()) {
                    hit = mi;
                }
            }
        }
        // With no hit, slot 0 is selected, even when it has no media.
        int pos = 0;
        if (null != hit) {
            pos = mediaList.indexOf(hit);
        }
        // Repeated calls that find the same slot cause no refresh.
        if (checkedPosition != pos) {
            checkedPosition = pos;
            notifyDataSetChanged();
        }
        return checkedPosition;
    }

    /**
     * A negative index or null info only triggers a refresh. An index past the end throws from
     * List.set.
     */
    public void setMedia(int idx, AEMediaInfo mediaInfo) {
        if (idx >= 0 && null != mediaInfo)
            mediaList.set(idx, mediaInfo);

        notifyDataSetChanged();
    }

    public void setMediaList(List<AEMediaInfo> pMediaInfos) {
        mediaList.clear();
        AEMediaInfo mediaInfo;
        int count = pMediaInfos.size();
        for (int i = 0; i < count; i++) {
            mediaInfo = pMediaInfos.get(i);
            // Text slots are dropped, so adapter positions can differ from the indices in the
            // given list.
            if (mediaInfo.getMediaType() != AEMediaInfo.MediaType.TEXT)
                mediaList.add(mediaInfo);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        AEMediaInfo mediaInfo = getMedia(position);
        return mediaInfo.getMediaType().ordinal();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(pParent.getContext());
        }

        View itemView;
        itemView = inflater.inflate(R.layout.veliteuisdk_item_ae_media_image_layout, pParent, false);

        MediaClickListener listener = new MediaClickListener();
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);

        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position, List<Object> payloads) {
        // Clicks notify with a payload, so they land here and skip resetting the listener's
        // position.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            //对于只更新选中状态的，做了优化处理，避免重新加载图片，提高滑动流畅度
            updateViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        // Every holder gets its listener in onCreateViewHolder, so the tag is always present here.
        MediaClickListener listener = (MediaClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        updateViewHolder(holder, position);
    }

    private void updateViewHolder(MediaViewHolder holder, int position) {
        AEMediaInfo mediaInfo = mediaList.get(position);
        MediaObject mediaObject = mediaInfo.getMediaObject();
        if (mediaObject != null) {
            holder.typeView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.VISIBLE);
            String path;
            if (FileUtils.isExist(mediaInfo.getThumbPath())) {
                path = mediaInfo.getThumbPath();
            } else {
                path = mediaInfo.getMediaObject().getMediaPath();
            }
            imageFetcher.loadImage(path, holder.thumbView);
            // Only slots with media show the selection marker.
            holder.selectView.setVisibility(checkedPosition == position ? View.VISIBLE : View.GONE);
            holder.durationView.setVisibility(View.GONE);

        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
            // An empty slot hides its type label while it is selected.
            if (position == checkedPosition){
                holder.typeView.setVisibility(View.GONE);
            }else {
                holder.typeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public AEMediaInfo getMedia(int idx) {
        // Returns null outside 0 to count-1, for example for -1 or for count itself.
        if (idx >= 0 && idx <= getItemCount() - 1) {
            return mediaList.get(idx);
        }
        return null;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView durationView;
        ImageView thumbView;
        View selectView;

        MediaViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tvMediaType);
            durationView = itemView.findViewById(R.id.tvDuration);
            thumbView = itemView.findViewById(R.id.ivItemImage);
            selectView = itemView.findViewById(R.id.v_ae_select);
        }
    }

    class MediaClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            LogUtil.i(logTag, "onClick: >>" + position + " " + checkedPosition);
            // A click on the selected slot reports it again without changing the selection.
            // itemClickListener must be set before any click.
            if (checkedPosition == position) {
                itemClickListener.onItemClick(position, getMedia(position));
            } else {

                // The old row is refreshed only if something was selected before, then the new row
                // is refreshed. Both carry a payload, so they rebind through updateViewHolder
                // only.
                int oldPosition = checkedPosition;
                checkedPosition = position;

                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition, oldPosition);
                }
                notifyItemChanged(checkedPosition, oldPosition);

                itemClickListener.onItemClick(position, getMedia(position));
            }
        }
    }
}
