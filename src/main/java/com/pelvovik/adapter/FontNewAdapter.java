/*
 * Shows a grid of font entries with one footer row after them, tracks the selected entry, and
 * fetches font files on demand. A tap reports an entry through the inherited listener when its
 * file is on disk or its id matches the default or local font id. Otherwise downloadItem copies
 * the file from app assets or downloads it, and onDownloadFinished reports the entry if it is
 * still selected. Download state lives in two string lists keyed by adapter position, which
 * onBindViewHolder reads to show a spinner or a retry icon. A long press toggles the entry in the
 * favorites store.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.FavoriteFontDao;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class FontNewAdapter extends BaseRVAdapter<FontNewAdapter.FontBaseHolder> {

    /**
     * Cap on concurrent downloads: downloadItem quietly ignores a request once this many positions
     * are in downloadingKeys.
     */
    private static final int MAX_DOWNLOAD_COUNT = 10;

    private final Context context;
    private final CategoryConfig config;
    private final RequestManager glideManager;
    private final List<ICategoryApi> items = new ArrayList<>();

    /**
     * Positions stored as decimal strings, e.g. position 7 is "7". Keys are indexes, not item ids,
     * so at bind time they apply to whatever item sits at that index.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    /**
     * Positions whose last attempt failed. An entry leaves this list only when a download for that
     * position finishes.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();
    private String defaultFontId;
    private String importFontName;
    private String localFontId;

    public FontNewAdapter(Context context, CategoryConfig config, RequestManager glideManager) {
        this.context = context;
        this.config = config;
        this.glideManager = glideManager;
        // Read once here. defaultFontId is compared with item ids in the click handler and with
        // item names in toggleFavorite.
        this.defaultFontId = context.getString(R.string.default_ttf);
        this.importFontName = context.getString(R.string.vemultitrack_import_ttf);
        this.localFontId = context.getString(R.string.local);
    }

    /**
     * A null id leaves the selection alone. Otherwise the selection resets to 0 when config.isNone
     * is set, or to -1 if not. The first item whose id equals selectedId then wins. An empty
     * string keeps the reset value.
     */
    public void setSelectedId(String selectedId) {
        if (selectedId == null) {
            return;
        }
        checkedPosition = config.isNone ? 0 : -1;
        if (!TextUtils.isEmpty(selectedId)) {
            for (int i = 0; i < items.size(); i++) {
                if (selectedId.equals(items.get(i).getId())) {
                    checkedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Under a staggered grid, the footer (view type 1) spans all columns. Item rows are set back
     * to single span explicitly, because holders are recycled.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull FontBaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(final FontBaseHolder holder, final int position) {
        if (holder instanceof FontItemHolder) {
            final FontItemHolder itemHolder = (FontItemHolder) holder;
            itemHolder.selectIcon.setOnClickListener(view -> {
                // The lambda captures the position it was bound with. Tapping the already checked
                // cell does nothing unless enableRepeatClick is set.
                if (checkedPosition != position || enableRepeatClick) {
                    ICategoryApi item = getItem(position);
                    if (StoragePaths.fileExists(item.getLocalPath())
                            || item.getId().equals(defaultFontId)
                            || item.getId().equals(localFontId)) {
                        if (listener != null) {
                            listener.onIndexed(position, item);
                        }
                    } else {
                        // downloadItem adds the key synchronously when it starts work. The check
                        // below therefore reports the item only when no download began and the
                        // file exists anyway, for example when downloadItem found the file already
                        // at its resolved path.
                        downloadItem(position);
                        if (!downloadingKeys.contains(String.valueOf(position))
                                && StoragePaths.fileExists(item.getLocalPath()) && listener != null) {
                            listener.onIndexed(position, item);
                        }
                    }
                    // The selection moves to the tapped cell even while its download is pending.
                    // onDownloadFinished later reports the item only if it is still checked.
                    checkedPosition = position;
                    notifyDataSetChanged();
                }
            });
            // The long press is always consumed, because toggleFavorite returns true on every
            // path.
            itemHolder.selectIcon.setOnLongClickListener(view -> toggleFavorite(position, view));
            ICategoryApi item = items.get(position);
            itemHolder.collectIcon.setVisibility(CollectManager.isFontCollected(item) ? View.VISIBLE : View.GONE);
            itemHolder.nameText.setVisibility(View.GONE);
            itemHolder.coverIcon.setVisibility(View.VISIBLE);
            // Cover order: remote cover first, then a drawable resource id. When neither exists,
            // the name text is shown instead of the image.
            if (!TextUtils.isEmpty(item.getCover())) {
                GlideImageLoader.loadImageDefault(glideManager, itemHolder.coverIcon, item.getCover());
            } else if (item.getCoverId() != 0) {
                GlideImageLoader.loadResourceDefault(glideManager, itemHolder.coverIcon, item.getCoverId());
            } else {
                itemHolder.nameText.setVisibility(View.VISIBLE);
                itemHolder.coverIcon.setVisibility(View.GONE);
                itemHolder.nameText.setText(item.getName());
            }
            itemHolder.selectIcon.setStrokeColor(checkedPosition == position
                    ? AppCompatResources.getColorStateList(context, R.color.main_orange)
                    : AppCompatResources.getColorStateList(context, R.color.transparent));
            String key = String.valueOf(position);
            // The spinner takes precedence over the retry icon. A failed position that is tapped
            // again shows the spinner, since its failed mark stays until a download finishes.
            if (downloadingKeys.contains(key)) {
                itemHolder.loadingView.setVisibility(View.VISIBLE);
                itemHolder.retryIcon.setVisibility(View.GONE);
            } else {
                itemHolder.loadingView.setVisibility(View.GONE);
                if (failedKeys.contains(key)) {
                    itemHolder.retryIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.retryIcon.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof FontFooterHolder) {
            FontFooterHolder footerHolder = (FontFooterHolder) holder;
            // For the favorites category with fewer than two items (only the footer or one entry),
            // the footer shows a formatted tip that uses the font-style subtitle twice. Otherwise
            // it shows the generic tip.
            if ("_collect_id".equals(config.sortApi.getId()) && items.size() < 2) {
                footerHolder.label.setText(context.getString(R.string.collect_tipss,
                        context.getString(R.string.subtitle_font_style),
                        context.getString(R.string.subtitle_font_style)));
            } else {
                footerHolder.label.setText(context.getString(R.string.collect_tips));
            }
        }
    }

    @NonNull
    @Override
    public FontBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types other than 0 and 1 also get a footer holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_new, parent, false);
            return new FontItemHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FontFooterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FontFooterHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is always added for the footer, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is type 1. With 5 items, positions 0–4 are type 0 and position 5
        // is the footer.
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Under a GridLayoutManager, any position at or past items.size() takes the full span
        // count and items take one column. The lookup reads items live, so it follows later
        // setData calls.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= items.size()) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * A null or empty list leaves only the footer. selectedPosition is stored as given. The
     * downloading and failed keys are not cleared here.
     */
    public void setData(List<ICategoryApi> data, int selectedPosition) {
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        checkedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Returns null for negative positions and for positions past the footer index.
     */
    public ICategoryApi getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        }
        return null;
    }

    /**
     * The import-font entry and the default font (matched by name) cannot be favorited. Adding
     * stores the item in CollectManager and the DAO. Removing deletes the DAO row keyed by file
     * and update time and notifies the listener with (-1, null). Both paths then request a
     * throttled sync and a redraw.
     */
    private boolean toggleFavorite(int position, View view) {
        ICategoryApi item = items.get(position);
        if (item.getName().equals(importFontName) || item.getName().equals(defaultFontId)) {
            return true;
        }
        if (!CollectManager.isFontCollected(item)) {
            CollectManager.addFont(item);
            FavoriteFontDao.getInstance().save(item);
            showToast(context, context.getString(R.string.vemultitrack_collection_successful));
        } else {
            CollectManager.removeFont(item);
            showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
            FavoriteFontDao.getInstance().delete(item.getFile(), item.getUpdatetime());
            if (listener != null) {
                listener.onIndexed(-1, null);
            }
        }
        CollectManager.syncStylesThrottled();
        notifyDataSetChanged();
        return true;
    }

    private void downloadFont(int position, String downloadUrl, String localPath) {
        // The adapter position is passed as the download id, and each callback casts the id back
        // to a position.
        DownLoadUtils downloader = new DownLoadUtils(context, position, downloadUrl, localPath);
        downloader.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                // No progress indicator for fonts
            }

            @Override
            public void Canceled(long id) {
                removeDownloading((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                onDownloadFinished((int) id, path);
            }

            @Override
            public void onFailed(long id, int code) {
                String key = String.valueOf(id);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                // A failed download of the selected cell resets the selection to the same fallback
                // setSelectedId uses.
                if (checkedPosition == id) {
                    checkedPosition = config.isNone ? 0 : -1;
                }
                removeDownloading((int) id);
            }
        });
    }

    /**
     * Reached both from network completion and after an asset copy. The local path is set, and the
     * listener fired, only if the finished path equals the path resolved from the item's current
     * file, so a result for a position whose item has changed is dropped. The downloading mark is
     * cleared in every case.
     */
    private void onDownloadFinished(int position, String localPath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < items.size()) {
            ICategoryApi item = items.get(position);
            if (TextUtils.equals(localPath, resolveLocalPath(item))) {
                item.setLocalPath(localPath);
                if (checkedPosition == position && listener != null) {
                    listener.onIndexed(position, getItem(position));
                }
            }
            removeDownloading(position);
        } else {
            removeDownloading(position);
        }
    }

    /**
     * Guard order: a network toast that does not stop the request, then already downloading, out
     * of range, cap reached, and null item. The item's local path is set before the existence
     * check, so an item whose file is already present gets its path set without a download.
     */
    public void downloadItem(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (downloadingKeys.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (downloadingKeys.size() >= MAX_DOWNLOAD_COUNT) {
            return;
        }
        ICategoryApi item = getItem(position);
        if (item == null) {
            return;
        }
        String localPath = resolveLocalPath(item);
        item.setLocalPath(localPath);
        final String downloadUrl = item.getFile();
        if (downloadUrl == null || FileUtils.isExist(localPath)) {
            return;
        }
        // The key is added and the list redrawn before work starts, so the spinner shows at once
        // and a second tap is rejected.
        downloadingKeys.add(String.valueOf(position));
        notifyDataSetChanged();
        if (downloadUrl.startsWith("asset://")) {
            final String assetName = downloadUrl.substring("asset://".length());
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(context.getAssets(), assetName, localPath);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    onDownloadFinished(position, localPath);
                }
            });
        } else {
            downloadFont(position, downloadUrl, localPath);
        }
    }

    /**
     * The path depends only on the file URL, so two items with the same file share one local path.
     */
    private String resolveLocalPath(ICategoryApi item) {
        return StoragePaths.getDownloadZipPath(item.getFile());
    }

    private void removeDownloading(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    static class FontBaseHolder extends RecyclerView.ViewHolder {
        FontBaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, so the constructor can use the adapter's glideManager.
     */
    class FontItemHolder extends FontBaseHolder {
        ImageView collectIcon;
        TextView nameText;
        ShapeableImageView coverIcon;
        ShapeableImageView selectIcon;
        ImageView retryIcon;
        LoadingView loadingView;

        FontItemHolder(View view) {
            super(view);
            collectIcon = TimeUtils.findView(view, R.id.iv_collect);
            coverIcon = view.findViewById(R.id.icon);
            selectIcon = view.findViewById(R.id.ic_select);
            loadingView = view.findViewById(R.id.loading);
            retryIcon = TimeUtils.findView(view, R.id.iv_fail_again);
            nameText = TimeUtils.findView(view, R.id.tv_name);
            // The retry image is loaded once here with corner value 3. Binding only toggles its
            // visibility.
            GlideImageLoader.loadRoundedResource(glideManager, retryIcon, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }

    class FontFooterHolder extends FontBaseHolder {
        private TextView label;

        FontFooterHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tv_prompt);
        }
    }
}
