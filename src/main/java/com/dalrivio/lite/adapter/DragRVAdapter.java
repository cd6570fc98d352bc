/*
 * Binds a list of Scene objects to thumbnail items that show a 1-based index, a formatted
 * duration, a media-type icon, a transition label and a delete control, with the inherited
 * checkedPosition marking the selected scene. Thumbnails are rendered off the main thread on a
 * lazily created two-thread pool through VirtualVideo snapshots. Each one is stored in thumbCache
 * under a key hashed from the first media's edit state, and it appears when refreshHandler's
 * delayed message triggers a full rebind. Item clicks, transition taps and delete taps go to the
 * inherited listener, which must implement ItemActionListener. releaseThumbnails stops the pool,
 * recycles cached bitmaps and drops pending refresh messages.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DragRVAdapter extends BaseRVAdapter<DragRVAdapter.VH> {
    private Context context;
    private List<Scene> scenes = new ArrayList<>();
    private String emptyText;
    /**
     * When true, renderThumbnail redraws even if the key is already cached; this class assigns it
     * only its initial false.
     */
    private boolean forceRedraw = false;
    private boolean hideTransitions = false;
    private int thumbSize;
    /**
     * Maps a thumbnail key to its rendered bitmap; every read and write locks on the map itself
     * because pool threads write while binding reads.
     */
    private SparseArray<Bitmap> thumbCache = new SparseArray<>();
    private ExecutorService executor = null;
    private final int refreshMessage = 6;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * adapter, so refresh messages sent from pool threads run notifyDataSetChanged on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessage:
                    notifyDataSetChanged();
                    break;
            }
        }
    };
    private LayoutInflater inflater;

    public DragRVAdapter(Context context, List<Scene> scenes) {
        this.context = context;
        this.scenes = scenes;
        this.emptyText = context.getString(R.string.veliteuisdk_nothing);
        // Side length of the square thumbnail bitmaps: 40 dp converted to pixels.
        thumbSize = CoreUtils.dpToPixel(40f);
        // The first scene starts selected.
        checkedPosition = 0;
    }

    /**
     * Sets the image even when the cache misses, so a recycled holder drops its previous scene's
     * bitmap; the result tells the caller whether a render is still needed.
     */
    private boolean bindThumbnail(ShapeableImageView imageView, int key) {
        Bitmap bmp = getCachedThumbnail(key);
        imageView.setImageBitmap(bmp);
        return bmp != null;
    }

    private Bitmap getCachedThumbnail(int key) {
        Bitmap bmp;
        synchronized (thumbCache) {
            bmp = thumbCache.get(key);
        }
        // A recycled bitmap counts as a miss, for example after releaseThumbnails has run.
        if (bmp != null && !bmp.isRecycled()) {
            return bmp;
        }
        return null;
    }

    // Cache key built from the first media's edit state and the scene itself
    private int computeThumbnailKey(Scene scene) {
        // Precondition: the scene holds at least one media, or get(0) throws. A change to the
        // first media's flip, angle or trim, to the media count or to the clip duration changes
        // this string, and so its MD5 and the int key. An edited scene therefore misses the cache
        // and is rendered again.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        String info = mediaObject.hashCode() + "flip:" + mediaObject.getFlipType() + "angle: " +
                mediaObject.getAngle() + " trim:" + mediaObject.getTrimStart() + "<>" +
                mediaObject.getTrimEnd() + getClipDuration(scene) + "scene:" + scene.getAllMedia().size() + " _" + scene.hashCode();
        return MD5.getMD5(info).hashCode();
    }

    /**
     * Snapshot time in seconds, capped at 0.2: a 5 s scene gives 0.2 and a 0.1 s scene gives 0.1,
     * so the frame is taken at or before the scene's end.
     */
    private float getClipDuration(Scene scene) {
        return Math.min(0.2f, scene.getDuration());
    }

    /**
     * Creates the pool on first use with double-checked locking; after releaseThumbnails nulls it,
     * the next cache miss creates a fresh pool.
     */
    private ExecutorService getExecutor() {
        if (null == executor) {
            synchronized (ExecutorService.class) {
                if (null == executor) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    /**
     * Runs on a pool thread. Several binds of the same uncached scene can queue several tasks, so
     * it rechecks the cache first and, on a hit, only schedules a refresh. Otherwise it renders
     * into a new bitmap, caches it and schedules a rebind 100 ms later, or recycles the bitmap if
     * the snapshot fails.
     */
    @WorkerThread
    private void renderThumbnail(Scene scene) {
        int key = computeThumbnailKey(scene);
        Bitmap bmp;
        synchronized (thumbCache) {
            bmp = thumbCache.get(key);
        }
        if (bmp != null && !forceRedraw) {
            refreshHandler.sendEmptyMessageDelayed(refreshMessage, 100);
            return;
        }

        bmp = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        VirtualVideo virtualVideo = new VirtualVideo();
        // A copy is added so the list's own Scene object is not placed into this temporary
        // VirtualVideo.
        virtualVideo.addScene(scene.copy());
        float clipDuration = getClipDuration(scene);
        // The last argument is true when the scene holds more than one media.
        if (virtualVideo.getSnapshot(context, clipDuration, bmp, scene.getAllMedia().size() > 1)) {
            if (thumbCache != null) {
                synchronized (thumbCache) {
                    thumbCache.put(key, bmp);
                }
                refreshHandler.sendEmptyMessageDelayed(refreshMessage, 100);
            } else
                bmp.recycle();

        } else
            bmp.recycle();

        // Reached after both the success and the failure path, so every VirtualVideo created here
        // is released.
        virtualVideo.release();
    }

    /**
     * A full rebind moves the highlight stroke, the centered duration and the delete control to
     * the new position.
     */
    public void setSelectedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only at the next bind; nothing is notified here.
     */
    public void setHideTransitions(boolean value) {
        this.hideTransitions = value;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    public Scene getScene(int position) {
        // Positions at or past the end return null; negative positions are not checked and reach
        // List.get.
        if (position < scenes.size()) {
            return scenes.get(position);
        }
        return null;
    }

    public void update(List<Scene> scenes) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // at the next rebind.
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The tag is the ItemClickListener stored in onCreateViewHolder; its position is refreshed
        // on every bind because holders are reused.
        ItemClickListener clickListener = (ItemClickListener) holder.thumbnail.getTag();
        clickListener.setPosition(position);
        Scene scene = scenes.get(position);
        // A null entry is drawn as the add-video button, with the number, the delete control and
        // the transition row hidden.
        if (scene == null) {
            holder.thumbnail.setBackgroundResource(R.drawable.veliteuisdk_edit_add_video_button);
            holder.numberLabel.setVisibility(View.INVISIBLE);
            holder.removeLayout.setVisibility(View.INVISIBLE);
            holder.setTransitionVisible(true);
        } else {
            // The transition row sits between scenes, so it is shown for every scene except the
            // last unless hideTransitions is set.
            if (!hideTransitions && position < getItemCount() - 1) {
                holder.setTransitionVisible(false);
                Transition transition = scene.getTransition();
                // A null transition, or one whose title equals the "none" string, shows emptyText
                // instead.
                holder.transitionTitle.setText(transition != null
                        && !transition.getTitle().equals(context.getResources()
                        .getString(R.string.veliteuisdk_none)) ? transition.getTitle() : emptyText);
                holder.transitionTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ItemActionListener) listener).onTransition(position);
                    }
                });
            } else {
                holder.setTransitionVisible(true);
            }

            // On a miss the image stays empty until renderThumbnail caches the bitmap and its
            // refresh message rebinds this item.
            if (!bindThumbnail(holder.thumbnail, computeThumbnailKey(scene))) {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            renderThumbnail(scene);
                            // The pause after each task paces rendering across the two pool
                            // threads. Exceptions, including the interrupt from shutdownNow, are
                            // swallowed, so a failed render only leaves the thumbnail blank.
                            Thread.sleep(200);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            }

            // A colored stroke marks the checked scene; other scenes get a transparent stroke so
            // recycled holders lose a stale highlight.
            holder.thumbnail.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition ==
                    position ? R.color.vepub_main_hl_color : R.color.transparent));

            holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ItemActionListener) listener).onDelete(position);
                }
            });
            holder.numberLabel.setVisibility(View.VISIBLE);
            // Labels are 1-based: position 0 shows "1".
            holder.numberLabel.setText(Integer.toString(position + 1));

            // Scene duration is in seconds and is converted to milliseconds before formatting.
            holder.durationLabel.setText(TimeFormatUtils.formatTime(MiscUtils.s2ms(
                    scene.getDuration()), true, true));
            // Only the checked scene shows the delete control, with its duration centered.
            if (checkedPosition == position) {
                holder.durationLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.removeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.removeLayout.setVisibility(View.INVISIBLE);
                holder.durationLabel.setGravity(Gravity.LEFT);
            }

            // Only single-media scenes get a type icon. For non-video media the listener decides
            // between text and image, and multi-media scenes have their icon cleared.
            if (scene.getAllMedia().size() == 1) {
                if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    holder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_video);
                else {
                    if (((ItemActionListener) listener).isTextScene(position)) {
                        holder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_text);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_image);
                    }
                }
            } else {
                holder.typeIcon.setImageDrawable(null);
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == inflater)
            inflater = LayoutInflater.from(parent.getContext());
        // With a null root, the inflated view's XML layout parameters are not applied.
        View view = inflater.inflate(R.layout.veliteuisdk_item_edit_priview, null);
        VH vh = new VH(view);
        // One listener per holder, kept in the thumbnail's tag so onBindViewHolder can update its
        // position.
        ItemClickListener listener = new ItemClickListener();
        vh.thumbnail.setOnClickListener(listener);
        vh.thumbnail.setTag(listener);
        return vh;
    }

    /**
     * Interrupts and drops the pool, recycles every cached bitmap that is still live, empties the
     * map and removes queued refresh messages; a later bind that misses starts a new pool.
     */
    public void releaseThumbnails() {
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }
        synchronized (thumbCache) {
            if (null != thumbCache && thumbCache.size() > 0) {
                for (int i = 0; i < thumbCache.size(); i++) {
                    Bitmap bitmap = thumbCache.valueAt(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                thumbCache.clear();
            }
        }
        refreshHandler.removeMessages(refreshMessage);
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            // Clicking the already checked scene does nothing unless repeatClickEnabled is set;
            // otherwise the selection moves and the listener receives the position and its scene.
            if (repeatClickEnabled || checkedPosition != position) {
                setSelectedPosition(position);
                listener.onValueChanged(position, scenes.get(position));
            }
        }
    }

    /**
     * onBindViewHolder and the click handlers cast the inherited listener to this type, so any
     * listener set on this adapter must implement it.
     */
    public interface ItemActionListener<E> extends ValueListener<E> {
        void onTransition(int position);

        void onDelete(int position);

        boolean isTextScene(int position);
    }

    public static class VH extends RecyclerView.ViewHolder {
        ShapeableImageView thumbnail;
        TextView numberLabel;
        ImageView typeIcon;
        TextView durationLabel;
        TextView transitionTitle;
        RelativeLayout removeLayout;
        View transitionLayout;

        public VH(View v) {
            super(v);
            thumbnail = TimeUtils.findView(v, R.id.ivItemExt);
            numberLabel = TimeUtils.findView(v, R.id.tvItemNum1);
            typeIcon = TimeUtils.findView(v, R.id.ivItemType);
            durationLabel = TimeUtils.findView(v, R.id.tvDuration);
            removeLayout = TimeUtils.findView(v, R.id.rlRemove);
            transitionTitle = TimeUtils.findView(v, R.id.tvTransitionTitle);
            transitionLayout = TimeUtils.findView(v, R.id.transitionLayout);
        }

        /**
         * The argument is inverted: true hides the row with GONE and false shows it.
         */
        public void setTransitionVisible(boolean visible) {
            transitionLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
