package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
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

/**
 * Every state change redraws the whole list through notifyDataSetChanged, so the lint warning for
 * that call is suppressed.
 */
@SuppressLint("NotifyDataSetChanged")
public class CategoryNameAdapter extends BaseRVAdapter<CategoryNameAdapter.CategoryViewHolder> {

    /**
     * Backing items, replaced wholesale by setItems; an item's index here is both its adapter
     * position and its download id.
     */
    private final List<ICategoryApi> categories = new ArrayList<>();
    private final Context context;
    private final RequestManager glide;
    private final CategoryConfig config;
    /* Positions currently downloading, stored as strings */
    private final ArrayList<String> loadingPositions = new ArrayList<>();
    /**
     * Positions whose last download failed; a key leaves this list only when onDownloaded runs for
     * that position. Both lists hold strings so that remove(String) removes by value; on an
     * ArrayList<Integer>, remove(int) would remove by index instead.
     */
    private final ArrayList<String> failedPositions = new ArrayList<>();

    public CategoryNameAdapter(Context context, CategoryConfig config, RequestManager glide) {
        this.context = context;
        this.config = config;
        this.glide = glide;
    }

    /**
     * The position is passed as the download id, so each callback casts the id back to int to find
     * the item; progress updates are ignored.
     */
    private void downloadFile(final int pos, final String url, final String destPath) {
        DownLoadUtils helper = new DownLoadUtils(context, pos, url, destPath);
        helper.setConfig(0L, 50, 100);
        helper.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                // A cancel only clears the loading flag; the failed flag and the selection are
                // left as they are.
                onDownloadEnded((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String filePath) {
                onDownloaded((int) id, filePath);
            }

            @Override
            public void onFailed(long id, int code) {
                String key = String.valueOf(id);
                if (!failedPositions.contains(key)) failedPositions.add(key);
                // If the failed item was the selected one, selection falls back to index 0 when
                // config.isNone is set, otherwise to -1 (nothing selected).
                if (checkedPosition == id) checkedPosition = config.isNone ? 0 : -1;
                onDownloadEnded((int) id);
            }
        });
    }

    /**
     * The failure flag is cleared before the range check, so it is dropped even if setItems has
     * shrunk the list while the download ran. An index now out of range just ends the loading
     * state. The listener is told only if the finished position is still checked, so a user who
     * moved on meanwhile gets no callback.
     */
    private void onDownloaded(int idx, String dir) {
        failedPositions.remove(String.valueOf(idx));
        if (idx < 0 || idx >= categories.size()) {
            onDownloadEnded(idx);
            return;
        }
        ICategoryApi item = categories.get(idx);
        item.setLocalPath(dir);
        if (checkedPosition == idx) {
            if (listener != null) {
                listener.onIndexed(idx, getItem(idx));
            }
        }
        onDownloadEnded(idx);
    }

    /**
     * Shared end of the cancel, fail and success paths: removing the key hides the spinner and the
     * full redraw shows the new state.
     */
    private void onDownloadEnded(int idx) {
        loadingPositions.remove(String.valueOf(idx));
        notifyDataSetChanged();
    }

    /**
     * The same getFile() string serves as the download URL in downloadItem and as the name that
     * StoragePaths turns into the local path.
     */
    private String resolveLocalPath(ICategoryApi data) {
        String fileName = data.getFile();
        return StoragePaths.getDownloadZipPath(fileName);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        // The holder's tag listener was given this position just above, so a recycled view reports
        // clicks for its new row.
        ICategoryApi data = categories.get(position);

        // An id of "-1" gets the built-in drawable, a non-zero cover id is a local resource, and
        // anything else goes through GlideImageLoader.loadImageDefault.
        if ("-1".equals(data.getId())) {
            holder.iconImage.setImageResource(R.drawable.none);
        } else if (data.getCoverId() != 0) {
            holder.iconImage.setImageResource(data.getCoverId());
        } else {
            GlideImageLoader.loadImageDefault(glide, holder.iconImage, data.getCover());
        }
        // Tile and selection frame share config.backgroundColor; only the frame's stroke colour
        // marks the selection.
        holder.iconImage.setBackgroundColor(config.backgroundColor);

        holder.selectImage.setBackgroundColor(config.backgroundColor);
        holder.selectImage.setStrokeColor(AppCompatResources.getColorStateList(context,
                checkedPosition == position ? R.color.main_orange : R.color.transparent));

        holder.captionView.setText(data.getName());

        // Loading takes priority over failure, so a retry in progress hides the fail icon even
        // while the failed flag is still set.
        String key = String.valueOf(position);
        if (loadingPositions.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failImage.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedPositions.contains(key)) {
                holder.failImage.setVisibility(View.VISIBLE);
            } else {
                holder.failImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @NonNull
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view;
        // config.isHorizontal picks the horizontal or vertical item layout; both must contain the
        // ids CategoryViewHolder looks up.
        if (config.isHorizontal) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_hor_name, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_name, parent, false);
        }
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Clicking the checked cell again does nothing unless enableRepeatClick is set.
                // This handler updates the selection and notifies the listener but does not call
                // downloadItem itself.
                if (checkedPosition != position || enableRepeatClick) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    if (CategoryNameAdapter.this.listener != null) {
                        CategoryNameAdapter.this.listener.onIndexed(position, getItem(checkedPosition));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new CategoryViewHolder(view);
    }

    /**
     * The network check only shows a toast and does not stop the call. A request is dropped if the
     * position is already loading, out of range, or if 10 downloads are already running. The
     * item's local path is set before any transfer. If that file already exists, nothing else
     * happens: no redraw and no listener call.
     */
    public void downloadItem(final int pos) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (loadingPositions.contains(String.valueOf(pos)) || pos < 0 || pos >= categories.size()) {
            return;
        }
        if (loadingPositions.size() >= 10) {
            return;
        }
        ICategoryApi c = getItem(pos);
        if (c == null) {
            return;
        }

        String localPath = resolveLocalPath(c);
        c.setLocalPath(localPath);
        String url = c.getFile();
        if (url == null) {
            return;
        }

        if (!FileUtils.isExist(localPath)) {
            loadingPositions.add(String.valueOf(pos));
            notifyDataSetChanged();
            if (url.startsWith("asset://")) {
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        String name = url.substring(8);
                        CoreUtils.assetRes2File(context.getAssets(), name, localPath);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // After the background copy returns, onDownloaded marks the item ready and
                        // clears the loading flag, just as a finished network download does.
                        onDownloaded(pos, localPath);
                    }
                });
            } else {
                downloadFile(pos, url, localPath);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Null or empty input leaves the list empty. defindex becomes the selection without a range
     * check, and no download starts here.
     */
    public void setItems(List<ICategoryApi> items, int defindex) {
        categories.clear();
        if (items != null && items.size() > 0) {
            categories.addAll(items);
        }
        checkedPosition = defindex;
        notifyDataSetChanged();
    }

    @Override
    public void setChecked(int i) {
        super.setChecked(i);
        // Runs after the inherited setChecked, so the new selection is fetched if it is in range;
        // a negative value selects nothing and fetches nothing.
        if (0 <= checkedPosition && checkedPosition < categories.size()) {
            downloadItem(checkedPosition);
        }
    }

    /**
     * Loading flags are cleared without a redraw, and failed flags stay, so spinners remain on
     * screen until the next notify.
     */
    public void clearDownloads() {
        loadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Returns null outside 0..count-1; for example, with 3 items, getItem(3) and getItem(-1) both
     * return null.
     */
    public ICategoryApi getItem(int pos) {
        if (pos < 0 || pos > getItemCount() - 1) {
            return null;
        }
        return categories.get(pos);
    }

    /**
     * Linear scan returning the first index whose id equals the argument, or -1 for a null or
     * empty id or when nothing matches.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id)) return -1;
        int idx = -1;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            ICategoryApi item = getItem(i);
            if (id.equals(item.getId())) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Caches the cell's views. The retry icon is loaded through Glide with rounding 3, and the
     * loading view uses the same radius.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView selectImage;
        ShapeableImageView iconImage;
        LoadingView loadingView;
        ImageView failImage;
        TextView captionView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            selectImage = itemView.findViewById(R.id.si_select);
            iconImage = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failImage = (ImageView) TimeUtils.findView(itemView, R.id.iv_fail_again);
            captionView = itemView.findViewById(R.id.tvItemCaption);
            GlideImageLoader.loadRoundedResource(glide, failImage, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3.0f);
        }
    }
}
