/*
 * Shows background choices as tiles, each with a title, a thumbnail and a highlight stroke on the
 * checked one. Items past position 1 need a downloaded local file: a tap on such an item with no
 * local path starts a download, and the listener hears about it when the file arrives, provided
 * the item is still checked. One ItemClickListener is made per created view and kept in its tag,
 * and onBindViewHolder updates its position on each bind. downloadingTags, downloadingIndex and
 * progress track downloads in the same way as the keying list, and any change calls
 * notifyDataSetChanged.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.StyleInfo2;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MattingBgAdapter extends BaseRVAdapter<MattingBgAdapter.MattingViewHolder> {

    private Context context;
    private ArrayList<StyleInfo2> data = new ArrayList<>();
    private ArrayList<String> downloadingTags = new ArrayList<>();
    /**
     * progress holds the last value the downloader reported and is reset to 0 when a download
     * starts.
     */
    private int progress = 1;
    private String bgPath = null;
    private int downloadingIndex = -1;
    private final com.bumptech.glide.RequestManager glide;

    public MattingBgAdapter(Context context, com.bumptech.glide.RequestManager glide) {
        this.glide = glide;
        this.context = context;
    }

    /**
     * Used for the tile at position 1 when bgPath is set, loading that image in place of the
     * tile's drawable.
     */
    private void loadThumbnail(ImageView imageView, String imagePath) {
        GlideUtils.loadImageFull(glide, imageView, imagePath, true, 150, 150, 2,
                R.drawable.vepub_ve_default);
    }

    private void startDownload(int position, String iconPath, String iconSavePath) {
        notifyDataSetChanged();
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, iconPath, iconSavePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long progress, int totalProgress) {
                // Qualified with MattingBgAdapter.this because the callback's progress parameter
                // hides the field.
                MattingBgAdapter.this.progress = totalProgress;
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
     * An out-of-range position only clears its tag. Unlike the keying list, the listener is called
     * here before the tag is removed.
     */
    private void onDownloadFinished(int position, String iconSavePath) {
        if (position < 0 || position >= data.size()) {
            removeDownloading(position);
            return;
        }

        StyleInfo2 MediaItemInfo = getItem(position);
        // Setting the local path makes later clicks and downloadItem calls report the item instead
        // of downloading it again.
        MediaItemInfo.setLocalPath(iconSavePath);
        data.set(position, MediaItemInfo);
        if (checkedPosition == position) {
            if (null != listener) {
                listener.onValueChanged(position, MediaItemInfo);
            }
        }
        removeDownloading(position);
    }

    private void removeDownloading(int position) {
        // Removing by String value matters, because an int argument would make ArrayList remove by
        // index.
        downloadingTags.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    private StyleInfo2 getItem(int index) {
        return data.get(index);
    }

    @Override
    public MattingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The lite R is named in full because the imported R class belongs to the publik package.
        View viewHolder = LayoutInflater.from(context).inflate(com.dalrivio.lite.R.layout.velite_item_matting_bg_layout, viewGroup, false);
        // The listener is stored in the view's tag so each bind can point it at the current
        // position without making a new listener.
        ItemClickListener itemClickListener = new ItemClickListener();
        viewHolder.setOnClickListener(itemClickListener);
        viewHolder.setTag(itemClickListener);
        return new MattingViewHolder(viewHolder);
    }

    /**
     * Changes only the highlight; it does not download or notify the listener.
     */
    public void setSelectedIndex(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * downloadingIndex and progress are set before any checks, and a missing network only shows a
     * toast. Duplicate tags, positions out of range and a full set of 10 tracked downloads return
     * early. An item that already has a local path is reported straight to the listener instead of
     * being downloaded.
     */
    public void downloadItem(int position) {
        downloadingIndex = position;
        progress = 0;
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, com.dalrivio.lite.R.string.please_check_network);
        }
        if (downloadingTags.contains(String.valueOf(position))) return;
        if (position < 0 || position >= data.size()) return;

        if (downloadingTags.size() >= 10) return;
        downloadingTags.add(String.valueOf(position));
        notifyDataSetChanged();
        StyleInfo2 msuicItem = getItem(position);
        if (null == msuicItem) return;
        if (TextUtils.isEmpty(msuicItem.getLocalPath())) {
            // The save path is worked out from the item's Glide path, which is also where the file
            // is downloaded from.
            String savePath = FileUtils2.getMattingBgFilePath(msuicItem.getGlidePath());
            startDownload(position, msuicItem.getGlidePath(), savePath);
        } else {
            listener.onValueChanged(position, msuicItem);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setItems(ArrayList<StyleInfo2> items, int selectedIndex) {
        data.clear();
        if (null != items && items.size() > 0) {
            data.addAll(items);
        }
        // selectedIndex is stored without a range check against the new items.
        this.checkedPosition = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MattingViewHolder holder, final int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
        // Both views are hidden first because holders are recycled and may still show another
        // item's state.
        holder.progressBar.setVisibility(View.GONE);
        holder.iconBgView.setVisibility(View.GONE);
        if (position == checkedPosition) {
            holder.titleView.setSelected(true);
            // The progress ring shows only when the checked tile past position 1 is the one being
            // downloaded.
            if (checkedPosition > 1 && downloadingIndex == position) {
                holder.progressBar.setProgress(progress);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.titleView.setSelected(false);
        }
        // The checked tile gets the highlight stroke color, and every other tile gets a
        // transparent one.
        holder.image.setStrokeColor(AppCompatResources.getColorStateList(context,
                checkedPosition == position ?
                        com.dalrivio.lite.R.color.vepub_main_hl_color : com.dalrivio.lite.R.color.transparent));
        final StyleInfo2 msuicItem = getItem(position);
        // Show the download marker for items not yet downloaded and not currently downloading
        if (position > 1 && TextUtils.isEmpty(msuicItem.getLocalPath())) {
            if (downloadingIndex != position) {
                holder.iconBgView.setVisibility(View.VISIBLE);
            }
        }
        // A non-zero drawable id loads that resource. At position 1 with bgPath set, a second load
        // then replaces it with the bgPath thumbnail. Otherwise the item's cover is loaded.
        if (msuicItem.getDrawableId() != 0) {
            GlideUtils.loadResource(glide, holder.image, msuicItem.getDrawableId());
            if (position == 1 && bgPath != null) {
                loadThumbnail(holder.image, bgPath);
            }
        } else {
            GlideUtils.loadThumbnail(glide, holder.image, msuicItem.getCover());
        }
        holder.titleView.setText(msuicItem.getName());

    }

    @Override
    public void onBindViewHolder(MattingViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.progressBar.setProgress(progress);
        }
    }

    class ItemClickListener extends BaseRVAdapter<MattingViewHolder>.BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Re-tapping the checked item does nothing unless it is position 0 or 1. For example,
            // with 3 checked a tap on 3 is ignored, while with 1 checked a tap on 1 is reported
            // again.
            if (checkedPosition != position || checkedPosition == 1 || position == 0) {
                // checkedPosition is set before the download starts, so onDownloadFinished finds
                // this item checked and reports it when the file arrives.
                checkedPosition = position;
                if (position > 1 && TextUtils.isEmpty(getItem(position).getLocalPath())) {
                    downloadItem(position);
                } else {
                    listener.onValueChanged(position, getItem(position));
                }
                notifyDataSetChanged();
            }
        }
    }

    class MattingViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView image;
        private TextView titleView;
        private ImageView iconBgView;
        private RoundProgressBar progressBar;

        public MattingViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.dalrivio.lite.R.id.sdv_src);
            titleView = itemView.findViewById(com.dalrivio.lite.R.id.tvName);
            iconBgView = itemView.findViewById(com.dalrivio.lite.R.id.iconBg);
            progressBar = itemView.findViewById(com.dalrivio.lite.R.id.progressBar);
        }
    }

}
