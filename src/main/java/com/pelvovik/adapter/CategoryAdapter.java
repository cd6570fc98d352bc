/*
 * Shows category icons whose files are copied from the app's assets or downloaded before the
 * category is reported as chosen. A tap sets checkedPosition and either reports the item through
 * listener.onIndexed, if its local file exists, or calls selectItem. selectItem computes the local
 * path, records it on the item, then copies or downloads the file. Completion goes through
 * onIconDownloaded, which reports the item only if it is still checked. loadingKeys and failedKeys
 * hold positions as strings and drive the loading and retry overlays. The config chooses the row
 * layout, the icon background and where the selection falls back after a failed download.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class CategoryAdapter extends BaseRVAdapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final CategoryConfig config;

    private final RequestManager glide;

    private final List<ICategoryApi> categories = new ArrayList<>();

    /**
     * Positions with a copy or download in progress, as strings; selectItem caps them at 10.
     */
    private final ArrayList<String> loadingKeys = new ArrayList<>();
    /**
     * Positions whose last download failed; a successful copy or download for the position removes
     * its key.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();

    public CategoryAdapter(Context context, CategoryConfig config, RequestManager glide) {
        this.context = context;
        this.config = config;
        this.glide = glide;
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * A null or empty list leaves the adapter empty; selected becomes the checked position without
     * a range check.
     */
    public void setCategories(List<ICategoryApi> resources, int selected) {
        int index = selected;
        categories.clear();
        if (resources != null && resources.size() > 0) {
            categories.addAll(resources);
        }
        this.checkedPosition = index;
        notifyDataSetChanged();
    }

    public void cancelDownloads() {
        loadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Linear search that returns the first position whose id equals id; a null or empty id, or no
     * match, gives -1.
     */
    public int indexOfId(String id) {
        int position = -1;
        if (TextUtils.isEmpty(id)) {
            return position;
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            String assetId = getItem(i).getId();
            if (id.equals(assetId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the adapter's own list, so a caller who changes it alters the adapter's data without
     * a rebind.
     */
    public List<ICategoryApi> getCategories() {
        return categories;
    }

    /**
     * Returns null for any position outside 0 to count-1, e.g. -1, or 3 in a three-item list.
     */
    public ICategoryApi getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }

        return categories.get(position);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int i) {
        final int position = i;
        ICategoryApi item = categories.get(position);

        // An item whose id is "-1" shows the bundled none drawable instead of its own cover; a
        // nonzero cover id is set directly without Glide.
        if ("-1".equals(item.getId())) {
            GlideImageLoader.loadResourceDefault(glide, holder.icon, R.drawable.none);
        } else if (item.getCoverId() != 0) {
            holder.icon.setImageResource(item.getCoverId());
        } else {
            GlideImageLoader.loadImageDefault(glide, holder.icon, item.getCover());
        }
        holder.icon.setBackgroundColor(config.backgroundColor);
        // The checked row gets a main_orange stroke and every other row a transparent one, so
        // selection shows only through the stroke color.
        holder.icon.setStrokeColor(checkedPosition == i
                ? AppCompatResources.getColorStateList(context, R.color.main_orange)
                : AppCompatResources.getColorStateList(context, R.color.transparent));

        String key = String.valueOf(position);
        // Loading takes priority: a position that is both loading and marked failed shows only the
        // loading overlay.
        if (loadingKeys.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedKeys.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
            }
        }

        holder.icon.setOnClickListener((view) -> onItemClick(position,item,view));
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        CategoryViewHolder vh;
        View itemView;
        // config.isHorizontal picks the horizontal row layout; both layouts must contain the ids
        // CategoryViewHolder looks up.
        if (config.isHorizontal) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_hor, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        }

        vh = new CategoryViewHolder(itemView);
        return vh;
    }

    /**
     * A null local path, or one whose file is missing, goes through selectItem to copy or download
     * the file; an existing file is reported at once.
     */
    private void onItemClick(int i,ICategoryApi item,View v){
        checkedPosition = i;
        if (item.getLocalPath() == null
                || !FileUtils.isExist(item.getLocalPath())) {
            selectItem(checkedPosition);
        } else {
            listener.onIndexed(i, item);
        }
        notifyDataSetChanged();
    }

    /**
     * checkedPosition is set before any check, so even a request the guards below reject moves the
     * selection.
     */
    public void selectItem(int index) {
        checkedPosition = index;

        //无网络
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        //防止重复点击
        if (!loadingKeys.contains(String.valueOf(index)) && index >= 0 && index < categories.size()) {
            // With 10 positions in progress, a further request is dropped silently, not queued.
            if (loadingKeys.size() >= 10) {
                return;
            }
            ICategoryApi item = getItem(checkedPosition);
            if (item == null) return;

            // The path is stored on the item before the file exists, so later taps depend on
            // onItemClick's check that the file exists.
            final String localPath = computeLocalPath(item);
            item.setLocalPath(localPath);
            final String url = item.getFile();

            // The key is added before the branch; the already-available branch below removes it
            // again right away.
            loadingKeys.add(String.valueOf(index));

            // A null file URL or a file already on disk skips copying and reports the item at
            // once.
            if (url != null && !FileUtils.isExist(localPath)) {
                notifyDataSetChanged();

                if (url.startsWith("asset://")) {
                    ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                        @Override
                        public void onBackground() {
                            CoreUtils.assetRes2File(context.getAssets(), url.substring(8), localPath);
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            onIconDownloaded(index, localPath);
                        }
                    });
                } else {
                    downloadIcon(index, url, localPath);
                }
            } else {
                if (listener != null) {
                    listener.onIndexed(checkedPosition, item);
                }
                loadingKeys.remove(String.valueOf(index));
                notifyDataSetChanged();
            }
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView icon;
        LoadingView loadingView;
        ImageView failIcon;


        CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = (ImageView) TimeUtils.findView(itemView, R.id.iv_fail_again);


            GlideImageLoader.loadRoundedResource(glide, failIcon, R.drawable.ic_fail_again, 3);

            loadingView.setRound(3f);
        }
    }


    private void downloadIcon(int index, String icon, String localPath) {
        // The position goes in as the download's tag, and every callback casts it back to find the
        // row.
        DownLoadUtils downloading = new DownLoadUtils(context, index, icon, localPath);
        final int interval = 0;
        downloading.setConfig(interval, 50, 100);
        downloading.DownFile(new IDownListener() {
            @Override
            public void Canceled(long fileTag) {
                // A cancel only clears the loading key; the position is not marked failed and the
                // selection stays.
                onDownloadDone((int) fileTag);
            }

            @Override
            public void Finished(long fileTag, String filePath) {
                onIconDownloaded((int) fileTag, filePath);
            }

            @Override
            public void onFailed(long fileTag, int code) {
                String key = String.valueOf(fileTag);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                // If the failed item is still checked, the selection falls back to position 0 when
                // config.isNone is set, or to no selection (-1) otherwise.
                if (checkedPosition == fileTag) {
                    checkedPosition = config.isNone ? 0 : -1;
                }
                onDownloadDone((int) fileTag);
            }

            @Override
            public void onProgress(long fileTag, int per) {

            }
        });
    }

    private void onDownloadDone(int id) {
        loadingKeys.remove(String.valueOf(id));
        notifyDataSetChanged();
    }

    /**
     * Stores the final path on the item and reports it only if it is still checked; an
     * out-of-range position still has its loading key cleared.
     */
    private void onIconDownloaded(int position, String filePath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < categories.size()) {
            ICategoryApi item = categories.get(position);
            item.setLocalPath(filePath);
            if (checkedPosition == position) {
                if (listener != null) {
                    listener.onIndexed(position, getItem(position));
                }
            }
            onDownloadDone(position);
        } else {
            onDownloadDone(position);
        }
    }

    /**
     * The path depends only on the file URL, so items that share a URL share one local file.
     */
    private String computeLocalPath(ICategoryApi item) {
        return StoragePaths.getDownloadZipPath(item.getFile());
    }

}
