/*
 * Shows keying choices as icon tiles and tracks which one is checked. Tapping position 0 or 1
 * reports it to the listener at once. Tapping a higher position goes through selectItem, which
 * reports the item if it already has an icon path and otherwise downloads its asset to a local
 * file first. downloadingTags holds the positions of active downloads as strings, and
 * downloadingIndex with progress drives one progress ring on the checked tile. Each change of
 * state calls notifyDataSetChanged so every tile is bound again.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.MediaItemInfo;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyingAdapter extends BaseRVAdapter<KeyingAdapter.KeyingViewHolder> {

    private Context context;
    private ArrayList<MediaItemInfo> data = new ArrayList<>();
    private ArrayList<String> downloadingTags = new ArrayList<>();
    private final com.bumptech.glide.RequestManager glide;
    /**
     * downloadingIndex is -1 when no download is shown, and progress holds the last value the
     * downloader reported.
     */
    private int downloadingIndex = -1, progress = 1;

    public KeyingAdapter(Context context, com.bumptech.glide.RequestManager glide) {
        this.glide = glide;
        this.context = context;
    }

    private void startDownload(int position, String iconPath, String iconSavePath) {
        notifyDataSetChanged();
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, iconPath, iconSavePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long progress, int totalProgress) {
                // Qualified with KeyingAdapter.this because the callback's own progress parameter
                // hides the field.
                KeyingAdapter.this.progress = totalProgress;
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(long position, int errorcode) {
                progress = 0;
                downloadingIndex = -1;
                removeDownloading((int) position);
            }

            @Override
            public void Finished(long position, String filePath) {
                downloadingIndex = -1;
                progress = 100;
                // The downloader gives the position back as a long; it is cast to the int index
                // that startDownload was given.
                onDownloadFinished((int) position, filePath);
            }

            @Override
            public void Canceled(long position) {
                downloadingIndex = -1;
                progress = 0;
                removeDownloading((int) position);
            }
        });
    }

    /**
     * If data has shrunk since the download started, the position no longer points at the item, so
     * only its tag is cleared.
     */
    private void onDownloadFinished(int position, String savePath) {
        if (position < 0 || position >= data.size()) {
            removeDownloading(position);
            return;
        }

        removeDownloading(position);
        MediaItemInfo MediaItemInfo = getItem(position);
        // Storing the saved path as the icon path means a later selectItem sees a non-empty path
        // and reports the item without downloading it again.
        MediaItemInfo.setIconPath(savePath);
        data.set(position, MediaItemInfo);
        // The listener is only told if this item is still checked; if the user has moved on, the
        // file is kept and the choice is not changed.
        if (checkedPosition == position) {
            if (null != listener) {
                listener.onValueChanged(position, MediaItemInfo);
            }
        }
    }

    private void removeDownloading(int position) {
        // The tag is removed as a String, so ArrayList.remove(Object) matches by value; an int
        // argument would remove by list index instead.
        downloadingTags.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    private MediaItemInfo getItem(int index) {
        return data.get(index);
    }

    private void onItemClick(int position, MediaItemInfo item, View view) {
        // Positions 0 and 1 are reported directly without checking for a downloaded file; higher
        // positions may need a download first.
        if (position > 1) {
            selectItem(position);
        } else {
            listener.onValueChanged(position, item);
        }

        // Set after selectItem so the tile tapped is the one checked, and onDownloadFinished later
        // compares against this value.
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setItems(ArrayList<MediaItemInfo> items, int selectedIndex) {
        data.clear();
        if (null != items && items.size() > 0) {
            data.addAll(items);
        }
        // selectedIndex is stored as given, without a range check against the new items.
        this.checkedPosition = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(KeyingViewHolder holder, final int position) {
        final MediaItemInfo item = getItem(position);
        if (position == 0) {
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.velite_matting_bg_p));
        } else {
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.velite_matting_bg_n));
        }
        // A non-zero index is loaded as a drawable resource, and a zero index loads the item's
        // name as an image path; the checked first tile gets the gray resource instead.
        if (item.getIndex() != 0) {
            if (checkedPosition == 0 && position == 0) {
                GlideUtils.loadRoundedResource(glide, holder.iconView, R.drawable.velite_matting_none_gray_n, 0);
            } else {
                GlideUtils.loadRoundedResource(glide, holder.iconView, item.getIndex(), 0);
            }

        } else {
            GlideUtils.loadRoundedImage(glide, holder.iconView, item.getName(), 0);
        }

        // The check image shows only on the checked tile, and the adjust layout only when that
        // tile is past position 1.
        holder.image.setVisibility(checkedPosition == position ? View.VISIBLE : View.GONE);
        if (checkedPosition > 1 && checkedPosition == position) {
            holder.adjustLayout.setVisibility(View.VISIBLE);
        } else {
            holder.adjustLayout.setVisibility(View.GONE);
        }

        holder.iconView.setOnClickListener(view -> KeyingAdapter.this.onItemClick(position, item, view));
        holder.progressBar.setVisibility(View.GONE);
        // The progress ring shows only on the checked tile when it is also the one being
        // downloaded.
        if (position == checkedPosition && checkedPosition > 1 && downloadingIndex == position) {
            holder.progressBar.setProgress(progress);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(KeyingViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.progressBar.setProgress(progress);
        }
    }

    @Override
    public KeyingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.velite_item_keying_layout, viewGroup, false);
        return new KeyingViewHolder(viewHolder);
    }

    /**
     * downloadingIndex and progress are set before the duplicate and limit checks, and a missing
     * network only shows a toast without stopping the request. A position already in
     * downloadingTags is not downloaded again, and at most 10 downloads are tracked at once.
     */
    public void selectItem(int position) {
        MediaItemInfo MediaItemInfo = getItem(position);
        if (null == MediaItemInfo) {
            return;
        }
        if (TextUtils.isEmpty(MediaItemInfo.getIconPath())) {
            downloadingIndex = position;
            progress = 0;
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(context, R.string.please_check_network);
            }
            if (downloadingTags.contains(String.valueOf(position))) {
                return;
            }
            if (position < 0 || position >= data.size()) {
                return;
            }

            if (downloadingTags.size() >= 10) {
                return;
            }
            downloadingTags.add(String.valueOf(position));
            notifyDataSetChanged();
            // The local save path is worked out from the item's remote path, which is also the
            // download source.
            String iconSavePath = FileUtils2.getKeyingFilePath(MediaItemInfo.getPath());
            startDownload(position, MediaItemInfo.getPath(), iconSavePath);
        } else {
            listener.onValueChanged(position, MediaItemInfo);
        }
    }

    class KeyingViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView image;
        private ShapeableImageView iconView;
        private RoundProgressBar progressBar;
        private LinearLayout adjustLayout;

        public KeyingViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_src);
            iconView = itemView.findViewById(R.id.icon);
            progressBar = itemView.findViewById(R.id.progressBar);
            adjustLayout = itemView.findViewById(R.id.llAdjust);
        }
    }

}
