/*
 * Shows downloadable video effects in a RecyclerView, tracks which item is checked, and downloads,
 * unzips and registers an effect before handing it to a PlayerHost. A click goes through
 * ItemListener. An effect with a local file is passed straight to the host, while one without it
 * is fetched by startDownload, whose listener callbacks update a DownloadState keyed by the URL
 * hash and refresh the row. Freeze-frame effects also need a snapshot of the current video frame.
 * It is taken on a pool thread by captureSnapshot and posted back through mainHandler before
 * applyDownloadResult runs. sourceTag names the list currently shown and activeTag the list the
 * checked position belongs to, so selection and progress from another list are not drawn on this
 * one.
 */
package com.dalrivio.publik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.tradplus.ads.CloudEffectDao;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.DownloadState;
import com.dalrivio.publik.model.EffectFilterInfo2;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.utils.BitmapUtils3;
import com.dalrivio.publik.utils.EffectManager2;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * checkedPosition and repeatClickEnabled come from BaseRVAdapter. The host must be a SnapshotHost
 * whenever freeze-frame effects are in the list, because those paths cast it.
 */
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.ViewHolder> {

    private final RequestManager requestManager;
    /**
     * Adapter-owned list of the shown effects; setEffects replaces its contents, never the
     * reference, so findExisting and indexOf always search the displayed objects.
     */
    private ArrayList<EffectFilterInfo2> effects = new ArrayList<>();
    private Context context;
    /**
     * Receives selected effects; it must be set with setHost before any click or download
     * completes, as those paths call it directly.
     */
    private PlayerHost host;
    /**
     * Caption colors read once in the constructor for unchecked and checked rows.
     */
    private int unselectedColor;
    private int selectedColor;

    /**
     * Identifies the list currently loaded into the adapter, -1 until setSourceTag is called; it
     * is copied into each DownloadState when a download starts.
     */
    private int sourceTag = -1;

    /**
     * Tag of the list the checked position belongs to; a row is drawn as checked only when this
     * equals sourceTag, so switching lists with setSourceTag hides the check without losing it.
     */
    private int activeTag = -1;

    /**
     * Running downloads keyed by TimeUtils.getUrlHash of the effect URL; created lazily by
     * startDownload, so every reader checks for null. An entry is removed when its download
     * finishes, fails or is canceled.
     */
    private SparseArray<DownloadState> downloadTasks = null;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; snapshot results are posted through it so applyDownloadResult and the notify
     * calls run on that thread.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public EffectsDataAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        Resources resources = context.getResources();
        unselectedColor = resources.getColor(R.color.transparent_white);
        selectedColor = resources.getColor(R.color.theme_color);
    }

    public int getActiveTag() {
        return activeTag;
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    public EffectFilterInfo2 getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1)
            return effects.get(position);
        else
            return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener stored as the image tag in onCreateViewHolder gets the bound position, so a
        // click on a recycled view reports the right item.
        EffectFilterInfo2 info = effects.get(position);
        ((ItemListener) holder.image.getTag()).setPosition(position);
        holder.caption.setText(info.getName());
        // Time effects keep a drawable resource id as a string in the cover field, parsed here; a
        // non-numeric cover would throw NumberFormatException. Other types load their cover as a
        // thumbnail.
        if (context.getString(R.string.effcet_time).equals(info.getType())) {
            GlideUtils.loadResource(requestManager, holder.image, Integer.parseInt(info.getCover()));
        } else {
            GlideUtils.loadThumbnail(requestManager, holder.image, info.getCover());
        }
        updateItemState(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_effect_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // One ItemListener per holder, kept as the image tag so binding only updates its position.
        ItemListener itemListener = new ItemListener();
        viewHolder.image.setOnClickListener(itemListener);
        viewHolder.image.setTag(itemListener);
        return viewHolder;
    }

    public void setHost(PlayerHost host) {
        this.host = host;
    }

    public void setSourceTag(int tag) {
        this.sourceTag = tag;
    }

    /**
     * Checks the first effect whose core filter id matches and ties the check to the current
     * sourceTag; if none matches, the selection is left as it was, but the whole list is still
     * redrawn.
     */
    public void selectByFilterId(int filterId) {
        for (int i = 0; i < effects.size(); i++) {
            EffectFilterInfo2 item = effects.get(i);
            if (item.getCoreFilterId() == filterId) {
                activeTag = sourceTag;
                checkedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * Null or empty input leaves the list empty; the checked position is not reset.
     */
    public void setEffects(ArrayList<EffectFilterInfo2> data) {
        effects.clear();
        if (data != null && data.size() > 0)
            effects.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Finds the adapter's own instance with the same URL (two null URLs count as equal) so results
     * update the object the rows display; with no match the argument itself is returned and
     * updated.
     */
    private EffectFilterInfo2 findExisting(EffectFilterInfo2 info) {
        for (EffectFilterInfo2 effect : effects) {
            if (TextUtils.equals(effect.getUrl(), info.getUrl())) {
                return effect;
            }
        }
        return info;
    }

    /**
     * Cache file under the effect directory named by the MD5 of the given string, so the same
     * source always maps to the same file.
     */
    private String cachePathFor(String url) {
        return FileUtils2.getEffectDir() + "/" + MD5.getMD5(url);
    }

    /**
     * Matches either localized freeze-frame label; any other type is handled as a normal effect.
     */
    public static final boolean isFreezeFrame(String type) {
        return type.equals("定格") || type.equals("Freeze-Frame");
    }

    /**
     * Captures one frame of the host's VirtualVideo into a bitmap sized from the player's aspect
     * ratio, saves it as a temporary JPEG and passes its path to cb, or null when the snapshot
     * fails.
     */
    private void captureSnapshot(SnapshotCallback cb) {
        BaseVirtual virtualVideo = ((SnapshotHost) host).getVirtualVideo();
        // The snapshot time comes from the host's snapshot scale, clamped to at least 0.1.
        float time = Math.max(0.1f, TimeUtils.ms2s(((SnapshotHost) host).getSnapshotScale()));
        float originalSize;
        try {
            // Width over height as a float; if reading the player view throws, a square ratio of 1
            // is used.
            originalSize = host.getPlayerView().getVideoWidth() / (host.getPlayerView().getVideoHeight() + 0f);
        } catch (Exception e) {
            e.printStackTrace();
            originalSize = 1.0f;
        }
        int bitmapSize = BaseSdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        // At a ratio of at most 1 the width is scaled by the ratio, and the height is width
        // divided by ratio. With a min side of 720, a 720x1280 video (ratio 0.5625) gives 405x720,
        // a square video 720x720, and a 1280x720 video keeps width 720 and gets a height of about
        // 405.
        if (!(originalSize > 1)) {
            bitmapSize = (int) (bitmapSize * originalSize);
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, (int) (bitmapSize / originalSize), Bitmap.Config.ARGB_8888);
        String path = null;
        // Only a successful snapshot is saved; the bitmap is recycled either way and the callback
        // always runs, possibly with a null path.
        if (virtualVideo.getSnapshot(context, time, bitmap, true)) {
            path = FileUtils2.getTempFilePath("temp_ding_ge", "jpg");
            BitmapUtils3.saveBitmapToFile(bitmap, path);
        }
        bitmap.recycle();
        cb.onSuccess(path);
    }

    /**
     * Sets the progress for the given download key to 100, the value rows treat as not
     * downloading.
     */
    private void setProgressComplete(int progress) {
        updateProgress(progress, 100);
    }

    /**
     * Called on cancel or failure with the URL hash key. Progress is set to 100 so the row shows
     * the download icon again, and the row is redrawn only if the download belongs to the list
     * still shown. A network toast follows in every case. Relies on downloadTasks existing, which
     * holds for callbacks from startDownload.
     */
    private void onDownloadFailed(int url) {
        DownloadState downloadState = downloadTasks.get(url);
        if (downloadState != null) {
            downloadState.setProgress(100);
            if (downloadState.getOwnerTag() == sourceTag) {
                notifyItemChanged(downloadState.getPosition());
            }
        }
        TimeUtils.showToast(context, R.string.please_check_network);
    }

    /**
     * The first argument is a download key (URL hash) and the second the progress stored for it;
     * state of another source tag is updated but its row is not redrawn.
     */
    private void updateProgress(int progress, int complete) {
        if (downloadTasks != null) {
            DownloadState downloadState = downloadTasks.get(progress);
            if (downloadState != null) {
                downloadState.setProgress(complete);
                if (downloadState.getOwnerTag() == sourceTag) {
                    notifyItemChanged(downloadState.getPosition());
                }
            }
        }
    }

    private void updateItemState(ViewHolder holder, int position) {
        EffectFilterInfo2 effect = effects.get(position);
        // Same URL hash key that startDownload uses, so a row finds its own download state.
        int progress = TimeUtils.getUrlHash(effect.getUrl());
        DownloadState downloadState = null;
        if (downloadTasks != null) {
            downloadState = downloadTasks.get(progress);
        }

        // With no download entry the view gets 100, the same as a finished download.
        if (downloadState != null) {
            holder.image.setProgress(downloadState.getProgress());
        } else {
            holder.image.setProgress(100);
        }

        // Checked only when this row is the checked position and the checked list is the one
        // shown.
        if (checkedPosition != -1 && position == checkedPosition && sourceTag == activeTag) {
            holder.image.setChecked(true);
            holder.caption.setTextColor(selectedColor);
        } else {
            holder.image.setChecked(false);
            holder.caption.setTextColor(unselectedColor);
        }
        // The download icon shows when the effect has no local path and nothing is downloading it,
        // meaning no entry or one left at 100.
        boolean needDownload = false;
        if (effect.getLocalPath() == null) {
            if (downloadState == null || downloadState.getProgress() == 100)
                needDownload = true;
        }
        holder.downIcon.setVisibility(needDownload ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers a ready effect with EffectManager2, maps its file to its core filter id, stores
     * the freeze-frame path (null for normal effects), adds it to the manager and clears progress
     * for key url. The host is told only if the current selection is still this list and position,
     * so a download that ends after a newer click does not override it.
     */
    private void applyDownloadResult(EffectFilterInfo2 effect, long url, int ownerTag,
                                     int downloadPosition, String freezePath, boolean fromDownload) {
        EffectManager2.getInstance().registerEffect(context, effect);
        EffectManager2.getInstance().putEffectId(effect.getFile(), effect.getCoreFilterId());
        effect.setFreeZePath(freezePath);
        // Only results from a download are passed to CloudEffectDao.save, not effects that were already on
        // disk.
        if (fromDownload)
            CloudEffectDao.getEffects().save(effect);
        EffectManager2.getInstance().addEffect(effect);
        // The long key from the download callback is narrowed back to the int key used in
        // downloadTasks.
        int progress = (int) url;
        setProgressComplete(progress);
        if (activeTag == ownerTag && checkedPosition == downloadPosition) {
            host.onEffectSelected(effect);
        }
    }

    /**
     * The callback runs on the pool thread, so callers post UI work back through mainHandler.
     */
    private void captureSnapshotAsync(SnapshotCallback cb) {
        ThreadPoolUtils.executeEx(() -> captureSnapshot(cb));
    }

    /**
     * Starts at most one download per URL hash; a second request while one runs only logs. The
     * DownloadState records the current sourceTag and the clicked position (passed as progress),
     * so callbacks can tell whether the row is still shown and still selected.
     */
    private void startDownload(Context tag, int progress, EffectFilterInfo2 effect) {
        // The key is hashed from getUrl, while the download source and cache name come from
        // getFile.
        int key = TimeUtils.getUrlHash(effect.getUrl());
        if (downloadTasks == null) {
            downloadTasks = new SparseArray<>();
        }
        if (downloadTasks.get(key) == null) {
            DownLoadUtils downLoadUtils = new DownLoadUtils(tag, key, effect.getFile(),
                    cachePathFor(effect.getFile()));
            DownloadState downloadState = new DownloadState(sourceTag, progress, downLoadUtils);
            downloadTasks.put(key, downloadState);

            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void Canceled(long url) {
                    Log.e(TAG, "Canceled: xxx" + url);
                    onDownloadFailed((int) url);
                    if (downloadTasks != null) {
                        // The entry is removed so a later click can start a fresh download
                        // of the same URL.
                        downloadTasks.remove((int) url);
                    }
                }

                @Override
                public void onFailed(long url, int FailReason) {
                    int iurl = (int) url;
                    onDownloadFailed(iurl);
                    if (downloadTasks != null)
                        downloadTasks.remove(iurl);
                }

                // The entry is taken out of downloadTasks first, so the setProgressComplete inside
                // applyDownloadResult finds nothing and the row is redrawn by the
                // notifyItemChanged below, showing 100. Nothing happens once the activity is
                // destroyed; the context must be an Activity.
                @Override
                public void Finished(long oldUrl, String newUrl) {
                    DownloadState downloadState = null;
                    if (downloadTasks != null) {
                        downloadState = downloadTasks.get((int) oldUrl);
                        downloadTasks.remove((int) oldUrl);
                    }
                    if (downloadState != null) {
                        int ownerTag = downloadState.getOwnerTag();
                        int downloadPosition = downloadState.getPosition();
                        if (!((Activity) context).isDestroyed()) {
                            try {
                                // Unzips into a folder under the effect directory named by the
                                // hash code of the downloaded file path.
                                String localPath = FileUtils.unzip(newUrl,
                                        new File(FileUtils2.getEffectDir(), String.valueOf(newUrl.hashCode()))
                                                .getAbsolutePath());
                                // Freeze-frame effects wait for a snapshot and finish in
                                // postResult on the handler thread; other effects finish here, on
                                // the download callback's thread.
                                if (isFreezeFrame(effect.getType())) {
                                    captureSnapshotAsync(path -> postResult(effect, localPath,
                                            oldUrl, ownerTag, downloadPosition, progress, path));
                                } else {
                                    EffectFilterInfo2 existing = findExisting(effect);
                                    existing.setLocalPath(localPath);
                                    applyDownloadResult(existing, oldUrl, ownerTag, downloadPosition, null, true);
                                    if (ownerTag == sourceTag)
                                        notifyItemChanged(progress);
                                }
                            } catch (IOException exception) {
                                // An unzip failure is only logged; the entry is already removed,
                                // so a later click downloads again.
                                exception.printStackTrace();
                            }
                        }
                    }
                }

                // Forwards progress to the state under the same URL hash key.
                @Override
                public void onProgress(long url, int progress1) {
                    updateProgress((int) url, progress1);
                }

                // Checks the activity again before posting, since the snapshot may finish after it
                // is destroyed.
                private void postResult(EffectFilterInfo2 itemInfo, String localPath,
                                        long url, int ownerTag, int downloadPosition, int progress, String freezePath) {
                    if (!((Activity) context).isDestroyed()) {
                        mainHandler.post(() -> {
                            EffectFilterInfo2 existing = findExisting(itemInfo);
                            existing.setLocalPath(localPath);
                            applyDownloadResult(existing, url, ownerTag, downloadPosition, freezePath, true);
                            if (ownerTag == sourceTag)
                                notifyItemChanged(progress);
                        });
                    }
                }
            });
        } else {
            Log.e(TAG, "download " + effect.getFile() + "  is mDownloading");
        }
    }

    /**
     * Holds the caption, the cover view that also draws progress and the checked state, and the
     * download icon.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView caption;
        ExtRoundRectSimpleDraweeView image;
        ImageView downIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            caption = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            image = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.ivItemImage);
            downIcon = (ImageView) TimeUtils.findView(itemView, R.id.ivDown);
        }
    }

    /**
     * position is set on every bind by onBindViewHolder.
     */
    class ItemListener extends BaseRVAdapter<ViewHolder>.BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // A click on the already checked item of the shown list is ignored unless repeat
            // clicks are enabled.
            if (checkedPosition == position && activeTag == sourceTag && !repeatClickEnabled)
                return;

            // The old checked row is redrawn only if it belongs to the shown list; otherwise its
            // position refers to another list.
            if (checkedPosition != -1 && activeTag == sourceTag)
                notifyItemChanged(checkedPosition);
            checkedPosition = position;
            activeTag = sourceTag;
            notifyItemChanged(position);

            // Captured so an async snapshot result is applied with the tag at click time, not the
            // list shown later.
            final int tag = sourceTag;

            final EffectFilterInfo2 effect = getItem(position);
            if (effect == null) return;

            // URL hash of the effect, passed on as the key applyDownloadResult clears.
            final int progress = TimeUtils.getUrlHash(effect.getUrl());

            // An effect with an existing local file is applied without downloading; a freeze-frame
            // effect still needs a snapshot unless the SnapshotHost reports it ready.
            if (FileUtils.isExist(effect.getLocalPath())) {
                if (isFreezeFrame(effect.getType())) {
                    if (((SnapshotHost) host).isReady(effect)) {
                        host.onEffectSelected(effect);
                    } else {
                        captureSnapshotAsync(path -> postApplyResult(effect, progress, tag, path));
                    }
                } else {
                    host.onEffectSelected(effect);
                }
            } else {
                // The slow and repeat time effects, matched by their localized names, need no file
                // and go straight to the host.
                if (effect.getName().equals(context.getString(R.string.effect_time_slow)) || effect.getName().equals(context.getString(R.string.effect_time_repeat))) {
                    host.onEffectSelected(effect);
                } else {
                    startDownload(v.getContext(), position, effect);
                }
            }
        }

        /**
         * Drops the result if the activity was destroyed while the snapshot ran; otherwise applies
         * it on the handler's thread.
         */
        private void postApplyResult(EffectFilterInfo2 info, int progress, int currentTag, String freezePath) {
            if (!((Activity) context).isDestroyed()) {
                mainHandler.post(() -> applyLocalResult(info, progress, currentTag, freezePath));
            }
        }

        /**
         * Uses the effect's index in the list when the posted task runs, not the listener's
         * position, which may have been rebound.
         */
        private void applyLocalResult(EffectFilterInfo2 info, int progress, int currentTag, String freezePath) {
            applyDownloadResult(info, progress, currentTag, effects.indexOf(findExisting(info)), freezePath, false);
        }
    }

    /**
     * onEffectSelected receives each effect once it is ready to apply.
     */
    public interface PlayerHost {
        VirtualVideoView getPlayerView();

        void onEffectSelected(EffectFilterInfo2 itemInfo);
    }

    /**
     * Extra calls the freeze-frame path needs: the snapshot time, the video to capture from, and
     * whether the effect is already ready.
     */
    public interface SnapshotHost extends PlayerHost {
        int getSnapshotScale();

        VirtualVideo getVirtualVideo();

        boolean isReady(EffectFilterInfo2 snapToEffect);
    }

    private interface SnapshotCallback {
        void onSuccess(String path);
    }

}
