/*
 * Lists freeze-frame effect filters as selectable thumbnails and applies the tapped one through an
 * editor host. Each holder's click listener is an IndexedListener stored as the image's tag.
 * onBindViewHolder updates the listener's position, so a recycled holder acts on its current row.
 * A tapped filter with files present either gets a background snapshot of the current video frame
 * applied through the main handler, or is applied directly. A filter without a file is applied
 * directly, and any other filter is downloaded, unzipped into the effects directory and then
 * applied. One progress value shared by all rows drives the loading view of the checked row.
 * setEditorHost must be called before any tap, since click and capture code uses the host without
 * null checks.
 */
package com.pelvovik.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.EffectFilterDao;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FreezeAdapter extends BaseRVAdapter<FreezeAdapter.FreezeItemHolder> {

    /**
     * Also handed to EffectManager each time a filter is applied.
     */
    private final ArrayList<EffectFilterInfo> filterList = new ArrayList<>();
    /**
     * Active downloads keyed by position, created lazily on the first download. An entry blocks a
     * second download for the same position until a callback removes it.
     */
    private SparseArray<DownLoadUtils> downloaders = null;
    private FreezeEditorHost editorHost;
    private final int normalTextColor;
    private final int selectedTextColor;
    /**
     * Progress of the latest download. The spinner shows only for the checked row and only while
     * the value is strictly between 0 and 100. Completion and setData set it to 100, and failure
     * sets it to 0.
     */
    private int progress = 100;
    private final Context context;
    private final RequestManager glideManager;
    /**
     * The callback handles nothing; the handler is only used to post Runnables. These run on the
     * looper of the thread that constructed the adapter.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            return false;
        }
    });

    public FreezeAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        Resources resources = context.getResources();
        normalTextColor = resources.getColor(R.color.transparent_white);
        selectedTextColor = resources.getColor(R.color.main_orange);
        this.glideManager = glideManager;
    }

    public void setEditorHost(FreezeEditorHost host) {
        this.editorHost = host;
    }

    public void setSelected(int i) {
        if (i != checkedPosition) {
            checkedPosition = i;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(FreezeItemHolder holder, final int position) {
        // This is the listener set as the tag in onCreateViewHolder. Updating its position is what
        // makes a recycled holder's click handler act on the row bound now.
        IndexedListener indexedListener = (IndexedListener) holder.image.getTag();
        indexedListener.setPosition(position);
        EffectFilterInfo filter = filterList.get(position);
        holder.caption.setText(filter.getName());
        // An empty type means the cover holds a drawable resource id as a decimal string, which
        // parseInt converts. Typed filters pass the cover string to the thumbnail loader.
        if (TextUtils.isEmpty(filter.getType())) {
            GlideImageLoader.loadResource(glideManager, holder.image, Integer.parseInt(filter.getCover()));
        } else {
            GlideImageLoader.loadThumbnail(glideManager, holder.image, filter.getCover());
        }
        holder.image.setStrokeColor(checkedPosition == position
                ? AppCompatResources.getColorStateList(context, R.color.main_orange)
                : AppCompatResources.getColorStateList(context, R.color.transparent));
        if (checkedPosition == position) {
            holder.caption.setTextColor(selectedTextColor);
        } else {
            holder.caption.setTextColor(normalTextColor);
        }
        updateItemState(holder, position);
    }

    /**
     * Partial binds use the "check" payload (selection changes) or the position's own decimal
     * string (progress updates). Either refreshes only the stroke, spinner and caption colour,
     * never the thumbnail. Only the first payload is read, and no payload falls back to a full
     * bind.
     */
    @Override
    public void onBindViewHolder(@NonNull FreezeItemHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String payload = (String) payloads.get(0);
            if ("check".equals(payload)) {
                updateItemState(holder, position);
            } else if (String.valueOf(position).equals(payload)) {
                updateItemState(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public FreezeItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_freeze, parent, false);
        FreezeItemHolder holder = new FreezeItemHolder(view);
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                if (checkedPosition != position || enableRepeatClick) {
                    // The old and new rows are refreshed with the "check" payload, so their
                    // thumbnails are not reloaded.
                    int lastChecked = checkedPosition;
                    checkedPosition = position;
                    notifyItemChanged(lastChecked, "check");
                    notifyItemChanged(position, "check");
                    final EffectFilterInfo filter = getItem(position);
                    if (FileUtils.isExist(filter.getLocalPath())) {
                        // For filters whose type equals this literal, a frame is captured first
                        // and its saved path is passed on. Other types with local files are
                        // applied with a null frame path.
                        if (TextUtils.equals("定格", filter.getType())) {
                            captureAsync(new SnapshotCallback() {
                                @Override
                                public void onSuccess(final String path) {
                                    postFilter(filter, path);
                                }
                            });
                        } else {
                            editorHost.applyFreeze(position, null);
                        }
                    } else if (TextUtils.isEmpty(filter.getFile())) {
                        editorHost.applyFreeze(position, null);
                    } else {
                        startDownload(v.getContext(), position, filter);
                    }
                }
            }

            private void postFilter(final EffectFilterInfo filter, final String path) {
                // The context is cast to Activity. Nothing is posted, and so nothing is applied,
                // once the activity is destroyed.
                if (!((Activity) context).isDestroyed()) {
                    handler.post(new Runnable() {
                        public void run() {
                            applyFilter(filter, path);
                        }
                    });
                }
            }

            private void applyFilter(EffectFilterInfo filter, String path) {
                applyFreezeFilter(filter, position, path, false);
            }
        };
        holder.image.setOnClickListener(listener);
        holder.image.setTag(listener);
        return holder;
    }

    private void updateItemState(FreezeItemHolder holder, int position) {
        holder.image.setStrokeColor(checkedPosition == position
                ? AppCompatResources.getColorStateList(context, R.color.main_orange)
                : AppCompatResources.getColorStateList(context, R.color.transparent));
        if (position == checkedPosition) {
            // e.g. progress 40 shows the spinner. Both 0 (failed) and 100 (idle or done) hide it.
            if (progress < 100 && progress > 0) {
                holder.loadingView.setVisibility(View.VISIBLE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
            }
            holder.caption.setTextColor(selectedTextColor);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.caption.setTextColor(normalTextColor);
        }
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Resets progress so no stale spinner survives a reload. Entries in downloaders are kept.
     */
    public void setData(ArrayList<EffectFilterInfo> data, int position) {
        filterList.clear();
        if (data != null && data.size() > 0) {
            filterList.addAll(data);
        }
        progress = 100;
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside the list.
     */
    public EffectFilterInfo getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return filterList.get(position);
        }
        return null;
    }

    /**
     * Runs the capture on a pool thread. The callback fires on that thread, which is why callers
     * post their follow-up work through handler.
     */
    private void captureAsync(final SnapshotCallback callback) {
        ThreadPoolUtils.executeEx(new Runnable() {
            public void run() {
                captureFrame(callback);
            }
        });
    }

    /**
     * Allocates a bitmap the size of the scene's first media object and asks the virtual video for
     * a snapshot at the player's current position. On success, the bitmap is redrawn through a
     * matrix translated by its width and saved as a temporary "freeze" JPEG. If that copy runs out
     * of memory, the source bitmap is saved instead. The callback is always invoked, with a null
     * path when the snapshot fails.
     */
    private void captureFrame(SnapshotCallback callback) {
        BaseVirtual virtualVideo = editorHost.getVirtualVideo();
        float currentPosition = editorHost.getVideoView().getCurrentPosition();
        float ratio;
        try {
            ratio = (float) editorHost.getVideoView().getVideoWidth()
                    / (float) editorHost.getVideoView().getVideoHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
            ratio = 1.0F;
        }
        int videoMinSide = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        // Examples: 1920x1080 gives ratio 1.78 and orientation 1, a square gives 0, and 1080x1920
        // gives -1.
        int orientation = ratio > 1.0F ? 1 : ratio == 1.0F ? 0 : -1;
        Bitmap srcBitmap = Bitmap.createBitmap(
                ((MediaObject) editorHost.getScene().getAllMedia().get(0)).getWidth(),
                ((MediaObject) editorHost.getScene().getAllMedia().get(0)).getHeight(),
                Bitmap.Config.ARGB_8888);
        String savePath = null;
        boolean ok = virtualVideo.getSnapshot(context, currentPosition, srcBitmap, false);
        if (ok) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(srcBitmap.getWidth(), 0.0F);
            Bitmap flipped = null;
            try {
                flipped = Bitmap.createBitmap(
                        srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            savePath = StoragePaths.getTempFilePath("freeze", "jpg");
            if (flipped != null) {
                BitmapUtils2.saveBitmap(flipped, savePath);
            } else {
                BitmapUtils2.saveBitmap(srcBitmap, savePath);
            }
        }
        srcBitmap.recycle();
        callback.onSuccess(savePath);
    }

    private void onDownloadComplete(int position) {
        checkedPosition = position;
        progress = 100;
        notifyDataSetChanged();
    }

    /**
     * Keeps the failed row selected and sets progress 0, which hides its spinner, then shows the
     * network toast.
     */
    private void onDownloadFailed(int position) {
        checkedPosition = position;
        progress = 0;
        notifyDataSetChanged();
        TimeUtils.showToast(context, R.string.please_check_network);
    }

    /**
     * The payload is the position as a string, e.g. "3" for position 3. It matches the second
     * branch of the payload bind and redraws only that row's state.
     */
    private void updateProgress(int position, int value) {
        checkedPosition = position;
        progress = value;
        notifyItemRangeChanged(position, 1, position + "");
    }

    /**
     * The position doubles as the download id, and the archive is cached under the effects
     * directory by the MD5 of its URL. A repeated request for a position already downloading is
     * only logged.
     */
    private void startDownload(Context context, final int position, final EffectFilterInfo filter) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }
        if (downloaders.get(position) == null) {
            DownLoadUtils downloader = new DownLoadUtils(
                    context, position, filter.getFile(), getCachePath(filter.getFile()));
            downloader.DownFile(new IDownListener() {
                private void postDownloaded(final EffectFilterInfo filter, final int position, final String path) {
                    if (!((Activity) FreezeAdapter.this.context).isDestroyed()) {
                        handler.post(new Runnable() {
                            public void run() {
                                applyDownloaded(filter, position, path);
                            }
                        });
                    }
                }

                private void applyDownloaded(EffectFilterInfo filter, int position, String path) {
                    applyFreezeFilter(filter, position, path, true);
                }

                public void Canceled(long id) {
                    Log.e(tag, "Canceled: xxx" + id);
                    // A cancel is handled like a failure, and the position is freed for a new
                    // attempt.
                    onDownloadFailed((int) id);
                    if (downloaders != null) {
                        downloaders.remove((int) id);
                    }
                }

                // The entry is removed first. The archive is unzipped into a folder named after
                // path.hashCode() and then deleted. If the activity is gone, the archive is kept
                // and nothing is applied. An IOException is handled like a failure.
                @TargetApi(17)
                public void Finished(long id, String path) {
                    if (downloaders != null) {
                        downloaders.remove((int) id);
                    }
                    if (!((Activity) FreezeAdapter.this.context).isDestroyed()) {
                        try {
                            String unzipDir = FileUtils.unzip(path,
                                    StoragePaths.joinPath(StoragePaths.getEffectsDir(), String.valueOf(path.hashCode())));
                            FileUtils.deleteAll(path);
                            // The item is looked up again by the id, and a null result (position
                            // no longer in the list) skips the apply.
                            int pos = (int) id;
                            final EffectFilterInfo item = getItem(pos);
                            if (item != null) {
                                item.setLocalPath(unzipDir);
                                // Same type check as the click path. A frame is captured and
                                // applied via the handler, while other types are applied straight
                                // from this callback.
                                if (TextUtils.equals(item.getType(), "定格")) {
                                    captureAsync(new SnapshotCallback() {
                                        public void onSuccess(String path) {
                                            postDownloaded(item, pos, path);
                                        }
                                    });
                                } else {
                                    applyFreezeFilter(item, pos, null, true);
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            onDownloadFailed((int) id);
                        }
                    }
                }

                public void onFailed(long id, int code) {
                    int pos = (int) id;
                    onDownloadFailed(pos);
                    // Code -1 shows the network toast again, on top of the one onDownloadFailed
                    // already showed.
                    if (code == -1) {
                        TimeUtils.showToast(context, R.string.please_check_network);
                    }
                    if (downloaders != null) {
                        downloaders.remove(pos);
                    }
                }

                public void onProgress(long id, int value) {
                    updateProgress((int) id, value);
                }
            });
            downloaders.put(position, downloader);
        } else {
            Log.e(tag, "download " + filter.getFile() + "  is mDownloading");
        }
    }

    /**
     * Registers the filter with EffectManager and stores the frame path, which is null for filters
     * applied without a frame. It saves the filter to the downloads DAO only when save is true,
     * which happens only after a fresh download. It then hands the whole list to EffectManager,
     * resets progress and selection through onDownloadComplete, and finally tells the host.
     */
    private void applyFreezeFilter(EffectFilterInfo filter, int position, String frameFile, boolean save) {
        EffectManager.getInstance().init(filter);
        EffectManager.getInstance().add(filter.getFile(), filter.getCoreFilterId());
        filter.setFreeZePath(frameFile);
        if (save) {
            EffectFilterDao.getDownloads().save(filter);
        }
        EffectManager.getInstance().setFilterList(filterList);
        onDownloadComplete(position);
        editorHost.applyFreeze(position, frameFile);
    }

    /**
     * The same URL always maps to the same path, e.g. "<effects dir>/" followed by the MD5 hex of
     * the URL.
     */
    private String getCachePath(String fileUrl) {
        return StoragePaths.getEffectsDir() + "/" + MD5.getMD5(fileUrl);
    }

    static class FreezeItemHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ShapeableImageView image;
        LoadingView loadingView;

        FreezeItemHolder(View view) {
            super(view);
            this.caption = TimeUtils.findView(view, R.id.tvItemCaption);
            this.image = TimeUtils.findView(view, R.id.ivItemImage);
            this.loadingView = view.findViewById(R.id.loading);
        }
    }

    /**
     * Supplies the engine objects captureFrame reads. It receives applyFreeze(position,
     * frameFile), where frameFile is null for filters applied without a captured frame.
     */
    public interface FreezeEditorHost {
        VirtualVideo getVirtualVideo();

        VirtualVideoView getVideoView();

        Scene getScene();

        void applyFreeze(int position, String frameFile);
    }

    /**
     * The path passed to onSuccess is null when the snapshot failed.
     */
    private interface SnapshotCallback {
        void onSuccess(String path);
    }
}
