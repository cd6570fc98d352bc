/*
 * Backs a reorderable RecyclerView strip of scenes in which the final scene is a fixed trailing
 * slot: it is never dragged, moved into or removed, and it binds with no number, data or cover.
 * ItemTouchHelper callbacks arrive through the ItemTouchListener methods. They reorder the scenes
 * list in place and hold back a full refresh until the dragged item is released, when the
 * listener's onMove fires. Each other item shows its scene's first media, a duration read from
 * mediaInfos at the same index, and a cover that is generated on a shared single background thread
 * when the file is missing. Clicks reach OnItemActionListener through listener objects that live
 * for the holder's lifetime, are stored as view tags and are pointed at the current position on
 * every bind.
 */
package com.dalrivio.lite.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.LayerInfo;
import com.dalrivio.publik.listener.ItemTouchListener;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AESortMediaAdapter extends RecyclerView.Adapter<AESortMediaAdapter.MediaViewHolder> implements ItemTouchListener {

    /**
     * Static, so it is shared by every adapter instance: one worker runs cover tasks in order and
     * at most 100 tasks wait.
     */
    private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(100);
    /**
     * The empty rejection handler discards any task submitted while the queue is full, so that
     * task's onEnd never runs and that bind loads no thumbnail.
     */
    private static final RejectedExecutionHandler handler = (r, executor) -> {

    };
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 2L, TimeUnit.SECONDS, workQueue, handler);
    private final RequestManager glide;
    private final List<Scene> scenes = new ArrayList<>();
    private List<AEFragmentInfo> fragments = new ArrayList<>();
    /**
     * Position of the last long-pressed item, or -1 before any long press; isDragEnabled compares
     * it with the trailing slot.
     */
    private int longPressPosition = -1;
    /**
     * Item that bindSelection draws with the checked cover, drag layer and edit hint; -1 means no
     * item is selected.
     */
    public int selectedPosition = -1;
    /**
     * Gates swipe-to-delete through isSwipeEnabled; dragging is decided by longPressPosition
     * instead.
     */
    private boolean dragEnabled = false;
    /**
     * Set when a drag starts and consumed in onItemCleared, so the full refresh and onMove happen
     * once per drag rather than once per move step.
     */
    private boolean pendingRefresh = false;
    /**
     * Read by position in onBindViewHolder, so it needs an entry for every non-trailing scene
     * index.
     */
    private List<LayerInfo> mediaInfos = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemActionListener listener;

    public AESortMediaAdapter(RequestManager glide) {
        this.glide = glide;
    }

    /**
     * Time of the previous notifyItemSelected call, used for its 500 ms debounce.
     */
    long lastClickTime;
    /**
     * Rewritten by bindSelection whenever the selected item is bound and passed on by
     * SelectClickListener, so a click reports the value from the latest bind of the selected item.
     */
    public boolean isEditable;

    private void loadThumbnail(ImageView view, String path) {
        GlideUtils.loadImageFull(glide, view, path, true, 150, 150, 2, R.drawable.vepub_ve_default);
    }

    /**
     * Records the press for isDragEnabled and returns false so the long click is not consumed.
     */
    private boolean onItemLongPress(int position, View view) {
        longPressPosition = position;
        return false;
    }

    private boolean onPreviewLongPress(int position, View view) {
        longPressPosition = position;
        return false;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setListener(OnItemActionListener onItemActionListener) {
        listener = onItemActionListener;
    }

    public void setMediaInfos(List<LayerInfo> list) {
        mediaInfos = list;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public interface OnItemActionListener {
        void onEdit(int position);

        void onSwapFinished();

        void onItemSelected(int position, boolean isClick, boolean editable);

        void onDelete(int position);

        void onMove();
    }

    /**
     * For the selected item, the hint depends only on the first fragment. A non-positive width or
     * height shows the replace hint and clears isEditable, and no fragments at all counts as
     * editable. For example, a first fragment of 0x720 gives the replace text.
     */
    public void bindSelection(MediaViewHolder mediaViewHolder, int position) {
        if (position == selectedPosition) {
            mediaViewHolder.coverView.setChecked(true);
            mediaViewHolder.dragLayout.setVisibility(View.VISIBLE);
            if (fragments.size() > 0) {
                int width = fragments.get(0).getWidth();
                int height = fragments.get(0).getHeight();
                if (width <= 0 || height <= 0) {
                    isEditable = false;
                    mediaViewHolder.editText.setText(R.string.veliteuisdk_click_replace);
                } else {
                    isEditable = true;
                    mediaViewHolder.editText.setText(R.string.veliteuisdk_click_edit);
                }
            } else {
                isEditable = true;
                mediaViewHolder.editText.setText(R.string.veliteuisdk_click_edit);
            }
            mediaViewHolder.editThumbImage.setVisibility(View.VISIBLE);
        } else {
            mediaViewHolder.dragLayout.setVisibility(View.GONE);
            mediaViewHolder.coverView.setChecked(false);
            mediaViewHolder.editThumbImage.setVisibility(View.GONE);
        }
    }

    /**
     * The drag state marks that a full refresh is owed once the touched item is released in
     * onItemCleared.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int state) {
        if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
            pendingRefresh = true;
        }
        // A null holder skips the drag layer and the vibration.
        if (viewHolder != null) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
            mediaViewHolder.dragLayout.setVisibility(View.VISIBLE);
            TimeUtils.vibrate(viewHolder.itemView.getContext());
        }
        // onSwapFinished fires on every call, whatever the state, including the start of a drag.
        if (listener != null) {
            listener.onSwapFinished();
        }
    }

    @Override
    public boolean onItemSwiped(int position) {
        // Deletion is left to the listener and the list is not changed here; true is returned even
        // without a listener.
        if (listener != null) {
            listener.onDelete(position);
        }
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        // With 5 scenes, a long press on position 4 (the trailing slot) disables dragging, and any
        // other position enables it. With no long press yet (-1), dragging is enabled unless the
        // list is empty.
        return longPressPosition != scenes.size() - 1;
    }

    @Override
    public boolean isSwipeEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Moves that touch the trailing slot are refused, so it stays last.
        if (fromPosition == scenes.size() - 1 || toPosition == scenes.size() - 1)
            return false;
        // Adjacent swaps carry the item one step at a time. Moving from 1 to 3 swaps (1,2) and
        // then (2,3), so the item lands at 3 and the former items at 2 and 3 shift to 1 and 2.
        if (fromPosition < toPosition) {
            for (int index = fromPosition; index < toPosition; index++) {
                Collections.swap(scenes, index, index + 1);
            }
        } else {
            for (int index = fromPosition; index > toPosition; index--) {
                Collections.swap(scenes, index, index - 1);
            }
        }
        // Only a move notification is sent here; the full rebind that renumbers the items waits
        // for onItemCleared.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {
        if (pendingRefresh) {
            // RecyclerView throws if the adapter is notified while it is computing layout, so in
            // that case the refresh is posted to run afterwards.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(this::notifyDataSetChanged);
            } else {
                notifyDataSetChanged();
            }
            pendingRefresh = false;
            if (listener != null) {
                listener.onMove();
            }
        }
        // The drag layer is hidden whether or not a refresh was pending.
        if (viewHolder != null) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
            mediaViewHolder.dragLayout.setVisibility(View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        return scenes.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setScenes(List<Scene> list) {
        // Copies into the adapter's own list, so a null or empty argument leaves it empty.
        scenes.clear();
        if (list != null && list.size() > 0)
            scenes.addAll(list);
        notifyDataSetChanged();
    }

    public void setFragments(List<AEFragmentInfo> list) {
        fragments = list;
    }

    /**
     * Returns the live list, which drag moves reorder in place.
     */
    public List<Scene> getScenes() {
        return scenes;
    }

    public MediaObject getMedia(int position) {
        // Returns null outside 0..count-1; otherwise it returns the scene's first media.
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return scenes.get(position).getAllMedia().get(0);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder mediaViewHolder, final int position) {
        bindSelection(mediaViewHolder, position);
        // Cleared first so that a cover task started by an earlier bind of this recycled holder
        // sees the mismatch in onEnd and leaves the thumbnail alone. The tagged click listeners
        // are then pointed at this position.
        mediaViewHolder.boundMedia = null;
        ((EditClickListener) mediaViewHolder.addButton.getTag()).setPosition(position);
        ((SelectClickListener) mediaViewHolder.coverView.getTag()).setPosition(position);
        ((DeleteClickListener) mediaViewHolder.deleteButton.getTag()).setPosition(position);
        // The trailing slot (index size-1) hides the number and data. Other items show a 1-based
        // number, so position 0 shows 1. The add button stays hidden in both branches.
        if (scenes.size() - 1 <= position) {
            mediaViewHolder.addButton.setVisibility(View.GONE);
            mediaViewHolder.dataLayout.setVisibility(View.GONE);
            mediaViewHolder.mediaNumText.setVisibility(View.GONE);
        } else {
            mediaViewHolder.mediaNumText.setVisibility(View.VISIBLE);
            mediaViewHolder.addButton.setVisibility(View.GONE);
            mediaViewHolder.dataLayout.setVisibility(View.VISIBLE);
            mediaViewHolder.mediaNumText.setText(Integer.toString(position + 1));
            MediaObject media = getMedia(position);
            mediaViewHolder.boundMedia = media;
            if (media != null) {
                mediaViewHolder.bottomLayout.setVisibility(View.VISIBLE);
                mediaViewHolder.durationText.setVisibility(View.VISIBLE);
                // The duration comes from mediaInfos at the same index, not from the media.
                mediaViewHolder.durationText.setText(TimeFormatUtils.formatDuration(mediaInfos.get(position).getDuration()));
                mediaViewHolder.typeIcon.setVisibility(View.VISIBLE);
                boolean isTextType = false;
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    mediaViewHolder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_video);
                } else {
                    // Non-video media counts as text only when its tag is a VideoOb with isExtPic
                    // equal to 1; otherwise it gets the image icon.
                    if (media.getTag() instanceof VideoOb) {
                        isTextType = ((VideoOb) media.getTag()).isExtPic == 1;
                    }
                    if (isTextType) {
                        mediaViewHolder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_text);
                    } else {
                        mediaViewHolder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_image);
                    }
                }
                final String sourcePath = TimeUtils.getCoverPath(media);
                if (!FileUtils.isExist(sourcePath)) {
                    // When the cover is missing, a copy of the media is rendered to sourcePath on
                    // the shared worker. onEnd then loads that file, or the raw media path if no
                    // file was produced.
                    executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                        @Override
                        public void onBackground() {
                            TimeUtils.saveCover(media.copy(), sourcePath);
                        }

                        @Override
                        public void onEnd() {
                            // The holder may have been rebound to other media while the task ran;
                            // in that case the result is dropped.
                            if (mediaViewHolder.boundMedia != media) {
                                return;
                            }
                            if (!FileUtils.isExist(sourcePath)) {
                                loadThumbnail(mediaViewHolder.coverView, media.getMediaPath());
                            } else {
                                loadThumbnail(mediaViewHolder.coverView, sourcePath);
                            }
                        }
                    });
                } else {
                    loadThumbnail(mediaViewHolder.coverView, sourcePath);
                }
            }
        }
        // These lambdas capture this bind's position, so they are replaced on every bind.
        mediaViewHolder.itemView.setOnLongClickListener(view -> onItemLongPress(position, view));
        mediaViewHolder.addButton.setOnLongClickListener(view -> onPreviewLongPress(position, view));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyItemSelected(int position, boolean isClick, boolean editable) {
        long currentTimeMillis = System.currentTimeMillis();
        // Ignore clicks that follow the previous one within 500 ms
        if (currentTimeMillis - lastClickTime > 500) {
            // Selection moves and every item rebinds only when a listener is set.
            if (listener != null) {
                listener.onItemSelected(position, isClick, editable);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
        // Updated even for ignored calls, so steady taps keep extending the window. With taps at
        // 0, 300 and 600 ms, only the tap at 0 passes, because each later gap is 300 ms.
        lastClickTime = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Cached from the first parent and reused for later holders.
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View itemView = inflater.inflate(R.layout.veliteuisdk_item_sort_media, viewGroup, false);
        MediaViewHolder mediaViewHolder = new MediaViewHolder(itemView);
        // One listener instance per clickable view for the holder's lifetime, kept in its tag so
        // onBindViewHolder can retarget it by casting the tag.
        DeleteClickListener deleteClickListener = new DeleteClickListener();
        mediaViewHolder.deleteButton.setOnClickListener(deleteClickListener);
        mediaViewHolder.deleteButton.setTag(deleteClickListener);
        EditClickListener addClickListener = new EditClickListener();
        mediaViewHolder.addButton.setOnClickListener(addClickListener);
        mediaViewHolder.addButton.setTag(addClickListener);
        SelectClickListener selectClickListener = new SelectClickListener();
        mediaViewHolder.coverView.setOnClickListener(selectClickListener);
        mediaViewHolder.coverView.setTag(selectClickListener);
        return mediaViewHolder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeScene(int position) {
        // The trailing slot and out-of-range positions are ignored.
        if (position >= 0 && position < scenes.size() - 1) {
            scenes.remove(position);
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetSelection() {
        // Selects the first item rather than clearing the selection, then rebinds everything.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    class SelectClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // isEditable is read at click time, not captured at bind.
            notifyItemSelected(position, false, isEditable);
        }

    }

    class EditClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onEdit(position);
            }
        }

    }

    class DeleteClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDelete(position);
            }
        }

    }

    /**
     * boundMedia records which media the holder currently shows; the cover callback checks it.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        View bottomLayout;
        ImageView typeIcon;
        ImageView editThumbImage;
        RelativeLayout previewFrame;
        ImageView deleteButton;
        TextView durationText;
        TextView mediaNumText;
        TextView editText;
        ExtRoundRectSimpleDraweeView coverView;
        FrameLayout dragLayout;
        RelativeLayout dataLayout;
        ImageView addButton;
        MediaObject boundMedia;

        MediaViewHolder(View view) {
            super(view);
            bottomLayout = view.findViewById(R.id.buttomLayout);
            typeIcon = view.findViewById(R.id.ivItemType);
            editThumbImage = view.findViewById(R.id.edit_or_th_img);
            previewFrame = view.findViewById(R.id.previewFrame);
            deleteButton = view.findViewById(R.id.part_delete);
            durationText = view.findViewById(R.id.item_duration);
            mediaNumText = view.findViewById(R.id.tv_media_num);
            editText = view.findViewById(R.id.edit_or_th);
            coverView = view.findViewById(R.id.cover);
            dragLayout = view.findViewById(R.id.fl_drag);
            dataLayout = view.findViewById(R.id.rl_data);
            addButton = view.findViewById(R.id.btn_add);
        }
    }
}
