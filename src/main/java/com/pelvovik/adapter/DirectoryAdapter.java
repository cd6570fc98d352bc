/*
 * Lists directories with a thumbnail, name and size, and marks one as checked with an icon.
 * setDirectories picks the first entry named like the selected directory. Taps move the check by
 * rebinding only the old and new rows, and the listener receives each change. Each row has an
 * IndexedListener kept in its view tag, which learns its position at bind time.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.DirectoryInfo;
import com.alvaza.base.cache.GalleryImageFetcher;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.DirectoryViewHolder> {

    private final ArrayList<DirectoryInfo> directories = new ArrayList<>();

    private final GalleryImageFetcher imageFetcher;

    public DirectoryAdapter(GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    /**
     * The check is reset to -1 before the scan, so with an empty or unmatched name no row is
     * checked. Only the first match counts: for names A, B, B with selectDir B, checkedPosition
     * becomes 1.
     */
    public void setDirectories(ArrayList<DirectoryInfo> dirArr, String selectDir) {
        directories.clear();
        checkedPosition = -1;
        if (dirArr != null) {
            for (int i = 0; i < dirArr.size(); i++) {
                DirectoryInfo info = dirArr.get(i);
                if (checkedPosition == -1) {
                    if (!TextUtils.isEmpty(selectDir) && selectDir.equals(info.getName())) {
                        checkedPosition = i;
                    }
                }
                directories.add(info);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No range check: position must be in [0, getItemCount()).
     */
    public DirectoryInfo getDirectory(int position) {
        return directories.get(position);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        IndexedListener pl = (IndexedListener) holder.itemView.getTag();
        pl.setPosition(position);

        DirectoryInfo info = directories.get(position);

        imageFetcher.loadImage(info.getImage(), holder.thumbnail);
        holder.nameView.setText(info.getName());
        holder.sizeView.setText(info.getSize());

        // The icon is set visible or gone on every bind, so a recycled view never keeps another
        // row's check.
        boolean checked = checkedPosition == position;
        holder.selectedIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_directory, parent, false);

        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // A new row is recorded and reported. Tapping the checked row reports (-1, null)
                // but leaves checkedPosition as is. The old and new rows are both notified, so
                // the icon moves at once.
                if (checkedPosition != position) {
                    int previous = checkedPosition;
                    checkedPosition = position;
                    // With no earlier check (-1) there is no old row to refresh.
                    if (previous != -1) {
                        DirectoryAdapter.this.notifyItemChanged(previous);
                    }
                    DirectoryAdapter.this.notifyItemChanged(position);
                    if (DirectoryAdapter.this.listener != null) {
                        DirectoryAdapter.this.listener.onIndexed(position, getDirectory(position));
                    }
                } else {
                    if (DirectoryAdapter.this.listener != null) {
                        DirectoryAdapter.this.listener.onIndexed(-1, null);
                    }
                }

            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new DirectoryViewHolder(view);
    }


    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView, sizeView;

        ImageView selectedIcon;

        DirectoryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.sdv_icon);
            nameView = view.findViewById(R.id.tv_name);
            sizeView = (TextView) view.findViewById(R.id.tv_size);
            selectedIcon = view.findViewById(R.id.iv_selected);
        }
    }
}
