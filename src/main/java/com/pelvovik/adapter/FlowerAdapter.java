/*
 * Shows a list of Flower styles as icons, highlights the checked one with its own background and
 * selected state, and fetches a style's files before reporting it as picked. Each holder gets one
 * click listener, created in onCreateViewHolder and stored as the icon's tag. onBindViewHolder
 * updates that listener's position, so a recycled row reports the right index. A tapped style with
 * no URL, or one already stored locally, is reported at once; otherwise startDownload unpacks it
 * into its local path and reports it afterwards if it is still checked.
 */
package com.pelvovik.adapter;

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
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 花字
 */
public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.FlowerViewHolder> {

    private RequestManager glideManager;

    private final ArrayList<Flower> flowers = new ArrayList<>();
    /**
     * Positions being fetched, kept as decimal strings; startDownload stops adding at 10.
     */
    private final ArrayList<String> downloading = new ArrayList<>();
    private final ArrayList<String> failed = new ArrayList<>();
    private final Context context;

    /**
     * Background for unselected rows; selectedBgColor is used for the checked row.
     */
    private final int itemBgColor;
    private final int selectedBgColor;

    public FlowerAdapter(Context context, RequestManager glideManager) {
        this.context = context;
        this.glideManager = glideManager;
        itemBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        selectedBgColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    /**
     * Drops the in-flight key for pos and rebinds all rows.
     */
    private void onDownloadDone(int pos) {
        downloading.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return flowers.size();
    }

    /**
     * Replaces the list and stores the checked index as given; null or empty input leaves the list
     * empty.
     */
    public void setFlowers(ArrayList<Flower> flowers, int checkedPosition) {
        this.flowers.clear();
        if (flowers != null && flowers.size() > 0) {
            this.flowers.addAll(flowers);
        }
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public void cancelAllDownloads() {
        downloading.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Returns null for a negative or past-the-end position, for example pos 5 with 5 flowers.
     */
    public Flower getFlower(int pos) {
        if (pos >= 0 && pos <= getItemCount() - 1) {
            return flowers.get(pos);
        }
        return null;
    }

    /**
     * Updates the shared listener's position first, so the click handler built in
     * onCreateViewHolder acts on this row. The icon loads from a resource id when the flower has
     * no icon path, otherwise as a Glide thumbnail.
     */
    @Override
    public void onBindViewHolder(FlowerViewHolder holder, final int position) {
        ((IndexedListener) holder.icon.getTag()).setPosition(position);
        final Flower flower = flowers.get(position);
        holder.border.setBackColor(checkedPosition == position ? selectedBgColor : itemBgColor);
        if (flower.getIcon() == null) {
            GlideImageLoader.loadResource(glideManager, holder.icon, flower.getIconId());
        } else {
            GlideImageLoader.loadThumbnail(glideManager, holder.icon, flower.getIcon());
        }
        holder.border.setSelected( checkedPosition == position);
    }

    @NonNull
    @Override
    public FlowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_flower_text, parent, false);
        FlowerViewHolder holder = new FlowerViewHolder(view);
        // Inside this listener, position is the IndexedListener field set on bind, while
        // FlowerAdapter.this.listener is the adapter's inherited callback.
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                if (checkedPosition != position || enableRepeatClick) {
                    checkedPosition = position;
                    Flower flower = getFlower(position);
                    // With no URL or an existing local file there is nothing to fetch, so the pick
                    // is reported straight away; otherwise the report waits for startDownload.
                    if (TextUtils.isEmpty(flower.getUrl()) || FileUtils.isExist(flower.getLocalPath())) {
                        if (FlowerAdapter.this.listener != null) {
                            FlowerAdapter.this.listener.onIndexed(position, flower);
                        }
                    } else {
                        startDownload(this.position);
                    }
                    notifyDataSetChanged();
                }
            }
        };
        holder.icon.setOnClickListener(listener);
        holder.icon.setTag(listener);
        return holder;
    }

    class FlowerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ExtListItemStyle border;

        FlowerViewHolder(View view) {
            super(view);
            icon = TimeUtils.findView(view, R.id.iv_icon);
            border = TimeUtils.findView(view, R.id.item_border);
        }
    }

    /**
     * Checks the first flower whose id equals id; with no match the current selection stays.
     */
    public void selectById(String id) {
        for (int i = 0; i < flowers.size(); i++) {
            if (flowers.get(i).getId().equals(id)) {
                checkedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Rebinds only when the index actually changes.
     */
    public void setSelected(int index) {
        if (index != checkedPosition) {
            checkedPosition = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches the flower at pos into its own local path. It returns early when offline, already
     * fetching, out of range, at 10 in flight, already present or without a URL.
     */
    public void startDownload(int pos) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        if (downloading.contains(String.valueOf(pos)) || pos < 0 || pos >= flowers.size()) {
            return;
        }
        if (downloading.size() >= 10) {  //最多同时只能下载 10 个
            return;
        }
        Flower flower = getFlower(pos);
        if (flower == null || FileUtils.isExist(flower.getLocalPath())) {
            return;
        }
        if (TextUtils.isEmpty(flower.getUrl())) {
            return;
        }
        downloading.add(String.valueOf(pos));
        notifyDataSetChanged();
        String url = flower.getUrl();
        String localPath = flower.getLocalPath();
        // Unpacking runs only when StoragePaths reports the path missing, after clearing whatever
        // is at that path. An IOException ends the attempt with the spinner cleared and no
        // callback.
        try {
            if (!StoragePaths.fileExists(localPath)) {
                FileUtils.deleteAll(localPath);
                FileUtils.unzip(context, url, localPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            onDownloadDone(pos);
            return;
        }
        onDownloadDone(pos);
        // If this row is still checked, it is reported with its flower now that the files are in
        // place.
        if ( checkedPosition == pos) {
            if (listener != null) {
                listener.onIndexed(  checkedPosition, getFlower( checkedPosition));
            }
        }
    }
}
