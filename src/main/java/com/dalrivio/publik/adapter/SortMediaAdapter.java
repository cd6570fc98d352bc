/*
 * Shows a strip of scenes in which every entry but the last is drawn as a numbered cover with a
 * duration and a type icon, and the last entry is drawn as an add button. Covers are rendered away
 * from the UI thread by a single-thread executor shared by all instances, saved as JPEG files in
 * the temp directory and reused while the file exists. Drags arrive through the ItemTouchCallback
 * methods and reorder scenes in place; a full refresh and onDragEnd follow when the drag is
 * cleared. Taps, swipes and drags are reported through SceneActionListener.
 */
package com.dalrivio.publik.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ItemTouchCallback;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.BitmapUtils3;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SortMediaAdapter extends RecyclerView.Adapter implements ItemTouchCallback {

    /**
     * The last element is never drawn as a scene; moves and removals keep it at the end.
     */
    private List<Scene> scenes = new ArrayList<Scene>();

    /**
     * Position of the last long-pressed row, set by the long-click listeners in bindHolder and
     * read by isDragEnabled.
     */
    private int longPressPosition = -1;
    private boolean dragEnabled = false;
    /**
     * Set when a drag starts so that onItemCleared knows to rebind every row and send onDragEnd.
     */
    private boolean pendingRefresh = false;

    /**
     * Static, so one queue and one worker thread serve every adapter instance; at most 100 tasks
     * can wait.
     */
    private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);
    private static ThreadPoolExecutor executor;
    private LayoutInflater inflater;
    private SceneActionListener listener;

    static {
        // Tasks offered while the queue is full are dropped silently, so the row gets no cover
        // from that bind.
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        };
        executor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, workQueue, handler);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Moves an item by repeated swaps of neighbours. Example: a move from 1 to 3 swaps 1 with 2,
     * then 2 with 3, so the scene from 1 ends at 3 and the two after it shift up by one. A move
     * from or to the last index is refused.
     */
    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition == scenes.size() - 1 || toPosition == scenes.size() - 1) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(scenes, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(scenes, i, i - 1);
            }
        }
        // notifyItemMoved does not rebind, so sequence numbers and listener positions stay stale
        // until onItemCleared refreshes the list.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * A swipe is reported as onAddClick with the swiped position, the same call the corner button
     * makes.
     */
    @Override
    public boolean onItemSwiped(int position) {
        if (listener != null) listener.onAddClick(position);
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        // Relies on the long-click listeners having set longPressPosition first. They return
        // false, so the long press is not consumed.
        return longPressPosition != scenes.size() - 1;//主要是拖拽最后一个无效
    }

    @Override
    public boolean isSwipeEnabled() {
        return dragEnabled;
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {
        // Only a drag sets pendingRefresh, so the full rebind and onDragEnd happen once per drag
        // and not after other gestures.
        if (pendingRefresh) {
            notifyDataSetChanged();
            pendingRefresh = false;

            if (listener != null) {
                listener.onDragEnd();
            }
        }
        if (viewHolder != null) {
            ((MediaViewHolder) viewHolder).dragHandle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the drag state arms the refresh, but onDragStart below is sent on every state
        // change, whatever actionState is.
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            pendingRefresh = true;
        }
        if (viewHolder != null) {
            ((MediaViewHolder) viewHolder).dragHandle.setVisibility(View.VISIBLE);
            TimeUtils.performDragFeedback(viewHolder.itemView.getContext());
        }
        if (listener != null) {
            listener.onDragStart();
        }
    }

    /**
     * Copies the given list into the adapter's own; null or empty input just clears it.
     */
    public void setScenes(List<Scene> scenes) {
        this.scenes.clear();
        if (scenes != null && scenes.size() > 0) {
            this.scenes.addAll(scenes);
        }

        notifyDataSetChanged();
    }

    /**
     * Refuses the last index, so the trailing add entry cannot be removed; any other out-of-range
     * index is ignored as well.
     */
    public void removeAt(int position) {
        if (position >= 0 && position < scenes.size() - 1) {
            scenes.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    /**
     * One inflater is cached from the first parent. The corner button gets an AddClickListener and
     * so reports onAddClick; the add button gets a DeleteClickListener and so reports
     * onDeleteClick. Both are kept as view tags so that bindHolder can update their positions.
     */
    public MediaViewHolder createHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.vepub_item_sort_media, parent, false);
        MediaViewHolder holder = new MediaViewHolder(view);
        AddClickListener deleteClickListener = new AddClickListener();
        holder.deleteButton.setOnClickListener(deleteClickListener);
        holder.deleteButton.setTag(deleteClickListener);
        DeleteClickListener addClickListener = new DeleteClickListener();
        holder.addButton.setOnClickListener(addClickListener);
        holder.addButton.setTag(addClickListener);
        return holder;
    }

    public void bindHolder(final MediaViewHolder holder, final int position) {
        DeleteClickListener tagAddData = (DeleteClickListener) holder.addButton.getTag();
        tagAddData.setPosition(position);
        holder.previewFrame.setAspectRatio(1);//所有分段时间轴控件中的控件宽1比1
        // Cleared first, so a cover task still running for this holder's previous item sees a
        // mismatch and does not load into it.
        holder.boundCoverPath = null;
        // Every position but the last is a scene cell; the last shows only the add button.
        if (position < scenes.size() - 1) {
            holder.addButton.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            //条目右上角圆形删除。
            AddClickListener tagDeleteData = (AddClickListener) holder.deleteButton.getTag();
            tagDeleteData.setPosition(position);

            //序号
            holder.mediaNumText.setText(Integer.toString(position + 1));

            //定义封面地址
            final MediaObject media = getMediaAt(position);
            if (media != null) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                //显示时长
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(TimeFormatUtils.formatDuration(media.getDuration()));
                //视频图片类型显示
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_video);
                } else {
                    // A non-video item gets the text icon only when its tag is a VideoOb with
                    // isExtPic 1; any other tag, or none, gets the image icon.
                    Object object = media.getTag();
                    if (object instanceof VideoOb) {
                        VideoOb ob = (VideoOb) object;

                        if (ob != null && ob.isExtPic == 1) {
                            holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_text);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_image);
                        }
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.vepub_edit_item_image);
                    }
                }

                //图片地址
                final String coverPath;
                // The name comes from the media object's hash, angle and clip rect. A rotation or
                // crop change therefore gives a new file and a new cover, while an unchanged item
                // reuses the saved one.
                String coverName = "temp_cover_" + MD5.getMD5(media.hashCode() + "_" + media.getAngle()
                        + "_"
                        + media.getClipRectF())
                        + ".jpg";
                File coverFile = new File(new File(PathManager.getTempDir()), coverName);
                coverPath = coverFile.getAbsolutePath();
                holder.boundCoverPath = coverPath;
                if (!FileUtils.isExist(coverPath)) {
                    executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                        @Override
                        public void onBackground() {
                            VirtualVideo mVirtualVideo = new VirtualVideo();
                            Scene scene = VirtualVideo.createScene();
                            scene.addMedia(media);
                            mVirtualVideo.addScene(scene);
                            // The snapshot is 200 wide, with its height taken from the media
                            // aspect ratio. For 1920 by 1080 that is 200 / 1.777…, truncated to
                            // 112.
                            int imgW = 200;
                            int imgH = (int) (imgW / ((media.getWidth() + 0f) / media.getHeight()));
                            Bitmap bitmap = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
                            // When the snapshot fails, no file is written and onEnd falls back to
                            // loading the media path itself.
                            boolean ret = mVirtualVideo.getSnapshot(holder.coverImage.getContext(),
                                    0.2f, bitmap) ;
                            if (ret) {
                                BitmapUtils3.saveBitmap(bitmap, coverPath, false);
                            }
                            bitmap.recycle();
                        }

                        @Override
                        public void onEnd() {
                            // The holder may have been rebound to another item while the task ran;
                            // this path check drops results that no longer belong to it.
                            if (!coverPath.equals(holder.boundCoverPath)) {
                                return;
                            }
                            //没有生成图片
                            if (!FileUtils.isExist(coverPath)) {
                                loadCover(holder.coverImage, media.getMediaPath());
                            } else {//显示封面
                                loadCover(holder.coverImage, coverPath);
                            }
                        }
                    });
                } else {
                    loadCover(holder.coverImage, coverPath);
                }
            }
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.GONE);
        }
        // Set anew on each bind so that the captured position matches the current bind. Returning
        // false leaves the event unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longPressPosition = position;
                return false;
            }
        });
        holder.addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longPressPosition = position;
                return false;
            }
        });

    }

    /**
     * Loaded at 150 by 150, with the default drawable as placeholder.
     */
    private void loadCover(ImageView imageView, String path) {
        int reqWidth = 150;
        int reqHeight = 150;
        ImageLoader.loadImageWithPlaceholder(imageView, path, true, reqWidth, reqHeight, 2, R.drawable.vepub_ve_default);
    }

    public void setListener(SceneActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout previewFrame;
        View deleteButton;
        TextView mediaNumText;
        TextView durationText;
        ImageView typeIcon;
        ImageView coverImage;
        FrameLayout dragHandle;
        View bottomLayout;
        RelativeLayout dataLayout;
        ImageView addButton;
        /**
         * The cover file this holder currently expects; null for the add cell or when no media was
         * found.
         */
        String boundCoverPath;

        MediaViewHolder(View view) {
            super(view);
            bottomLayout = view.findViewById(R.id.buttomLayout);
            typeIcon = (ImageView) view.findViewById(R.id.ivItemType);
            previewFrame = (PreviewFrameLayout) view.findViewById(R.id.previewFrame);
            deleteButton = view.findViewById(R.id.part_delete);
            durationText = (TextView) view.findViewById(R.id.item_duration);
            mediaNumText = (TextView) view.findViewById(R.id.tv_media_num);
            coverImage = (ImageView) view.findViewById(R.id.cover);
            dragHandle = (FrameLayout) view.findViewById(R.id.fl_drag);
            dataLayout = (RelativeLayout) view.findViewById(R.id.rl_data);
            addButton = (ImageView) view.findViewById(R.id.btn_add);
        }
    }

    class AddClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddClick(position);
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
                listener.onDeleteClick(position);
            }
        }
    }

    /**
     * Returns the first media of the scene, or null when the position is out of range or the scene
     * is null.
     */
    private MediaObject getMediaAt(int position) {
        MediaObject media = null;
        if (position >= 0 && position <= getItemCount() - 1) {
            Scene scene = scenes.get(position);
            if (scene != null) {
                List<MediaObject> mediaObjects = scene.getAllMedia();
                media = mediaObjects.get(0);//顶层媒体
            }
        }
        return media;
    }

    /**
     * Calls ThreadPoolExecutor.purge on the shared executor, so it affects queued work from every
     * instance.
     */
    public void purgeTasks() {
        executor.purge();
    }

    /**
     * Position-based click callbacks plus the start and end of drag gestures.
     */
    public interface SceneActionListener {
        void onDeleteClick(int position);

        void onAddClick(int position);

        void onDragStart();

        void onDragEnd();
    }

}
