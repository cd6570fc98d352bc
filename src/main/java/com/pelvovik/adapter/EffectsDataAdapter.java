/*
 * Feeds a RecyclerView with one cell per effect plus one trailing footer row, and drives
 * selecting, downloading and applying those effects against a player reached through
 * PlayerProvider. A click marks the checked row and then does one of three things: applies an
 * effect already on disk, captures a still frame first for 定格-type effects, or starts a zip
 * download keyed by the row position. Download callbacks either record a failure or unzip the
 * effect, fill in its parameters and pass it to EffectManager through applyFilter. applyFilter
 * tells the player to select the effect only if that row is still checked. Row state lives in
 * checkedPosition and the two id lists, and updateItemState redraws it, so setPlayerProvider must
 * be called before any click or download completion reaches the player.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.CollectManager;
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
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.CloudEffectInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses checkedPosition, enableRepeatClick, tag and showToast from BaseRVAdapter, and mixes full
 * redraws with partial "check" payload updates.
 */
@SuppressLint("NotifyDataSetChanged")
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.BaseHolder> {
    /**
     * Set by setPlayerProvider. The click, snapshot and apply paths call it directly, so it must
     * be set before they run; only the long-click handler tests it for null.
     */
    private PlayerProvider playerProvider;
    private final Context context;
    /**
     * Chooses the pad or phone cell layout, and so whether padImage or iconView/borderView exist
     * in each holder.
     */
    private final boolean isPad;
    private final RequestManager glide;
    private final int transparentWhite;
    private final int mainOrange;
    /**
     * 4dp converted to pixels for this device, used for the loading view, fail icon and pad image
     * corners.
     */
    private final int cornerRadius;

    /**
     * Adapter rows in display order; the footer row is not stored here, so adapter position N maps
     * to index N only for N below size().
     */
    private final ArrayList<EffectFilterInfo> effectList = new ArrayList<>();
    /**
     * Both lists hold row positions as decimal strings (row 3 is "3"), not effect identities.
     * setEffects does not clear them, so after the list is replaced they still refer to the same
     * positions.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    private final ArrayList<String> failedIds = new ArrayList<>();

    /**
     * Built with a callback but no Looper, so it posts to the Looper of the thread that
     * constructed the adapter. Only post() is used, so the callback that returns false never
     * matters for these runnables.
     */
    private final Handler handler = new Handler(msg -> false);

    public EffectsDataAdapter(Context context, RequestManager glide) {
        this.context = context;
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.glide = glide;
        transparentWhite = ContextCompat.getColor(context, R.color.transparent_white);
        mainOrange = ContextCompat.getColor(context, R.color.main_orange);
        cornerRadius = CoreUtils.dip2px(context, 4f);
    }

    /**
     * Shared by the cancel, fail and finish paths. It clears the spinner flag and redraws every
     * row, because failedIds may have changed too.
     */
    private void removeDownloadingItem(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Runs on a pool thread through captureSnapshotAsync and makes the frame's shorter side equal
     * the export minimum side. With min side 720, a 1920x1080 video gives aspect about 1.778,
     * width 1280 and height 720; a 1080x1920 video keeps width 720 and gets height 1280. If the
     * size getters throw, aspect stays 1 and the frame is square.
     */
    private void captureSnapshot(SnapshotCallback callback) {
        BaseVirtual virtual = playerProvider.getVirtualVideo();
        float time = playerProvider.getPlayerView().getCurrentPosition();
        float aspect = 1f;
        try {
            aspect = (playerProvider.getPlayerView().getVideoWidth()) / (playerProvider.getPlayerView().getVideoHeight() + 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int side = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        int width, height;
        if (aspect > 1f) {
            side *= aspect;
        }
        height = (int) (side / aspect);
        width = side;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        boolean success = virtual.getSnapshot(context, time, bitmap, false);
        String file = null;
        if (success) {
            // A copy is made with this matrix. If that allocation throws OutOfMemoryError, the
            // untransformed bitmap is saved instead.
            Matrix matrix = new Matrix();
            matrix.postTranslate(bitmap.getWidth(), 0);
            Bitmap flipped;
            try {
                flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                flipped = null;
            }
            file = StoragePaths.getTempFilePath("freeze", "jpg");
            if (flipped != null) {
                BitmapUtils2.saveBitmap(flipped, file);
            } else {
                BitmapUtils2.saveBitmap(bitmap, file);
            }
        }
        // The callback is always invoked, on this worker thread, with a null file when getSnapshot
        // failed; callers therefore post back through the handler.
        bitmap.recycle();
        callback.onSuccess(file);
    }

    /**
     * The freeze variant passes record=true, so the effect is also saved through EffectFilterDao.
     */
    private void applyFreezeEffect(EffectFilterInfo info, int position, String path) {
        applyFilter(info, position, path, true);
    }

    private void postFreezeEffect(EffectFilterInfo info, int position, String path) {
        // context must be an Activity for this cast. Nothing is posted once it is destroyed, so no
        // effect is applied after the screen is gone.
        if (!((Activity) context).isDestroyed()) {
            handler.post(() -> applyFreezeEffect(info, position, path));
        }
    }

    /**
     * Used when a 定格 effect is already on disk; record=false, so nothing is written to
     * EffectFilterDao.
     */
    private void applyEffect(EffectFilterInfo info, int position, String path) {
        applyFilter(info, position, path, false);
    }

    private void postEffect(EffectFilterInfo info, int position, String path) {
        if (!((Activity) context).isDestroyed()) {
            handler.post(() -> applyEffect(info, position, path));
        }
    }

    /**
     * A repeat click on the checked row is ignored unless enableRepeatClick is set. Both the old
     * and new rows get a "check" payload, so only their state views are refreshed.
     */
    private void onItemClick(int position, View v) {
        Log.e(tag, "onSingleClick: " + position + " >" + this);
        if ((checkedPosition != position) || enableRepeatClick) {
            int oldPosition = checkedPosition;
            checkedPosition = position;
            notifyItemChanged(oldPosition, "check");
            notifyItemChanged(checkedPosition, "check");

            final EffectFilterInfo info = getItem(position);
            // On-disk 定格 effects need a fresh frame at the current player position before they
            // apply; other on-disk effects go straight to the player with no freeze path.
            if (FileUtils.isExist(info.getLocalPath())) {
                if (TextUtils.equals("定格", info.getType())) {
                    captureSnapshotAsync(path -> postEffect(info, position, path));
                } else {
                    playerProvider.selectEffect(position, null);
                }
            } else {
                // 时间效果不需要下载，直接使用
                if (info.getName().equals(context.getString(R.string.effect_time_slow))
                        || info.getName().equals(context.getString(R.string.effect_time_repeat))) {
                    // The two time effects are matched by their display name against string
                    // resources and selected without any file.
                    playerProvider.selectEffect(position, null);
                } else {
                    downloadEffect(position);
                }
            }
        }
    }

    /**
     * Configures the EffectManager singleton for this effect and stores the freeze path on the
     * info (null for non-freeze effects). It then hands the manager the whole list. The position
     * check means a download that finishes after the user moved to another row does not switch the
     * player's effect.
     */
    private void applyFilter(EffectFilterInfo info, int position, String file, boolean record) {
        EffectManager manager = EffectManager.getInstance();
        manager.init(info);
        manager.add(info.getFile(), info.getCoreFilterId());
        info.setFreeZePath(file);
        if (record) {
            EffectFilterDao.getDownloads().save(info);
        }
        manager.setFilterList(effectList);
        if (position == checkedPosition) {
            playerProvider.selectEffect(position, file);
        }
    }

    /**
     * Shared by the full bind and the "check" payload bind. A downloading row shows only the
     * spinner, a failed row only the retry icon, and the adjust panel appears only on the checked,
     * adjustable row that is in neither state.
     */
    private void updateItemState(EffectHolder holder, int position) {
        EffectFilterInfo info = effectList.get(position);
        boolean collected = CollectManager.isEffectCollected(info);
        holder.collectIcon.setVisibility(collected ? View.VISIBLE : View.GONE);
        if (checkedPosition == position) {
            holder.captionView.setTextColor(mainOrange);
        } else {
            holder.captionView.setTextColor(transparentWhite);
        }

        if (isPad) {
            holder.padImage.setChecked(checkedPosition == position);
        } else {
            holder.borderView.setSelected(checkedPosition == position);
        }

        if (holder.adjustLayout != null) {
            holder.adjustLayout.setVisibility(View.GONE);
        }

        String key = String.valueOf(position);
        if (downloadingIds.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
                if ((checkedPosition == position) && info.isAdjust() && holder.adjustLayout != null) {
                    holder.adjustLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Moves the bitmap work off the calling thread through ThreadPoolUtils.
     */
    private void captureSnapshotAsync(SnapshotCallback callback) {
        ThreadPoolUtils.executeEx(() -> captureSnapshot(callback));
    }

    /**
     * The row position is used as the download id, and each callback gets it back as a long and
     * casts it to int. Progress updates are ignored.
     */
    private void startDownload(int position, String url, String zipPath) {
        new DownLoadUtils(context, position, url, zipPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Canceled(long id) {
                removeDownloadingItem((int) id);
            }

            @Override
            public void onFailed(long id, int errorCode) {
                String key = String.valueOf(id);
                if (!failedIds.contains(key)) {
                    failedIds.add(key);
                }
                // A failed row loses its check so it is not left selected without files.
                if (checkedPosition == id) {
                    checkedPosition = -1;
                }
                removeDownloadingItem((int) id);
            }

            @Override
            public void Finished(long id, String zipPath) {
                onDownloadFinished((int) id, zipPath);
            }
        });
    }

    /**
     * Clears any earlier failure mark first. If the list was replaced and the position is now out
     * of range, it only clears the spinner.
     */
    private void onDownloadFinished(int position, String zipPath) {
        failedIds.remove(String.valueOf(position));

        if (position < 0 || position >= effectList.size()) {
            removeDownloadingItem(position);
            return;
        }
        EffectFilterInfo info = effectList.get(position);
        // The unzip folder is named after the zip path's hashCode, so the same URL (and thus the
        // same MD5 zip name) always unpacks to the same folder.
        String effectDir = StoragePaths.joinPath(StoragePaths.getEffectsDir(), String.valueOf(zipPath.hashCode()));
        String unzippedPath;
        try {
            unzippedPath = FileUtils.unzip(zipPath, effectDir);
        } catch (IOException e) {
            e.printStackTrace();
            unzippedPath = null;
        }
        // The zip is deleted only after a non-empty unzip result; on an IOException the zip stays
        // and the info keeps no local path.
        if ((info != null) && !TextUtils.isEmpty(unzippedPath)) {
            FileUtils.deleteAll(zipPath);
            info.setLocalPath(unzippedPath);
            info.setParamList(EffectManager.getInstance().getParamList(unzippedPath));
            info.setEffectRepeats(EffectManager.getInstance().getRepeatParamList(unzippedPath));
            if (TextUtils.equals(info.getType(), "定格")) {
                // Freeze effects take a snapshot first and are saved by postFreezeEffect; other
                // effects are applied and saved at once.
                captureSnapshotAsync(path -> postFreezeEffect(info, position, path));
            } else {
                applyFilter(info, position, null, true);
            }
        }
        removeDownloadingItem(position);
    }

    /* ------------------------- Public API ------------------------- */

    public void setPlayerProvider(PlayerProvider provider) {
        playerProvider = provider;
    }

    /**
     * Returns null for negative positions and for the footer position.
     */
    public EffectFilterInfo getItem(int position) {
        if (position >= 0 && position < effectList.size()) {
            return effectList.get(position);
        }
        return null;
    }

    /**
     * Returns the first row whose resource id matches, or -1 for an empty id or no match.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        // the footer row has no item, so only the effect rows are searched
        int count = effectList.size();
        for (int i = 0; i < count; i++) {
            if (resourceId.equals(getItem(i).getResourceId())) return i;
        }
        return -1;
    }

    public void downloadEffect(int position) {
        // Only a toast is shown when there is no network; the method still goes on to the guards
        // below.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        String key = String.valueOf(position);
        // A row is skipped if it is already downloading or out of range, if ten downloads are
        // already running, or if its files already exist.
        if (downloadingIds.contains(key) || position < 0 || position >= effectList.size()) return;
        if (downloadingIds.size() >= 10) return;
        EffectFilterInfo effect = getItem(position);
        if (effect == null || effect.isExistFile(context)) return;
        Log.e(tag, "startDown: xxxxxxxxxxxx");
        // The spinner flag is set and drawn before the transfer starts, so it shows at once.
        downloadingIds.add(key);
        notifyDataSetChanged();
        // The zip name is the MD5 of the effect's URL, so repeated downloads of one URL reuse one
        // path.
        String zipPath = StoragePaths.getDownloadZipPath(MD5.getMD5(effect.getFile()));
        startDownload(position, effect.getFile(), zipPath);
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; an empty effect list still shows the footer.
        return effectList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1). With 5 effects the count is 6, and
        // position 5 gives 6 >= 6, so it is type 1.
        return (position + 1) >= getItemCount() ? 1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gm = (GridLayoutManager) lm;
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {
                    // Positions at or past size() are the footer, which takes the full span; every
                    // effect cell takes one span.
                    return pos >= effectList.size() ? gm.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {
        if (holder instanceof EffectHolder) {
            EffectHolder h = (EffectHolder) holder;
            // The listeners capture the position at bind time, so the rows must be rebound when
            // positions change; the full notifyDataSetChanged calls do that.
            h.effectLayout.setOnClickListener(v -> onItemClick(position, v));
            h.effectLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles the favourite state. Removing a favourite also clears
                    // the player's effect with selectEffect(-1, null), and the whole list is
                    // redrawn so the collect icons update.
                    EffectFilterInfo info = effectList.get(position);
                    if (!CollectManager.isEffectCollected(info)) {
                        CollectManager.addEffect(info);
                        showToast(context, context.getString(R.string.vemultitrack_collection_successful));
                    } else {
                        CollectManager.removeEffect(info);
                        showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
                        if (playerProvider != null) playerProvider.selectEffect(-1, null);
                    }
                    CollectManager.syncStylesThrottled();
                    notifyDataSetChanged();
                    return true;
                }
            });
            EffectFilterInfo info = effectList.get(position);
            h.captionView.setText(info.getName());
            ImageView image = isPad ? h.padImage : h.iconView;

            // For the time type, the cover string is parsed as a drawable resource id, so it must
            // be numeric or parseInt throws. Otherwise covers ending in "gif" (any case) load
            // animated, and the rest load as rounded stills.
            if (context.getString(R.string.effcet_time).equals(info.getType())) {
                GlideImageLoader.loadRoundedResource(glide, image, Integer.parseInt(info.getCover()), 5);
            } else if (!TextUtils.isEmpty(info.getCover()) && info.getCover().toLowerCase().endsWith("gif")) {
                GlideImageLoader.loadGif(glide, image, info.getCover(), 5);
            } else {
                GlideImageLoader.loadRoundedImage(glide, image, info.getCover(), 5);
            }
            updateItemState(h, position);
        } else if (holder instanceof FooterHolder) {
            FooterHolder fh = (FooterHolder) holder;
            // With no effects, the footer shows the formatted tip with the effect menu label
            // filled in twice.
            if (effectList.size() < 1) {
                fh.promptView.setText(context.getString(R.string.collect_tipss, context.getString(R.string.edit_menu_effect), context.getString(R.string.edit_menu_effect)));
            } else {
                fh.promptView.setText(context.getString(R.string.collect_tips));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload, such as "check", refreshes only the state views of effect rows and leaves
        // footers unchanged; with no payload the call is handed to the superclass.
        if (payloads != null && payloads.size() > 0) {
            if (holder instanceof EffectHolder) {
                updateItemState((EffectHolder) holder, position);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is an effect cell in the pad or phone layout; type 1 and any other value get a
        // footer.
        if (viewType == 0) {
            View v = isPad
                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_effect, parent, false)
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
            return new EffectHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FooterHolder(v);
        }
        return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid only the footer is set to span every column; effect cells are
        // explicitly set not to.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            params.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public void setChecked(int position) {
        super.setChecked(position);
        if (checkedPosition >= 0 && checkedPosition < effectList.size()) {
            downloadEffect(checkedPosition);
        }
    }

    /**
     * Checks the first row whose file equals the given text. A null file on a row compares as the
     * text "null". With no match the previous check stays, and the list is redrawn either way.
     */
    public void selectEffectByFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            for (int i = 0; i < effectList.size(); i++) {
                if (file.equals("" + effectList.get(i).getFile())) {
                    checkedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The list is copied, so later changes to the caller's list do not show here. index becomes
     * checkedPosition without a range check.
     */
    public void setEffects(ArrayList<EffectFilterInfo> list, int index) {
        effectList.clear();
        if (list != null && list.size() > 0) {
            effectList.addAll(list);
        }
        checkedPosition = index;
        notifyDataSetChanged();
    }

    /**
     * No redraw is requested here, so spinners already drawn stay until the next bind.
     */
    public void cancelAllDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /* ------------------------- ViewHolders ------------------------- */
    class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * On pad, iconView and borderView stay null; on phone, padImage stays null. adjustLayout may
     * be missing from the layout, hence the null checks elsewhere.
     */
    class EffectHolder extends BaseHolder {
        ImageView collectIcon;
        LinearLayout effectLayout;
        TextView captionView;
        ImageView iconView;
        ExtListItemStyle borderView;
        LoadingView loadingView;
        ImageView failIcon;
        ExtRoundRectSimpleDraweeView padImage;
        LinearLayout adjustLayout;

        EffectHolder(View itemView) {
            super(itemView);
            collectIcon = TimeUtils.findView(itemView, R.id.iv_collect);
            effectLayout = TimeUtils.findView(itemView, R.id.ll_effect);
            captionView = TimeUtils.findView(itemView, R.id.tvItemCaption);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = itemView.findViewById(R.id.iv_fail_again);
            adjustLayout = itemView.findViewById(R.id.llAdjust);
            loadingView.setRound(cornerRadius);
            GlideImageLoader.loadRoundedResource(glide, failIcon, R.drawable.ic_fail_again, cornerRadius);

            if (isPad) {
                padImage = itemView.findViewById(R.id.ivItemImage2);
                padImage.setCornersRadius(cornerRadius);
            } else {
                iconView = TimeUtils.findView(itemView, R.id.icon);
                borderView = TimeUtils.findView(itemView, R.id.ivBorder);
            }
        }
    }

    /**
     * Holds the prompt text shown below the effects.
     */
    class FooterHolder extends BaseHolder {
        TextView promptView;

        FooterHolder(View itemView) {
            super(itemView);
            promptView = itemView.findViewById(R.id.tv_prompt);
        }
    }

    /**
     * Receives the saved JPEG path, or null when the snapshot failed.
     */
    private interface SnapshotCallback {
        void onSuccess(String file);
    }

    /**
     * selectEffect gets -1 to clear the effect and a null freezePath for non-freeze effects.
     */
    public interface PlayerProvider {
        VirtualVideoView getPlayerView();

        VirtualVideo getVirtualVideo();

        void selectEffect(int position, String freezePath);
    }
}
