/*
 * Shows a grid of filter thumbnails backed by a list of WebFilterInfo, or a single prompt row when
 * the list is empty, and downloads each filter's file on demand. setData replaces the items and
 * resets all per-position download state. A tap marks an item checked and reports it to the
 * inherited listener, while setChecked and startDownloadAt fetch the checked item's file into a
 * cache path. The downloading and failed lists hold positions as strings, and every bind reads
 * them to show the loading spinner or the retry icon. A long-press toggles the item in the
 * collected filters kept by CollectManager.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.publik.ui.ExtCircleSimpleDraweeView;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.CloudEffectDao;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.model.CloudEffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜
 */
@SuppressLint("NotifyDataSetChanged")
public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.BaseViewHolder> {

    private RequestManager glideManager;

    /**
     * Positions with a download in flight, kept as decimal strings (position 3 is "3");
     * startDownloadAt stops adding at 10 entries, and setData and cancelAllDownloads empty it.
     */
    private final ArrayList<String> downloading = new ArrayList<>();
    /**
     * Positions whose last download failed, in the same string form; a success clears one position
     * and setData clears them all.
     */
    private final ArrayList<String> failed = new ArrayList<>();
    private final Context context;
    /**
     * Corner radius in pixels, converted once from 4dp and shared by the thumbnails, the fail icon
     * and the loading view.
     */
    private final int cornerRadius;
    private final List<WebFilterInfo> items = new ArrayList<>();
    /**
     * Read only when an ItemViewHolder is built, so setTitleBgColor affects only holders created
     * after the call.
     */
    private int titleBgColor;

    public FilterLookupAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        this.glideManager = glideManager;
        cornerRadius = CoreUtils.dip2px(context, 4);
        titleBgColor = ContextCompat.getColor(context, R.color.vecamera_filter_title_bg);
    }


    /**
     * An empty list still reports one row so the prompt footer can be shown; three items report 3.
     */
    @Override
    public int getItemCount() {
        int size = items.size();
        return size == 0 ? 1 : size;
    }

    /**
     * Type 1, the prompt, is returned only when there are no items, so the single counted row
     * becomes the prompt; with any items every row is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return 1;
        } else
            return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Item rows use a tablet layout when the SDK UI config reports a pad device.
        if (viewType == 0) {
            View view;
            if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pad_fresco_list_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fresco_list_item, parent, false);
            }
            return new ItemViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new PromptViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * In a staggered grid the prompt row must span every column; item rows are set back to a
     * single span explicitly.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull FilterLookupAdapter.BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            sp.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(sp);
        }
    }

    /**
     * Holds the text shown when the list is empty.
     */
    class PromptViewHolder extends FilterLookupAdapter.BaseViewHolder {

        TextView tvPrompt;

        PromptViewHolder(View view) {
            super(view);
            tvPrompt = view.findViewById(R.id.tv_prompt);
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Listeners are rebuilt on every bind and capture this bind's position, so a later click acts
     * on the index as it was bound.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            WebFilterInfo info = items.get(position);
            // A tap selects only when the position changes or the inherited enableRepeatClick
            // allows repeats. It then rebinds all rows so the old highlight clears, and reports
            // the position with no payload.
            itemHolder.icon.setOnClickListener(v -> {
                if (checkedPosition != position || enableRepeatClick) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onIndexed(position, null);
                    }
                }
            });
            // Long-press toggles collection: adding shows a success toast, and removing shows a
            // cancel toast and reports index -1 to the listener. Either way a throttled sync runs
            // and the rows rebind to update the collect icon.
            itemHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WebFilterInfo item = items.get(position);
                    if (!CollectManager.isFilterCollected(item)) {
                        CollectManager.addFilter(item);
                        showToast(context, context.getString(R.string.vemultitrack_collection_successful));
                    } else {
                        CollectManager.removeFilter(item);
                        showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
                        if (listener != null) {
                            listener.onIndexed(-1,null);
                        }
                    }
                    CollectManager.syncStylesThrottled();
                    notifyDataSetChanged();
                    return true;
                }
            });
            itemHolder.collectIcon.setVisibility(CollectManager.
                    isFilterCollected(info) ? View.VISIBLE : View.GONE);
            itemHolder.coverImage.setVisibility(View.GONE);
            itemHolder.icon.setVisibility(View.VISIBLE);
            // A remote cover URL takes priority; with an empty cover the bundled resource id is
            // loaded instead, both with rounded corners.
            String cover = info.getCover();
            if (!TextUtils.isEmpty(cover)) {
                GlideImageLoader.loadRoundedImage(glideManager, itemHolder.icon, cover, cornerRadius);
            } else {
                GlideImageLoader.loadRoundedResource(glideManager, itemHolder.icon, info.getResId(), cornerRadius);
            }
            itemHolder.caption.setText(info.getName());
            itemHolder.coverImage.setChecked(checkedPosition == position);
            itemHolder.border.setSelected(checkedPosition == position);
            // Download state is keyed by the position string, matching the keys that
            // startDownloadAt adds.
            String key = String.valueOf(position);
            // An in-flight download hides the fail icon even if an earlier attempt failed; the
            // fail icon shows only when the row is idle and marked failed.
            if (downloading.contains(key)) {
                itemHolder.loadingView.setVisibility(View.VISIBLE);
                itemHolder.failIcon.setVisibility(View.GONE);
            } else {
                itemHolder.loadingView.setVisibility(View.GONE);
                if (failed.contains(key)) {
                    itemHolder.failIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.failIcon.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof PromptViewHolder) {
            PromptViewHolder promptHolder = (PromptViewHolder) holder;
            if (items.size() > 0) {
                promptHolder.tvPrompt.setVisibility(View.GONE);
            } else {
                promptHolder.tvPrompt.setVisibility(View.VISIBLE);
                // The filter menu name fills both placeholders of the collect tip.
                promptHolder.tvPrompt.setText(context.getString(R.string.collect_tipss
                        , context.getString(R.string.edit_menu_filter)
                        , context.getString(R.string.edit_menu_filter)));
            }
        }
    }

    /**
     * Looks up the item views once. The caption background is cast to a GradientDrawable and
     * tinted with titleBgColor. The fail icon image is loaded here because it is the same for
     * every item.
     */
    class ItemViewHolder extends BaseViewHolder {

        TextView caption;
        ImageView collectIcon;
        ImageView icon;
        ExtCircleSimpleDraweeView coverImage;
        ExtListItemStyle border;
        LoadingView loadingView;
        ImageView failIcon;

        ItemViewHolder(View view) {
            super(view);
            caption = view.findViewById(R.id.tvItemCaption);
            GradientDrawable drawable = (GradientDrawable) caption.getBackground();
            drawable.setColor(titleBgColor);
            collectIcon = view.findViewById(R.id.iv_collect);
            border = view.findViewById(R.id.ivBorder);
            icon = view.findViewById(R.id.icon);
            coverImage = view.findViewById(R.id.ivItemImage);
            loadingView = view.findViewById(R.id.loading);
            failIcon = TimeUtils.findView(view, R.id.iv_fail_again);
            loadingView.setRound(cornerRadius);
            GlideImageLoader.loadRoundedResource
                    (glideManager, failIcon, R.drawable.ic_fail_again, cornerRadius);
        }
    }

    /**
     * Checks the first item whose file equals filterFile; an empty argument or no match leaves the
     * selection unchanged. Joining the file to a string literal turns a null file into text, so
     * equals never runs on null.
     */
    public void selectByFile(String filterFile) {
        if (TextUtils.isEmpty(filterFile))
            return;
        for (int i = 0; i < items.size(); i++) {
            if (("" + items.get(i).getFile()).equals(filterFile)) {
                checkedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setTitleBgColor(int color) {
        titleBgColor = color;
    }

    /**
     * Runs one download for position and captures target up front, so the completion callback can
     * tell whether the list was replaced meanwhile. Each callback treats its flag as the position.
     */
    private void startDownload(final int position, final String url, final String localPath) {
        final WebFilterInfo target = getItemAt(position);
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, localPath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long flag, int progress) {

            }

            @Override
            public void Finished(long flag, String path) {
                // The path is stored only if the same object still sits at that index; after
                // setData swaps the list, the result is dropped and only the spinner state is
                // cleared.
                if (position < items.size() && items.get(position) == target) {
                    onDownloadFinished((int) flag, path);
                } else {
                    onDownloadDone((int) flag);
                }
            }

            @Override
            public void onFailed(long flag, int errCode) {
                // A failure marks the position for the retry icon and drops the selection if it
                // pointed here; for example, a failed download at checked position 2 leaves
                // checkedPosition at -1.
                String key = String.valueOf(flag);
                if (!failed.contains(key)) {
                    failed.add(key);
                }
                if (checkedPosition == flag) {
                    checkedPosition = -1;
                }
                onDownloadDone((int) flag);
            }

            @Override
            public void Canceled(long flag) {
                onDownloadDone((int) flag);
            }
        });
    }

    /**
     * Clears any earlier failure mark, records the local path on the item and persists it through
     * the filters DAO. If the item is still checked, it is reported so the caller can apply the
     * now-available file.
     */
    private void onDownloadFinished(int position, String localPath) {
        failed.remove(String.valueOf(position));
        if (position >= 0 && position < items.size()) {
            WebFilterInfo info = items.get(position);
            info.setLocalPath(localPath);
            CloudEffectDao.getFilters().save(info);
            if (checkedPosition == position && listener != null) {
                listener.onIndexed(position, null);
            }
            onDownloadDone(position);
        } else {
            onDownloadDone(position);
        }
    }

    /**
     * Every download outcome ends here, removing the in-flight key and rebinding so the spinner
     * disappears.
     */
    private void onDownloadDone(int pos) {
        downloading.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }

    /**
     * Files are named by the MD5 of the URL inside the filter directory, so the same URL always
     * maps to the same cache path.
     */
    private String buildCachePath(WebFilterInfo info) {
        return StoragePaths.getFilterDir() + "/" + MD5.getMD5(info.getUrl());
    }

    /**
     * Returns null when the list is empty or position is past the end.
     */
    public WebFilterInfo getItemAt(int position) {
        int size = items.size();
        if (size > 0 && position <= size - 1) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Linear search by network id that returns -1 for an empty id or no match. On an empty list
     * getItemCount is 1, so the loop visits index 0, gets null from getItemAt and skips it.
     */
    public int indexOfResourceId(String id) {
        int position = -1;
        if (TextUtils.isEmpty(id)) {
            return position;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            CloudEffectInfo info = getItemAt(i);
            if (info == null) {
                continue;
            }
            if (id.equals(info.getNetworkId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * In a GridLayoutManager, any position at or beyond the item count (the prompt row) takes the
     * full span count; with 4 columns and no items, position 0 gets span 4.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) lm;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= items.size()) {
                        return gridManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Replaces the items and wipes the download and failure marks, because those are keyed by
     * position and would point at the wrong items in the new list. A null or empty list leaves
     * only the prompt row.
     */
    public void setData(List<WebFilterInfo> data, int checked) {
        items.clear();
        downloading.clear();
        failed.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        checkedPosition = checked;
        notifyDataSetChanged();
    }

    /**
     * After the base class handles the selection, starts fetching the checked item's file when
     * checkedPosition is a valid index.
     */
    @Override
    public void setChecked(int checked) {
        super.setChecked(checked);
        if (checkedPosition >= 0 && checkedPosition < items.size()) {
            startDownloadAt(checkedPosition);
        }
    }

    /**
     * Starts a download for position unless it is already in flight, out of range, beyond 10
     * concurrent downloads, already on disk or without a URL. When offline, a toast is shown and
     * the checks below still run.
     */
    public void startDownloadAt(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (downloading.contains(String.valueOf(position)) || position < 0 || position >= items.size()) {
            return;
        }
        if (downloading.size() >= 10) {  //最多同时只能下载 10 个
            return;
        }
        WebFilterInfo info = getItemAt(position);
        if (info == null || info.isExistFile(context) || info.getUrl() == null) {
            return;
        }
        // The key is added and the rows rebound before the download starts, so the spinner shows
        // at once.
        downloading.add(String.valueOf(position));
        notifyDataSetChanged();
        String url = info.getUrl();
        final String localPath = buildCachePath(info);
        startDownload(position, url, localPath);
    }

    /**
     * Clears the in-flight keys before cancelling, so the next bind shows no spinners whether or
     * not cancel callbacks arrive.
     */
    public void cancelAllDownloads() {
        downloading.clear();
        DownLoadUtils.forceCancelAll();
    }
}
