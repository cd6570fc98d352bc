/*
 * Shows image thumbnails with a selection stroke, an optional delete button for local files and a
 * loading indicator while a download runs. Clicking a row selects it, except position 1, which is
 * never selected. When the row's local file is missing and its index is above 1, the click starts
 * a download instead of calling the listener. A finished download stores the file path on the bean
 * and notifies the listener if that row is still checked. Rows being downloaded are tracked in
 * downloadingIds by position string, which drives the loading indicators and limits how many
 * downloads run at once.
 */
package com.pelvovik.adapter;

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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

/*图片列表适配器*/
public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageHolder> {
    private final ArrayList<ImageBean> images = new ArrayList<>();
    /**
     * Row indices stored as strings. An entry lives from downloadImage until the download
     * finishes, fails or is cancelled, or until cancelAllDownloads clears the list.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    private final Context context;
    private final RequestManager requestManager;
    private OnDeleteListener deleteListener;

    public ImageAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    private void startDownload(int position, String url, String localPath) {
        DownLoadUtils utils = new DownLoadUtils(context, position, url, localPath);
        utils.setConfig(0, 50, 100);
        utils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long tag) {
                // The tag is the position given to DownLoadUtils, so casting it back to int
                // recovers the row.
                removeDownloading((int) tag);
            }

            @Override
            public void onProgress(long tag, int progress) {
                // 下载进度回调
            }

            @Override
            public void Finished(long tag, String filePath) {
                onDownloadFinished((int) tag, filePath);
            }

            @Override
            public void onFailed(long tag, int reason) {
                removeDownloading((int) tag);
            }
        });
    }

    private void onDownloadFinished(int position, String path) {
        // The list may have been replaced through setImages while the download ran; an
        // out-of-range index only clears its tracking entry.
        if (position < 0 || position >= images.size()) {
            removeDownloading(position);
            return;
        }
        ImageBean image = getImage(position);
        image.setLocalPath(path);
        // The listener fires only if no other row was checked while the download ran.
        if (checkedPosition == position && listener != null) {
            listener.onIndexed(position, image);
        }
        removeDownloading(position);
    }

    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // Full refresh so the row's loading indicator hides.
        notifyDataSetChanged();
    }

    private ImageBean getImage(int position) {
        return images.get(position);
    }

    public void downloadImage(int position) {
        // A toast warns when there is no network; the checks below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // Repeated requests for a row already downloading are ignored, as are indices outside the
        // list.
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= images.size()) {
            return;
        }
        // At most ten downloads are tracked at once. An eleventh request is dropped, not queued.
        if (downloadingIds.size() >= 10) return;
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        ImageBean image = getImage(position);
        if (image == null) return;
        // The target file is named from the MD5 of the URL, so the same URL always maps to the
        // same thumbnail path.
        String localPath = StoragePaths.getDownloadThumbnailPath(MD5.getMD5(image.getFileUrl()));
        startDownload(position, image.getFileUrl(), localPath);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setImages(ArrayList<ImageBean> imageBeans, int selectedIndex) {
        images.clear();
        // Null or empty input leaves the list empty; otherwise the items are copied into the
        // adapter's own list.
        if (imageBeans != null && imageBeans.size() > 0) images.addAll(imageBeans);
        // selectedIndex is stored as given and only drives the stroke color on bind.
        checkedPosition = selectedIndex;
        notifyDataSetChanged();
    }

    public void cancelAllDownloads() {
        // Tracking is cleared first, so cancel callbacks that arrive afterwards find nothing to
        // remove and only refresh.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        // The checked row gets an orange stroke; every other row gets a transparent one.
        holder.thumb.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition == position ? R.color.main_orange : R.color.transparent));
        ImageBean image = getImage(position);
        // 本地文件且设置了删除监听时显示删除按钮
        if (image.getFileUrl().startsWith("/") && deleteListener != null) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden, and it uses the position captured at
        // this bind.
        holder.deleteButton.setOnClickListener(view -> deleteListener.onDelete(position));
        // A nonzero cover id loads a bundled resource; otherwise the thumbnail loads from
        // coverPath.
        if (image.getCoverId() != 0) {
            GlideImageLoader.loadResource(requestManager, holder.thumb, image.getCoverId());
        } else {
            GlideImageLoader.loadThumbnail(requestManager, holder.thumb, image.getCoverPath());
        }
        holder.loadingView.setVisibility(downloadingIds.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Pad devices get their own item layout. Both layouts must contain sdv_src, loading and
        // iv_delete for ImageHolder.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(context).inflate(R.layout.item_image_layout_pad, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_image_layout, parent, false);
        }
        IndexedListener indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Tapping the checked row again does nothing unless enableRepeatClick is set.
                // Position 1 is exempt and always goes through.
                if (checkedPosition == position && position != 1 && !enableRepeatClick) {
                    return;
                }
                // Position 1 never becomes checked, so the previous selection stays highlighted.
                if (position != 1) {
                    checkedPosition = position;
                }
                notifyDataSetChanged();
                if (listener != null) {
                    ImageBean image = getImage(position);
                    // Positions 0 and 1 reach the listener even without a local file. Higher
                    // positions with a missing file start a download instead, and the listener is
                    // then called from onDownloadFinished.
                    if (!FileUtils.isExist(image.getLocalPath())) {
                        if (position > 1) {
                            downloadImage(position);
                            return;
                        }
                    }
                    listener.onIndexed(position, image);
                }
            }
        };
        view.setOnClickListener(indexedListener);
        view.setTag(indexedListener);
        return new ImageHolder(view);
    }

    /**
     * Falls back to index 0 when path is empty or no bean matches; the first matching bean wins.
     */
    public int selectByLocalPath(String path) {
        checkedPosition = 0;
        if (!TextUtils.isEmpty(path)) {
            for (int index = 0; index < images.size(); index++) {
                if (path.equals(images.get(index).getLocalPath())) {
                    checkedPosition = index;
                    break;
                }
            }
        }
        notifyDataSetChanged();
        return checkedPosition;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ShapeableImageView thumb;
        LoadingView loadingView;
        ImageView deleteButton;

        ImageHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.sdv_src);
            loadingView = itemView.findViewById(R.id.loading);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
