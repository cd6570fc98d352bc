/*
 * Backs a reorderable RecyclerView strip of chosen MediaObject items, each showing a 1-based
 * number, a type icon, an optional duration and a cover thumbnail. Cover thumbnails are cached as
 * JPEG files in the temp directory. A bind either loads an existing file, or shows a default image
 * and queues a snapshot job on a single-thread executor whose end step loads the result if the row
 * still shows that item. Drag, swipe and the delete button all change the one backing list, and
 * the owner hears of clicks, deletions and finished drags through MediaActionListener. release
 * shuts the executor down and stops later binds from queueing work.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import com.pelvovik.R;
import com.pelvovik.listener.ItemTouchAdapter;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 已选择媒体列表适配器
 */
@SuppressLint("NotifyDataSetChanged")
public class MediaCheckedAdapter extends RecyclerView.Adapter<MediaCheckedAdapter.ItemHolder> implements
        ItemTouchAdapter {

    private final RequestManager glideManager;
    /**
     * Backing list in display order; each mutation here is followed by a notify call, so the
     * positions stored in the click listeners get rebound.
     */
    private List<MediaObject> mediaList = new ArrayList<>();
    private MediaActionListener listener;
    private boolean hideEditIcon = false;
    private boolean hideDuration = false;
    private boolean hideDelete = false;
    private int selectedPosition = -1;
    private boolean useItemListener = true;
    /**
     * Holds at most 100 pending snapshot jobs; once full, execute hands extra jobs to the empty
     * handler below, so they are dropped and those rows keep the default cover until rebound.
     */
    private BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(100);
    private ThreadPoolExecutor executor;

    public MediaCheckedAdapter(final RequestManager glideManager) {
        this.glideManager = glideManager;
        RejectedExecutionHandler rejectHandle = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        };

        // One worker thread runs snapshot jobs one after another in submission order, so rows
        // bound quickly while scrolling are processed serially.
        executor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, taskQueue, rejectHandle);
    }


    /**
     * Created once per holder and reused on rebinding; onBindViewHolder overwrites position each
     * time, so a click reports the row's current position.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    /**
     * Same reuse pattern as ItemClickListener, kept in the delete view's tag so a bind can update
     * its position.
     */
    class DeleteClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            removeItem(position);
        }
    }

    /**
     * Floor on list size for removals by button or swipe; -1 disables the guard.
     */
    private int minSize = -1;

    /**
     * The minSize guard applies only when minSize is positive. At -1 any item may be removed. An
     * out-of-range removal is caught, and then neither the refresh nor onDelete runs.
     */
    private void removeItem(int position) {
        if (minSize > 0 && mediaList.size() <= minSize) {
            return;
        }
        try {
            mediaList.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // onDelete receives the index as it was before removal. A full refresh is used so every
        // remaining row's number and stored position are rebound; removing index 1 of 4 renumbers
        // the old rows 3 and 4 to 2 and 3.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDelete(position);
        }
    }

    private void loadImage(ImageView target, String path) {
        // Both bind paths and the snapshot end step go through this one call, so all covers use
        // the same size arguments and the ve_default drawable.
        GlideImageLoader.loadImageFull(glideManager, target, path, true, 150, 150, 2, R.drawable.ve_default);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a drag sets the flag; a swipe does not, so onClearView after a swipe skips the
        // refresh and onMove.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
        }
        // The overlay is shown on the row being dragged or swiped and hidden again in onClearView.
        if (viewHolder != null) {
            ((ItemHolder) viewHolder).dragView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemSwiped(int pos) {
        // Swiping reuses the delete path, so the minSize guard and onDelete apply to it too.
        removeItem(pos);
        return true;
    }

    /**
     * 拖动重新排列时要通知外层
     */
    private boolean dragging = false;

    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        // Called for each step of a drag, and each call swaps two neighbouring positions: dragging
        // row 0 to 2 arrives as (0,1) then (1,2), turning A, B, C into B, A, C and then B, C, A.
        Collections.swap(mediaList, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // notifyItemMoved leaves number labels and listener positions stale, so once the drag ends
        // a full refresh renumbers every row before onMove tells the owner the order changed.
        if (dragging) {
            notifyDataSetChanged();
            dragging = false;
            if (listener != null) {
                listener.onMove();
            }
        }
        if (viewHolder != null) {
            ((ItemHolder) viewHolder).dragView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public void addMedia(MediaObject media) {
        if (media != null) {
            mediaList.add(media);
            this.notifyDataSetChanged();
        }
    }

    public void clear() {
        // The null branch keeps clear usable even if the field was set to null.
        if (mediaList != null) {
            mediaList.clear();
        } else {
            mediaList = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    public MediaObject getMedia(int position) {
        // Valid range is 0 to size-1; anything else, including any index on an empty list, yields
        // null.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return mediaList.get(position);
    }
    public List<MediaObject> getMediaList(){
        // Returns the adapter's own list, so callers that change it must trigger a notify
        // themselves.
        return mediaList;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // Square cells: the preview frame is forced to a 1:1 ratio on every bind.
        holder.previewFrame.setAspectRatio(1.0);
        if (useItemListener) {
            // The holder's own tag field holds an ItemClickListener only when useItemListener was
            // true at creation time; this cast depends on that.
            ItemClickListener listener = (ItemClickListener) holder.getTag();
            listener.setPosition(position);
        }
        if (hideDelete) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            DeleteClickListener deleteClickListener = (DeleteClickListener) holder.deleteView.getTag();
            deleteClickListener.setPosition(position);
        }

        // Labels are 1-based, so position 0 shows 1.
        holder.numberText.setText(String.format(Locale.CHINA, "%d", position + 1));

        if (position == selectedPosition) {
            ((ItemHolder) holder).dragView.setVisibility(View.VISIBLE);
        } else {
            ((ItemHolder) holder).dragView.setVisibility(View.GONE);
        }
        MediaObject mediaObject = getMedia(position);


        // With both hidden the whole type row goes; otherwise each part is decided separately, and
        // duration is only shown for video items.
        if (hideDuration && hideEditIcon) {
            holder.typeLayout.setVisibility(View.GONE);
        } else {
            holder.typeLayout.setVisibility(View.VISIBLE);
            if (hideDuration) {
                holder.durationText.setVisibility(View.GONE);
            } else {
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(TimeFormatter.formatDuration(mediaObject.getDuration()));
                } else {
                    holder.durationText.setVisibility(View.GONE);
                }
            }
            if (hideEditIcon) {
                holder.typeIcon.setVisibility(View.GONE);
            } else {
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_video);
                } else {
                    // For non-video media, a VideoOb tag with isExtPic 1 selects the text icon;
                    // every other case shows the image icon.
                    Object tag = mediaObject.getTag();
                    if (tag instanceof VideoOb) {
                        VideoOb videoOb = (VideoOb) tag;
                        if (videoOb.isExtPic == 1) {
                            holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                        }
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                    }
                }
            }
        }
        holder.coverImage.setBackground(null);
        final MediaObject media = getMedia(position);
        String coverPath = media.getMediaPath();
        // The cache name is derived from path, show angle and clip rect together, so rotating or
        // cropping an item leads to a different file rather than an old cover.
        String newPath = "temp_cover_" + MD5.getMD5(coverPath + "_" + media.getShowAngle() + "_"+media.getClipRectF()) + ".jpg";
        final String path = StoragePaths.joinPath(StoragePaths.getTempDir(), newPath);
        // Stamping the expected path on the view lets the async end step detect that the holder
        // has meanwhile been rebound to another item.
        holder.coverImage.setTag(R.id.cover, path);
        if (!FileUtils.isExist(path)) {
            holder.coverImage.setImageResource(R.drawable.ve_default);
        } else {
            loadImage(holder.coverImage,path);
            // A cached cover is loaded directly and no job is queued.
            return;
        }
        // After release both fields are null, so binds then show only the default cover for
        // uncached items.
        if (executor == null || taskQueue == null) {
            return;
        }
        executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                VirtualVideo videoEditor = new VirtualVideo();
                Scene tempScene = VirtualVideo.createScene();
                tempScene.addMedia(media.copy());
                videoEditor.addScene(tempScene);
                int outWidth = 200;
                // Height keeps the source aspect at a width of 200: a 1920x1080 item gives 200 /
                // 1.777... = 112. A zero height makes the ratio infinite and the height 0; a zero
                // width makes the division infinite and the int cast huge, which is why width is
                // checked as well.
                int outHeight = (int) (200 / ((media.getWidth() + 0.0f) / media.getHeight()));
                if (outHeight > 0 && media.getWidth() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    // Only a successful getSnapshot call writes the cache file; the bitmap is
                    // recycled either way.
                    if (videoEditor.getSnapshot(holder.coverImage.getContext(), 0.2f, bitmap, true)) {
                        BitmapUtils2.saveBitmap(bitmap, path, false);
                    }
                    bitmap.recycle();
                }
                // The editor is released whether or not a snapshot was made.
                videoEditor.release();
            }

            @Override
            public void onEnd() {
                // If the view's tag changed, this holder now shows a different item and the result
                // is discarded.
                if (!path.equals(holder.coverImage.getTag(R.id.cover))) {
                    return;
                }
                if (FileUtils.isExist(path)) {
                    loadImage(holder.coverImage,path);
                } else {
                    // When no cache file was produced, the original media path is loaded as the
                    // cover instead.
                    loadImage(holder.coverImage,media.getMediaPath());
                }
            }
        });

    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_checked_layout, parent, false);
        ItemHolder holder = new ItemHolder(view);
        // Listeners are created once per holder and stored in tags so binds can update their
        // positions without allocating.
        DeleteClickListener deleteListener = new DeleteClickListener();
        holder.deleteView.setOnClickListener(deleteListener);
        holder.deleteView.setTag(deleteListener);
        if (useItemListener) {
            ItemClickListener itemListener = new ItemClickListener();
            holder.coverImage.setOnClickListener(itemListener);
            holder.setTag(itemListener);
        }
        return holder;
    }

    /**
     * View references are looked up once per inflated row; tag is a slot separate from the view
     * tags and carries the item-click listener.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout previewFrame;
        ImageView coverImage;

        RelativeLayout typeLayout;
        TextView durationText;
        ImageView typeIcon;

        View deleteView;

        TextView numberText;

        FrameLayout dragView;

        Object tag;

        ItemHolder(View itemView) {
            super(itemView);
            previewFrame = itemView.findViewById(R.id.previewFrame);
            typeLayout = itemView.findViewById(R.id.rl_type);
            typeIcon = itemView.findViewById(R.id.ivItemType);
            deleteView = itemView.findViewById(R.id.part_delete);
            durationText = itemView.findViewById(R.id.item_duration);
            numberText = itemView.findViewById(R.id.tv_media_num);
            coverImage = itemView.findViewById(R.id.cover);
            dragView = itemView.findViewById(R.id.fl_drag);
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public void release() {
        // Clearing drops queued jobs before shutdownNow interrupts the running one; nulling both
        // fields makes later binds stop at the executor check.
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        executor.purge();
        executor.shutdownNow();
        executor = null;
    }


    public void setHideDuration(boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setHideEditIcon(boolean hideEditIcon) {
        this.hideEditIcon = hideEditIcon;
    }

    public void setListener(MediaActionListener listener) {
        this.listener = listener;
    }


    public interface MediaActionListener {
        void onItemClick(int position);

        void onDelete(int position);

        void onMove();
    }

    public void replaceMedia(int index,MediaObject mediaObject){
        // A negative index is rejected up front; an index at or past the size throws from set,
        // which is caught, and then no refresh happens.
        if (index < 0 || mediaObject == null){
            return;
        }
        try {
            mediaList.set(index,mediaObject);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
