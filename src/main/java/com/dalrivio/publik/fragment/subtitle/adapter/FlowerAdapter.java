/*
 * Lists subtitle flower styles as icons in a RecyclerView, highlights the checked position and
 * fetches a style's package on demand. setFlowers replaces the data and selection. A click,
 * handled by FlowerClickListener, either reports the flower to the listener or calls
 * downloadFlower when its local files are missing. downloadFlower tracks in-flight positions in
 * downloadingIndexes, unpacks the remote package into the flower's local path, and reports the
 * flower if it is still the checked one. Selection can also be moved by id or by index, each
 * followed by a full refresh.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.FileUtils2;
import com.pelvovik.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 仅用于字幕花字
 */
public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.FlowerViewHolder> {
    private final Context context;
    private final RequestManager glideManager;
    private final int selectedColor;
    private final int itemBgColor;
    /**
     * Holds the adapter's own copy of the list passed to setFlowers; every position used elsewhere
     * indexes into it.
     */
    private final ArrayList<Flower> flowers = new ArrayList<>();
    /**
     * Positions being fetched, stored as strings so that remove(String) removes by value rather
     * than by index.
     */
    private final ArrayList<String> downloadingIndexes = new ArrayList<>();
    private final ArrayList<String> pendingIds = new ArrayList<>();


    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; null
     * or empty clears it. checkedPos is stored without a range check.
     */
    public void setFlowers(ArrayList<Flower> lists, int checkedPos) {
        flowers.clear();
        if (lists != null && lists.size() > 0) {
            flowers.addAll(lists);
        }
        checkedPosition = checkedPos;
        notifyDataSetChanged();
    }


    /**
     * 主动下载
     *
     * @param downloadIndex 具体索引
     */
    public void downloadFlower(int downloadIndex) {
        // Being offline only shows a toast. Nothing is done when the position is already
        // downloading or out of range, or when 10 downloads are in progress.
        if (CoreUtils.checkNetworkInfo(context) == CoreUtils.UNCONNECTED) {
            TimeUtils.showToast(context, com.dalrivio.publik.R.string.please_check_network);
            return;
        }
        // 如果正在下载
        if (!downloadingIndexes.contains(String.valueOf(downloadIndex)) && downloadIndex >= 0 && downloadIndex < flowers.size()) {
            // 限制最多同时下载10个
            if (downloadingIndexes.size() >= 10)
                return;
            final Flower flower = getFlower(downloadIndex);
            // Only flowers whose local path does not exist yet are fetched, and a flower with an
            // empty url is left as it is.
            if (flower != null && !FileUtils.isExist(flower.getLocalPath())) {
                if (TextUtils.isEmpty(flower.getUrl()))
                    return;
                // 添加到正在下载列表中
                downloadingIndexes.add(String.valueOf(downloadIndex));
                // 暂时统一刷新
                notifyDataSetChanged();

                // 下载操作
                String url = flower.getUrl();
                String dirPath = flower.getLocalPath();

                try {
                    // A directory that FileUtils2 reports as already unzipped is kept; otherwise
                    // it is cleared before unzipping into it.
                    if (!FileUtils2.isUnzipped(dirPath)) {
                        FileUtils.deleteAll(dirPath);

                        FileUtils.unzip(context, url, dirPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    removeDownloading(downloadIndex);
                    return;
                }
                // 移除
                removeDownloading(downloadIndex);
                // The listener is told only when the downloaded position is still the checked one.
                if (checkedPosition == downloadIndex) {

                    if (this.listener != null) {
                        this.listener.onValueChanged(checkedPosition, getFlower(checkedPosition));
                    }
                }
            }
        }
    }

    private void removeDownloading(int index) {
        downloadingIndexes.remove(String.valueOf(index));
        notifyDataSetChanged();
    }


    public FlowerAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
        this.context = context;
        selectedColor = ContextCompat.getColor(context, R.color.vepub_fragment_titlebar_bg);
        itemBgColor = ContextCompat.getColor(context, R.color.vepub_item_sub_bg);
    }


    @Override
    public int getItemCount() {
        return flowers.size();
    }

    /**
     * Returns null for any index outside 0..count-1 instead of throwing.
     */
    public Flower getFlower(int index) {
        if (index < 0 || index > getItemCount() - 1)
            return null;
        return flowers.get(index);
    }

    @Override
    public void onBindViewHolder(final FlowerAdapter.FlowerViewHolder holder, final int position) {
        ((BaseItemClickListener) holder.icon.getTag()).setPosition(position);

        final Flower flower = flowers.get(position);
        // A null icon means the flower uses a bundled resource id; otherwise its icon is loaded as
        // a thumbnail.
        if (flower.getIcon() == null) {
            GlideUtils.loadResource(glideManager,
                    holder.icon, flower.getIconId());
        } else {
            GlideUtils.loadThumbnail(glideManager,
                    holder.icon,
                    flower.getIcon()
            );
        }

        // Selected and unselected items differ in both background colour and selected state.
        holder.border.setBackColor(checkedPosition == position ? selectedColor : itemBgColor);
        holder.border.setSelected(checkedPosition == position);
    }

    @NonNull
    @Override
    public FlowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_subtitle_flower, parent, false);
        FlowerViewHolder viewHolder = new FlowerViewHolder(v);
        // One listener per holder, kept in the icon's tag so onBindViewHolder can update its
        // position whenever the holder is reused.
        FlowerClickListener clickListener = new FlowerClickListener(this);
        viewHolder.icon.setOnClickListener(clickListener);
        viewHolder.icon.setTag(clickListener);
        return viewHolder;
    }

    class FlowerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ExtListItemStyle border;

        FlowerViewHolder(View itemView) {
            super(itemView);
            icon = TimeUtils.findViewById(itemView, R.id.iv_icon);
            border = TimeUtils.findViewById(itemView, R.id.item_border);
        }
    }

    /**
     * 根据 id 选中
     *
     * @param fxId fxId
     */
    public void selectById(String fxId) {
        // The first matching id wins; if none matches, the selection stays as it was and nothing
        // is refreshed.
        for (int i = 0; i < flowers.size(); i++) {
            if (flowers.get(i).getId().equals(fxId)) {
                checkedPosition = i;
                this.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 设置选中
     *
     * @param index 选中的索引
     */
    public void setSelectedPosition(int index) {
        // Refreshes only when the index actually changes; the index is not range-checked.
        if (index != checkedPosition) {
            checkedPosition = index;
            this.notifyDataSetChanged();
        }
    }
}
