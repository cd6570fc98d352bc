/*
 * Shows sticker styles in a RecyclerView grid, tracks which one is selected, downloads a style's
 * content when it is picked and, in manage mode, offers delete and favorite actions with a footer
 * row at the end. Selection is the inherited checkedPosition, while downloadingKeys and failedKeys
 * record positions that onBindViewHolder reads to show a loading or retry overlay. A tap on a
 * remote item that is not yet downloaded selects it and calls startDownloadAt, which chooses a
 * local path from the caption and hands off to startDownload. startDownload's callbacks lead to
 * onDownloadFinished or finishDownload. onDownloadFinished keeps png/gif files as they are or
 * unzips packages on a background thread, saves the style, and broadcasts
 * "Sticker_download_success" if the item is still selected. setData must fill the list before any
 * rows appear.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.WordStyleDao;
import com.tradplus.ads.GlideImageLoader;
import com.tradplus.ads.StickerStyleManager;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses three view types: 0 for a sticker, -1 for the import tile (any style with pid 100) and 1
 * for the footer, which exists only in manage mode.
 */
public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.BaseViewHolder> {
    /**
     * Adapter positions index this list directly. In manage mode the footer sits one slot past its
     * end, where getItem returns null.
     */
    private final ArrayList<StyleInfo> styleInfos = new ArrayList<>();

    /**
     * Holds positions as decimal strings, so "3" marks slot 3 as loading. A key follows the slot
     * rather than the style.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    /**
     * Positions whose last download failed. onBindViewHolder shows the retry icon for them, and
     * onDownloadFinished removes the key.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();

    private final RequestManager requestManager;
    /**
     * When true, non-local icons go straight to Glide. When false, item.icon is treated as a file
     * path and loaded only if that file exists.
     */
    private final boolean remoteIcons;
    private final Context context;
    private final ColorStateList selectedColor;
    private final ColorStateList normalColor;
    /**
     * Turns on the footer slot, the long-press actions and the favorite star.
     */
    private boolean manageMode = false;
    /**
     * The audio badge shows when an item has audio or when this flag is true.
     */
    public boolean showAudioIcons = false;

    public StickerDataAdapter(Context context, boolean fromURL, RequestManager requestManager) {
        this.remoteIcons = fromURL;
        this.context = context;
        this.requestManager = requestManager;
        // The first item starts out selected.
        this.checkedPosition = 0;
        this.selectedColor = AppCompatResources.getColorStateList(context, R.color.progress_between);
        this.normalColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    /**
     * For a local style, deletes its file and drops it from the list. For a remote style, toggles
     * it in the favorites and shows a toast. It returns true to consume the long press.
     */
    private boolean onItemLongClick(final int position, View v) {
        StyleInfo info = getItem(position);
        if (info.isLocal()) {
            StoragePaths.deleteFile(info.mlocalpath);
            // Later items shift down by one. The full refresh below rebinds every row so that the
            // click lambdas capture the new positions.
            styleInfos.remove(position);
            CollectManager.syncStylesThrottled();
            notifyDataSetChanged();
        } else {
            if (!CollectManager.isStyleCollected(info)) {
                CollectManager.addStyle(info);
                StickerDataAdapter.this.showToast(context, context.getString(R.string.vemultitrack_collection_successful));
            } else {
                CollectManager.removeStyle(info);
                StickerDataAdapter.this.showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
                if (listener != null) {
                    // Reports index -1 with no item after a favorite is removed.
                    listener.onIndexed(-1, null);
                }
            }
            CollectManager.syncStylesThrottled();
            notifyDataSetChanged();
        }
        return true;
    }


    /**
     * Common parent type so that one adapter can hold sticker, import and footer holders.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class StickerViewHolder extends BaseViewHolder {
        ShapeableImageView iconView;
        LoadingView loadingView;
        ImageView retryView;
        ShapeableImageView selectView;
        ImageView audioIcon, deleteIcon;
        ImageView collectIcon;

        StickerViewHolder(View itemView) {
            super(itemView);
            collectIcon = itemView.findViewById(R.id.iv_collect);
            iconView = itemView.findViewById(R.id.icon);
            selectView = itemView.findViewById(R.id.ic_select);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = TimeUtils.findView(itemView, R.id.iv_fail_again);
            audioIcon = TimeUtils.findView(itemView, R.id.ic_audio);
            deleteIcon = TimeUtils.findView(itemView, R.id.iv_delete);
            // The retry icon is loaded once per holder, with corner radius 3, instead of on every
            // bind.
            GlideImageLoader.loadRoundedResource(requestManager, retryView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }

    class ImportViewHolder extends BaseViewHolder {
        View importView;

        ImportViewHolder(View itemView) {
            super(itemView);
            importView = TimeUtils.findView(itemView, R.id.importLayout);
        }
    }

    class FooterViewHolder extends BaseViewHolder {


        FooterViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        if (holder instanceof StickerViewHolder) {
            StickerViewHolder h = (StickerViewHolder) holder;
            // Captures position at bind time. A local item or an already downloaded item goes to
            // the listener at once. An undownloaded remote item is selected and downloaded, and
            // completion arrives later as a broadcast instead. Tapping the item that is already
            // checked only rebinds.
            h.iconView.setOnClickListener(v -> {

                if (checkedPosition != position) {
                    if (getItem(position).isLocal())
                        listener.onIndexed(position, getItem(position));
                    else if (!getItem(position).isdownloaded) {
                        checkedPosition = position;
                        startDownloadAt(position);

                    } else {
                        listener.onIndexed(position, getItem(position));
                    }
                }
                // Set on every branch so the selection ring moves. notifyDataSetChanged then
                // redraws the old and new rings.
                checkedPosition = position;
                notifyDataSetChanged();
            });

            // Holders are recycled, so the long-click listener is cleared outside manage mode, or
            // a stale action would remain.
            if (manageMode)
                h.iconView.setOnLongClickListener(v -> onItemLongClick(position, v));
            else
                h.iconView.setOnLongClickListener(null);
            // The ring is drawn as a stroke, and the transparent color hides it.
            h.selectView.setStrokeColor(checkedPosition == position ? selectedColor : normalColor);
            StyleInfo item = styleInfos.get(position);
            h.collectIcon.setVisibility(manageMode && CollectManager.isStyleCollected(item) ? View.VISIBLE : View.GONE);
            if (item != null) {
                // With hasAudio() false and showAudioIcons false the badge is GONE. In every other
                // case it is VISIBLE.
                h.audioIcon.setVisibility(!item.hasAudio() && showAudioIcons == false ? View.GONE : View.VISIBLE);

                if (remoteIcons) {
                    if (item.isLocal()) {
                        GlideImageLoader.loadThumbnail(requestManager, h.iconView, item.icon);
                    } else {
                        GlideImageLoader.loadRoundedImage(requestManager, h.iconView, item.icon, 0);
                    }
                } else {
                    if (item.isLocal()) {
                        GlideImageLoader.loadThumbnail(requestManager, h.iconView, item.icon);
                    } else {
                        String icon = item.icon;
                        File file = new File(icon);
                        if (file.exists()) {
                            GlideImageLoader.loadRoundedImage(requestManager, h.iconView, StoragePaths.toCanonicalPath(file), 0);
                        } else {
                            // Cancels any pending Glide load for this recycled view so that the
                            // icon of the previous item does not appear.
                            requestManager.clear(h.iconView);
                            h.iconView.setImageDrawable(null);
                        }
                    }
                }
            }
            // The loading overlay wins over the retry icon. A position present in both lists shows
            // only the spinner.
            String key = String.valueOf(position);
            if (downloadingKeys.contains(key)) {
                h.loadingView.setVisibility(View.VISIBLE);
                h.retryView.setVisibility(View.GONE);
            } else {
                h.loadingView.setVisibility(View.GONE);
                if (failedKeys.contains(key)) {
                    h.retryView.setVisibility(View.VISIBLE);
                } else {
                    h.retryView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ImportViewHolder) {
            ImportViewHolder h = (ImportViewHolder) holder;
            // Import tiles never download. selectPosition notifies the listener immediately.
            h.itemView.setOnClickListener(v -> {
                selectPosition(position, v);
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Otherwise the first payload must be an Integer code,
        // and only code 101 is handled, so other codes leave the row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof StickerViewHolder) {
                StickerViewHolder h = (StickerViewHolder) holder;
                int code = (int) payloads.get(0);
                switch (code) {
                    // only refresh the selection stroke
                    case 101:
                        // Resolves the same two colors that the constructor cached in
                        // selectedColor and normalColor.
                        h.selectView.setStrokeColor(AppCompatResources.getColorStateList(context, (checkedPosition == position ? R.color.progress_between : R.color.transparent)));
                        break;
                }
            }
        }
    }

    @Override
    public @NonNull
    BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes its value from getItemViewType. Any type other than 0 or -1, which in practice is
        // 1, gets the footer layout.
        if (viewType == 0) {
            final View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vemultitrack_item_sticker, parent, false);
            return new StickerViewHolder(root);
        } else if (viewType == -1) {
            final View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vemultitrack_item_import, parent, false);
            return new ImportViewHolder(root);
        } else {
            final View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collect_foot, parent, false);
            return new FooterViewHolder(root);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid only the footer (type 1) spans all columns. Other layout managers
        // are left alone.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            params.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(params);
        }
    }

    /**
     * Notifies the listener only when the selection changes, but always rebinds. The listener must
     * be non-null here.
     */
    private void selectPosition(int position, View v) {
        if (checkedPosition != position) {
            listener.onIndexed(position, getItem(position));
        }
        checkedPosition = position;
        notifyDataSetChanged();
    }

    private void startDownload(final int position, String path, String localpath) {
        final StyleInfo item = getItem(position);
        // Passes the position as the download id. Every callback casts it back to int to find the
        // row.
        new DownLoadUtils(context, position, path, localpath).DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                finishDownload((int) id);
            }

            @Override
            public void Finished(long id, String localpath) {
                // Compares the item now at that position with the one captured at start, by
                // identity. If setData has replaced the list in between, the file is not processed
                // and only the spinner is cleared.
                if (getItem((int) id) == item) {
                    onDownloadFinished((int) id, localpath);
                } else {
                    finishDownload((int) id);
                }
            }

            @Override
            public void onFailed(long id, int error) {
                String key = String.valueOf(id);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                // A failed selected item loses the selection. -1 matches no row, so no ring is
                // drawn.
                if (checkedPosition == id) {
                    checkedPosition = -1;
                }
                finishDownload((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {

            }
        });
    }

    /**
     * Clears any earlier failure mark and then processes the file on a background thread. For a
     * position outside the list it only clears the spinner.
     */
    private void onDownloadFinished(final int position, final String localpath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < styleInfos.size()) {
            final StyleInfo info = styleInfos.get(position);
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    // png/gif stickers are used as downloaded, everything else is a zip package
                    if (info.caption.indexOf("png") != -1 || info.caption.indexOf("gif") != -1) {
                        info.mlocalpath = localpath;
                        info.isdownloaded = true;
                        WordStyleDao.getInstance().save(info);
                        if (position == checkedPosition) {
                            Intent intent = new Intent("Sticker_download_success");
                            // Sets the flag again just before the broadcast. It was already set a
                            // few lines above.
                            info.isdownloaded = true;
                            intent.putExtra("downloaded_item_position", position);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    } else {
                        File file = new File(localpath);
                        if (FileUtils.isExist(file)) {
                            try {
                                // Extracts into a folder under the special directory named after
                                // the decimal hashCode of the download path, so the same package
                                // path always maps to the same folder.
                                String root = StoragePaths.joinPath(StoragePaths.getSpecialDir(), String.valueOf(localpath.hashCode()));
                                String folder = FileUtils.unzip(StoragePaths.toCanonicalPath(file), root);
                                if (!TextUtils.isEmpty(folder)) {
                                    // mlocalpath becomes the extracted folder that contains
                                    // config.json, and parseConfig fills the style from that file.
                                    File config = new File(folder, "config.json");
                                    info.mlocalpath = config.getParent();
                                    CommonStyleUtils.parseConfig(config, info);
                                    // The zip is deleted only after a successful extraction and
                                    // parse.
                                    FileUtils.deleteAll(file);
                                    info.isdownloaded = true;
                                    WordStyleDao.getInstance().save(info);
                                    StickerStyleManager.getInstance().addRemoteStyle(info);
                                    if (position == checkedPosition) {
                                        Intent intent = new Intent("Sticker_download_success");
                                        intent.putExtra("downloaded_item_position", position);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                }
                            } catch (IOException e) {
                                // On IOException the style stays undownloaded and gets no failed
                                // key. onEnd still clears the spinner.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Runs after onBackground, so the spinner is cleared whatever the outcome.
                    finishDownload(position);
                }
            });
        } else
            finishDownload(position);
    }

    private void finishDownload(final int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void setAudioIconVisible(boolean visible) {
        this.showAudioIcons = visible;
    }

    /**
     * Matches on icon equality. The loop does not stop, so when several items match the last one
     * ends up selected.
     */
    public void selectByIconPath(String audioPath) {
        if (!TextUtils.isEmpty(audioPath)) {
            for (int i = 0; i < styleInfos.size(); i++) {
                if (styleInfos.get(i).icon.equals(audioPath)) {
                    checkedPosition = i;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does not notify. The footer and the long-press changes appear on the next refresh.
     */
    public void setManageMode(boolean manage) {
        this.manageMode = manage;
    }

    public void startDownloadAt(final int position) {
        // This check only shows a toast. The method goes on past it.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        // Skips positions already downloading or outside the list.
        if (downloadingKeys.contains(String.valueOf(position)) || position < 0 || position >= styleInfos.size())
            return;
        // At most 10 downloads run at once. An eleventh request is dropped with no failed mark.
        if (downloadingKeys.size() >= 10) {
            return;
        }
        StyleInfo info = getItem(position);
        if (info != null) {
            // Downloaded items and import tiles (pid 100) are never fetched.
            if (info.isdownloaded || info.pid == 100)
                return;

            downloadingKeys.add(String.valueOf(position));

            notifyDataSetChanged();
            String localpath;
            // The caption serves as the download source and also picks the file type. A caption
            // containing "png" whose hashCode is 123 is saved as "123.png". Captions without png
            // or gif go to a zip path keyed by the caption's MD5.
            if (info.caption.indexOf("png") != -1) {
                localpath = StoragePaths.getDownloadFile(info.caption.hashCode() + ".png");
            } else if (info.caption.indexOf("gif") != -1) {
                localpath = StoragePaths.getDownloadFile(info.caption.hashCode() + ".gif");
            } else {
                localpath = StoragePaths.getDownloadZipPath(MD5.getMD5(info.caption));
            }
            startDownload(position, info.caption, localpath);
        }
    }

    @Override
    public int getItemCount() {
        if (manageMode) {
            // Adds the footer slot.
            return styleInfos.size() + 1;
        }
        return styleInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (manageMode) {
            int count = getItemCount();
            // With 5 styles in manage mode the count is 6, so position 5 satisfies 5+1 >= 6 and
            // becomes the footer (type 1).
            if ((position + 1) >= count)
                return 1;
            if (getItem(position).pid == 100)
                return -1;
            return 0;
        } else {
            if (getItem(position).pid == 100) {
                return -1;
            }
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a GridLayoutManager, any position past the styles, meaning the footer,
                    // takes the full row width.
                    return (position >= styleInfos.size()) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to infos do not affect
     * it. A null or empty list leaves the adapter empty.
     */
    public void setData(ArrayList<StyleInfo> infos, int position) {
        checkedPosition = position;
        styleInfos.clear();
        if (infos != null && infos.size() > 0) {
            styleInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setChecked(int position) {
        // Rebinds only when the selection actually changes.
        if (position != checkedPosition) {
            checkedPosition = position;
            notifyDataSetChanged();
        }
        // Tries a download for any in-range selection. startDownloadAt returns early if the item
        // is already downloaded.
        if (checkedPosition >= 0 && checkedPosition < styleInfos.size())
            startDownloadAt(checkedPosition);
    }

    public void clearDownloading() {
        // Clears only the spinner keys, and does not notify. Downloads already started keep
        // running and still reach their callbacks.
        downloadingKeys.clear();
    }

    public StyleInfo getItem(int position) {
        return position >= 0 && position < styleInfos.size() ? styleInfos.get(position) : null;
    }

    /**
     * Returns the first position whose resourceId equals the argument, or -1. The loop uses
     * getItemCount, which can include the footer slot, and getItem returns null there, so that
     * slot is skipped.
     */
    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId))
            return -1;
        int result = -1;
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            StyleInfo info = getItem(i);
            if (info != null) {
                String key = info.resourceId;
                if (key != null) {
                    if (resourceId.equals(key)) {
                        result = i;
                        break;
                    }

                }
            }
        }
        return result;
    }
}
