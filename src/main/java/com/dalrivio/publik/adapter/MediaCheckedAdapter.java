/*
 * Shows an ordered list of MediaObject items as numbered square thumbnails. Items can be reordered
 * by dragging, removed by swiping or the delete button, and opened by tapping the cover. As the
 * ItemTouchListener, onItemMoved swaps the two positions it is given, and onItemCleared sends a
 * single onMove once a drag ends. Swiping and the delete button both remove the item and report
 * onDelete. Missing thumbnails are generated on one background thread and written to each item's
 * cover path, and shutdown stops that thread. setDragEnabled must be called before holders are
 * created, because the cover listener exists only on holders made while dragging was enabled.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ItemTouchListener;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaCheckedAdapter extends RecyclerView.Adapter<MediaCheckedAdapter.MediaViewHolder> implements ItemTouchListener {
    private List<MediaObject> mediaList = new ArrayList<>();
    private LayoutInflater inflater;
    private MediaActionListener actionListener;
    private RequestManager requestManager;
    private boolean hideTypeIcon = false;
    private boolean hideDuration = false;
    private boolean hideDeleteButton = false;
    private int selectedPosition = -1;
    private boolean preciseDuration = false;
    private boolean dragEnabled = true;
    private boolean invertSelection = false;
    private boolean hasMoved = false;
    /**
     * A single thread, so cover jobs run one at a time in the order that binds queue them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaCheckedAdapter() {
    }

    public MediaCheckedAdapter(RequestManager glideRequestManager) {
        this();
        this.requestManager = glideRequestManager;

    }

    @Override
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * An action state of 2 is taken as a drag and sets hasMoved, which onItemCleared later checks.
     * Any non-null holder shows its drag handle while it is held.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {

        if (actionState == 2) {
            hasMoved = true;
        }

        if (viewHolder != null) {
            final Context context = viewHolder.itemView.getContext();
            TimeUtils.adjustWindow(context);
            MediaViewHolder holder = (MediaViewHolder) viewHolder;
            holder.dragHandle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the item and redraws the whole list so the numbers after it shift down, then reports
     * the swiped position to onDelete. A failed remove is only logged, and onDelete is still
     * called and true returned.
     */
    @Override
    public boolean onItemSwiped(int position) {
        try {
            mediaList.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
        if (actionListener != null) {
            actionListener.onDelete(position);
        }
        return true;
    }

    /**
     * Only swaps the entries and animates the move. The numbers on the rows are not refreshed
     * here, which is why onItemCleared redraws the whole list after a drag.
     */
    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Swap the items and notify the adapter
        Collections.swap(mediaList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView rv) {

        if (hasMoved) {
            notifyDataSetChanged();
            // hasMoved is reset so that a later gesture without a drag does not report onMove
            // again.
            hasMoved = false;

            if (actionListener != null) {
                actionListener.onMove();
            }
        }
        if (viewHolder != null) {
            MediaViewHolder holder = (MediaViewHolder) viewHolder;
            holder.dragHandle.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public void addItem(MediaObject media) {
        mediaList.add(media);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (mediaList != null) {
            mediaList.clear();
        } else {
            mediaList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }


    /**
     * Returns null for any index outside 0 to size-1, including -1. The cover job's onEnd relies
     * on this when the holder is no longer bound.
     */
    public MediaObject getItem(int position) {
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return mediaList.get(position);
    }

    /**
     * Returns the adapter's own list, so anything the caller changes in it affects what is shown
     * without a notify.
     */
    public List<MediaObject> getItems() {
        return mediaList;
    }

    /**
     * Counts only items whose type is MEDIA_VIDEO_TYPE, and every other type is left out.
     */
    public int countVideos() {
        int count = 0;
        int n = getItemCount();
        for (int i = 0; i < n; i++) {
            MediaObject mediaObject = getItem(i);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position) {
        // An aspect ratio of 1.0 keeps every thumbnail square.
        holder.previewFrame.setAspectRatio(1.0D);
        // The cover listener's position is refreshed so that a tap on a recycled row reports the
        // right index.
        if (dragEnabled) {
            CoverClickListener coverListener = (CoverClickListener) holder.getTag();
            coverListener.setPosition(position);
        }

        // A hidden delete button never gets a position. A visible one has its tag listener
        // updated, the same way as the cover listener.
        if (hideDeleteButton) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            DeleteClickListener deleteButtonListener = (DeleteClickListener) holder.deleteButton.getTag();
            deleteButtonListener.setPosition(position);
        }

        // Numbers start at 1, so position 0 shows 1.
        holder.numberText.setText(Integer.toString(position + 1));

        // invertSelection flips which rows show the drag handle. Normally only selectedPosition
        // shows it, and when inverted every row except that one does. With selectedPosition at -1,
        // no row shows it normally and every row does when inverted.
        if (invertSelection) {
            holder.dragHandle.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        } else {
            if (position == selectedPosition) {
                holder.dragHandle.setVisibility(View.VISIBLE);
            } else {
                holder.dragHandle.setVisibility(View.GONE);
            }
        }
        final MediaObject media = getItem(position);
        // The bottom strip is hidden only when both the duration and the type icon are hidden.
        if (hideDuration && hideTypeIcon) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            if (hideDuration) {
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.durationText.setVisibility(View.VISIBLE);
                // Precise mode multiplies the duration by 1000 and formats it as milliseconds, so
                // 2.5 becomes 2500. Otherwise the duration is formatted directly as seconds.
                if (preciseDuration) {
                    holder.durationText.setText(
                            TimeFormatUtils.formatMillis((long) (media.getDuration() * 1000), false));
                } else {
                    holder.durationText.setText(TimeFormatUtils.formatSeconds(media.getDuration()));
                }
            }
            if (hideTypeIcon) {
                holder.typeIcon.setVisibility(View.GONE);
            } else {
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {

                    holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_video);
                } else {
                    // A non-video item gets the text icon only when its tag is a VideoOb with
                    // isExtPic equal to 1. Every other case uses the image icon.
                    Object tag = media.getTag();
                    if (tag instanceof VideoOb) {
                        final VideoOb v = ((VideoOb) tag);
                        if (v != null && v.isExtPic == 1) {
                            holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_text);

                        } else {
                            holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_image);

                        }
                    } else {

                        holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_image);
                    }
                }
            }
        }

        // An existing cover file is loaded directly. If none exists, a default image is shown and
        // a cover is generated in the background.
        final String coverPath = TimeUtils.getCoverPath(media);

        boolean exist = new File(coverPath).exists();

        if (!exist) {

            holder.coverView.setImageResource(R.drawable.vepub_ve_default);

            executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    TimeUtils.saveCover(media.copy(), coverPath);
                }

                @Override
                public void onEnd() {
                    // While the job ran, the holder may have been rebound to another item or
                    // detached. Comparing by identity with the item at its current position stops
                    // a late result from replacing another row's cover.
                    if (getItem(holder.getAdapterPosition()) != media) {
                        return;
                    }
                    // If no cover file was written, the media's own path is loaded instead.
                    boolean exist = new File(coverPath).exists();
                    loadCover(holder.coverView, exist ? coverPath : media.getMediaPath());

                }
            });
        } else {
            loadCover(holder.coverView, coverPath);
        }
    }

    private void loadCover(ImageView coverView, String path) {
        GlideUtils.loadImageFull(requestManager, coverView, path, true, 150, 150, 2, R.drawable.vepub_ve_default);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                              int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View itemView = inflater.inflate(
                R.layout.vepub_item_media_checked_layout, viewGroup, false);
        MediaViewHolder holder = new MediaViewHolder(itemView);
        // Every holder gets a delete listener in the button's tag, even when the button will be
        // hidden.
        DeleteClickListener deleteListener = new DeleteClickListener();
        holder.deleteButton.setOnClickListener(deleteListener);
        holder.deleteButton.setTag(deleteListener);
        if (dragEnabled) {
            CoverClickListener pictureListener = new CoverClickListener();
            holder.coverView.setOnClickListener(pictureListener);
            holder.setTag(pictureListener);
        }
        return holder;
    }

    /**
     * shutdownNow interrupts the running cover job and drops queued ones. The executor is never
     * recreated, so call this only once the adapter will not be bound again.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setHideDuration(boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setHideTypeIcon(boolean hideTypeIcon) {
        this.hideTypeIcon = hideTypeIcon;
    }

    class DeleteClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // If the remove fails, nothing is notified. If it succeeds, the list is redrawn
                // and onDelete receives the removed position.
                mediaList.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            notifyDataSetChanged();
            if (actionListener != null) {
                actionListener.onDelete(position);
            }
        }
    }

    class CoverClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onCoverClick(position);
            }
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        View bottomLayout;
        PreviewFrameLayout previewFrame;
        ImageView typeIcon;
        View deleteButton;
        TextView durationText;

        TextView numberText;
        ImageView coverView;
        FrameLayout dragHandle;
        /**
         * Holds the cover click listener set in onCreateViewHolder. It is separate from the item
         * view's own tag.
         */
        private Object tag;

        MediaViewHolder(View itemView) {
            super(itemView);
            bottomLayout = itemView.findViewById(R.id.buttomLayout);
            typeIcon = itemView.findViewById(R.id.ivItemType);
            previewFrame = itemView.findViewById(R.id.previewFrame);
            deleteButton = itemView.findViewById(R.id.part_delete);
            durationText = itemView.findViewById(R.id.item_duration);
            numberText = itemView.findViewById(R.id.tv_media_num);
            coverView = itemView.findViewById(R.id.cover);
            dragHandle = itemView.findViewById(R.id.fl_drag);
        }


        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public interface MediaActionListener {
        /**
         * called when an item's cover is clicked
         * @param position the index of the clicked item
         */
        void onCoverClick(int position);

        /**
         * called when an item was removed
         */
        void onDelete(int position);

        void onMove();
    }

    public void setActionListener(MediaActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Does nothing for a negative position or a null item. A position past the end makes set
     * throw, which is caught and logged, and the list stays unchanged.
     */
    public void replaceItem(int position, MediaObject newVideo) {
        if (position >= 0 && newVideo != null) {
            try {
                mediaList.set(position, newVideo);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
