/*
 * Lists media folders, one row per DirInfo, showing its name, its item count and a thumbnail of
 * its first item. A click checks the folder, redraws the list and reports the DirInfo to
 * itemClickListener. One listener per row view is kept in the view tag, and each bind sets the
 * position it reports.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.DirInfo;
import com.dalrivio.publik.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {

    /**
     * Copy of the list passed to setDirs. A null or empty input leaves it empty.
     */
    private List<DirInfo> dirs = new ArrayList<>();
    private LayoutInflater inflater;
    private GalleryImageFetcher imageFetcher;

    /**
     * repeatClickEnabled decides whether clicking the selected folder fires itemClickListener again.
     */
    public DirAdapter(Context context, boolean repeatClickEnabled, GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
        this.repeatClickEnabled = repeatClickEnabled;
        inflater = LayoutInflater.from(context);
    }


    public void setDirs(List<DirInfo> dirs) {
        this.dirs.clear();
        if (dirs != null && dirs.size() > 0) {
            this.dirs.addAll(dirs);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vepub_item_gallery_dir_layout, parent, false);
        // The listener is kept as the tag so onBindViewHolder can update its position without
        // creating a new one.
        DirClickListener listener = new DirClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new DirViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DirViewHolder holder, int position) {
        DirClickListener listener = (DirClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        DirInfo dir = getDir(position);
        holder.nameText.setText(dir.getName());
        List<MediaItem> items = dir.getItems();
        // A null item list counts as 0.
        int itemCount = items != null ? items.size() : 0;
        holder.countText.setText(Integer.toString(itemCount));
        // Thumbnails load only when the first item's image is valid. An empty folder, for example,
        // gets the failed-image drawable, so a recycled row never keeps an old thumbnail.
        if (itemCount > 0 && items.get(0).image.isValid()) {
            imageFetcher.loadImage(items.get(0).image, holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.vepub_gallery_image_failed);
        }
    }


    @Override
    public int getItemCount() {
        return dirs.size();
    }

    /**
     * No bounds check. Positions come from binding or from a click.
     */
    private DirInfo getDir(int position) {
        return dirs.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class DirViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout preview;
        ImageView thumbnail;
        TextView nameText;
        TextView countText;

        DirViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.aspDir);
            // An aspect ratio of 1 makes every folder preview square.
            preview.setAspectRatio(1);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            nameText = itemView.findViewById(R.id.tvDirName);
            countText = itemView.findViewById(R.id.tvDirNum);
        }
    }

    class DirClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // With repeatClickEnabled false, a second click on the checked folder does nothing.
            // checkedPosition is updated before the listener is called.
            if (repeatClickEnabled || checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getDir(position));
                }
            }
        }
    }
}
