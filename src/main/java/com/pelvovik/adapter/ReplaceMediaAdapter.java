/*
 * Shows a numbered list of replaceable template media as cover thumbnails. Each row has a kind
 * label, a duration or text caption, and an edit badge, and these depend on whether the row is the
 * checked one and whether the item is locked. setMediaList copies the given items into the
 * adapter's own list and redraws every row. onCreateViewHolder attaches one MediaClickListener per
 * row view and stores it as the view's tag. onBindViewHolder rebinds that listener to the current
 * position, so a click reports the item shown there, moves the inherited checkedPosition to it and
 * redraws all rows so captions and badges follow the selection.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.SafeClickListener;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.edit.OriginView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * setMediaList and the click handler both redraw the whole list; the suppression silences lint's
 * warning about those full refreshes.
 */
@SuppressLint("NotifyDataSetChanged")
public class ReplaceMediaAdapter extends BaseRVAdapter<ReplaceMediaAdapter.ReplaceMediaHolder> {
    private Context context;
    /**
     * Glide request manager used for every cover and edit-badge load in this adapter.
     */
    private RequestManager requestManager;
    private OnMediaClickListener mediaClickListener;
    /**
     * Starts empty until setMediaList fills it, and getItemCount reports its size.
     */
    private ArrayList<ReplaceMedia> mediaList;
    /**
     * Passed as both width and height to the cover loader, so every cover is requested at the same
     * square size.
     */
    private int coverSize;

    /**
     * Caches the row's child views, looked up once from item_media, so binding does not search the
     * view tree again.
     */
    static class ReplaceMediaHolder extends RecyclerView.ViewHolder {
        ShapeableImageView coverImage;
        TextView timeText;
        TextView typeText;
        ImageView editIcon;
        LinearLayout editLayout;
        OriginView originView;
        ImageView typeIcon;
        TextView positionText;
        TextView wordText;

        ReplaceMediaHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            editIcon = itemView.findViewById(R.id.iv_edit);
            editLayout = itemView.findViewById(R.id.rl_edit);
            wordText = itemView.findViewById(R.id.tv_word);
            typeText = itemView.findViewById(R.id.tv_type);
            timeText = itemView.findViewById(R.id.tv_time);
            typeIcon = itemView.findViewById(R.id.iv_type);
            originView = itemView.findViewById(R.id.origin);

            positionText = itemView.findViewById(R.id.tv_position);
        }
    }

    /**
     * context is kept for string and color lookups during binding; the list starts empty, so no
     * rows show before setMediaList.
     */
    public ReplaceMediaAdapter(Context context, RequestManager requestManager, int coverSize) {
        this.context = context;
        mediaList = new ArrayList<>();
        this.requestManager = requestManager;
        this.coverSize = coverSize;
    }

    /**
     * May stay unset; clicks then still move the selection and redraw, but nothing is reported.
     */
    public void setMediaClickListener(OnMediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later edits to that list reach
     * the adapter only through another call.
     */
    public void setMediaList(List<ReplaceMedia> mediaList) {
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * The tag cast depends on onCreateViewHolder having stored a MediaClickListener as the row's
     * tag; rebinding it here is what makes a recycled row's click refer to the item it now shows.
     */
    @Override
    public void onBindViewHolder(@NonNull ReplaceMediaHolder holder, int position) {
        ((MediaClickListener) holder.itemView.getTag()).bind(holder.coverImage, position);

        // Reset first because a recycled view may have been made invisible by the branch for other
        // types further down.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia info = mediaList.get(position);
        GlideImageLoader.loadImageWithCorners(requestManager, holder.coverImage, info.getCover(), false, coverSize, coverSize, 10);
        // TypePip, TypeScene and TypeWater items share one layout: a duration caption instead of
        // text, a type icon chosen by locking type, and an edit badge.
        if (info.getMediaType() == ReplaceType.TypePip || info.getMediaType() == ReplaceType.TypeScene || info.getMediaType() == ReplaceType.TypeWater) {
            holder.wordText.setVisibility(View.GONE);
            // The duration caption is hidden on the checked row, where the edit layout appears
            // instead; for locked items it is hidden on every row further down.
            holder.timeText.setVisibility(position == checkedPosition ? View.GONE : View.VISIBLE);

            // The item's own duration goes through TimeUtils.msToSeconds first, while a linked
            // MediaObject's duration is formatted as it is. Both print with one decimal place and
            // an s suffix, e.g. a value of 2.54 prints as 2.5s, and the fixed locale keeps the
            // decimal separator a dot on any device.
            MediaObject it = info.getMediaObject();
            if (it == null) {
                holder.timeText.setText(String.format(Locale.CHINA, "%.1fs", TimeUtils.msToSeconds(info.getDuration())));
            } else {
                holder.timeText.setText(String.format(Locale.CHINA, "%.1fs", it.getDuration()));
            }

            // The final visibility is settled by the locking type: LockingImage and LockingVideo
            // show their matching icons, and any other value hides the icon.
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (info.getLockingType() == LockingType.LockingImage) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.edit_item_image);
            } else if (info.getLockingType() == LockingType.LockingVideo) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.edit_item_video);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }

            // A locked item always shows its edit layout and never a duration, with a different
            // badge on the checked row. An unlocked item shows the generic edit badge only on the
            // checked row.
            if (info.isLocking()) {
                if (checkedPosition == position) {
                    GlideImageLoader.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit);
                } else {
                    GlideImageLoader.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit_n);
                }
                holder.timeText.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                GlideImageLoader.loadResource(requestManager, holder.editIcon, R.drawable.ic_cover_edits);
                holder.editLayout.setVisibility(position == checkedPosition ? View.VISIBLE : View.GONE);
            }
        } else if (info.getMediaType() == ReplaceType.TypeWord) {
            holder.wordText.setVisibility(position == checkedPosition ? View.GONE : View.VISIBLE);
            holder.wordText.setText(info.getText());

            holder.timeText.setVisibility(View.GONE);

            holder.typeIcon.setVisibility(View.GONE);
            if (info.isLocking()) {
                if (checkedPosition == position) {
                    GlideImageLoader.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit);
                } else {
                    GlideImageLoader.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit_n);
                }
                holder.timeText.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                GlideImageLoader.loadResource(requestManager, holder.editIcon, R.drawable.ic_cover_edits);
                holder.editLayout.setVisibility(position == checkedPosition ? View.VISIBLE : View.GONE);
            }
        } else {
            // INVISIBLE keeps the row's space in the layout; the row still gets its cover, label,
            // stroke and number set below.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

        // The label is picked by type, and the final branch clears it so a recycled row does not
        // keep the previous item's label.
        if (info.getMediaType() == ReplaceType.TypeScene) {
            holder.typeText.setText(context.getString(R.string.primary_media));
        } else if (info.getMediaType() == ReplaceType.TypePip) {
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        } else if (info.getMediaType() == ReplaceType.TypeWater) {
            holder.typeText.setText(context.getString(R.string.edit_menu_watermark));
        } else if (info.getAddTextList().size() > 0 && info.getMediaType() == ReplaceType.TypeWord) {
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        } else {
            holder.typeText.setText(null);
        }

        // The checked row's cover gets a progress_between stroke; other rows get transparent,
        // which removes a stroke a recycled view may still carry.
        holder.coverImage.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition == position ? R.color.progress_between : R.color.transparent));

        // Numbers start at one, so position 0 reads 1.
        holder.positionText.setText(String.valueOf(position + 1));
    }


    /**
     * Each row view gets one MediaClickListener, used both as its click handler and as its tag so
     * onBindViewHolder can reach it without a holder field.
     */
    @NonNull
    @Override
    public ReplaceMediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);

        MediaClickListener itemClickListener = new MediaClickListener();
        view.setOnClickListener(itemClickListener);
        view.setTag(itemClickListener);
        return new ReplaceMediaHolder(view);
    }


    /**
     * Click handler for one row view, rebound on every bind. The view it holds is the cover image
     * passed in by onBindViewHolder, so that is the view handed to onMediaClick, not the whole
     * row.
     */
    public class MediaClickListener extends SafeClickListener {
        private int position;
        private View itemView;

        @Override
        protected void onSingleClick(View view) {
            // The outer listener runs before checkedPosition moves, so during its callback
            // checkedPosition still holds the previous selection.
            if (mediaClickListener != null) {
                mediaClickListener.onMediaClick(itemView, position, mediaList.get(position));
            }
            // Clicking the already checked row keeps the selection but still redraws every row.
            if (checkedPosition != position) checkedPosition = position;
            notifyDataSetChanged();
        }

        public void bind(View itemView, int position) {
            this.position = position;
            this.itemView = itemView;
        }

    }

    /**
     * Receives the clicked row's cover view, its adapter position and its item.
     */
    public interface OnMediaClickListener {
        void onMediaClick(View view, int position, ReplaceMedia item);
    }
}
