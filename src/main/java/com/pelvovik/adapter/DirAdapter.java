/*
 * Shows image folders as square cells, each with its first image as a thumbnail, the folder title
 * and its image count, and reports a tapped folder to the listener. One click listener per cell is
 * stored in the view's tag and receives its position on each bind.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.listener.ImageListProvider;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {

    private final List<ImageListProvider> dirs = new ArrayList<>();

    private GalleryImageFetcher imageFetcher;

    private LayoutInflater inflater;

    /**
     * The inflater is made once from this context and reused for every cell.
     */
    public DirAdapter(Context context, GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the folders in; null leaves the list empty.
     */
    public void setDirs(List<ImageListProvider> dirs) {
        this.dirs.clear();
        if (dirs != null) {
            this.dirs.addAll(dirs);
        }
        notifyDataSetChanged();
    }

    /**
     * No range check: i must be in [0, getItemCount()).
     */
    private ImageListProvider getDir(int i) {
        return dirs.get(i);
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, int position) {
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);

        ImageListProvider folder = getDir(position);
        holder.nameView.setText(folder.getImageTitle());

        List<ImageItem> images = folder.getImages();
        // A folder with null images counts as 0 and gets the failure image, as does a folder whose
        // first image is invalid.
        final int size = images != null ? images.size() : 0;
        holder.countView.setText(String.valueOf(size));

        if (size > 0 && images.get(0).image.isValid()) {//文件path可能无效
            imageFetcher.loadImage(images.get(0).image, holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
        }
    }

    @NonNull
    @Override
    public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_gallery_dir_layout, parent, false);

        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View view) {
                // With enableRepeatClick set, tapping the checked folder reports it again;
                // otherwise only a different folder is recorded and reported. Every cell is
                // rebound after the change.
                if (enableRepeatClick || checkedPosition != position) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    if (DirAdapter.this.listener != null) {
                        DirAdapter.this.listener.onIndexed(position, getDir(position));
                    }
                }

            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);

        return new DirViewHolder(view);
    }

    /**
     * There is a single cell layout, so every position has type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    static class DirViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout ratioLayout;
        ImageView thumbnail;
        TextView nameView, countView;

        DirViewHolder(View view) {
            super(view);
            ratioLayout = view.findViewById(R.id.aspDir);
            ratioLayout.setAspectRatio(1.0);//1:1
            thumbnail = view.findViewById(R.id.ivPhotoListThumbnail);
            nameView = view.findViewById(R.id.tvDirName);
            countView = (TextView) view.findViewById(R.id.tvDirNum);
        }
    }
}
