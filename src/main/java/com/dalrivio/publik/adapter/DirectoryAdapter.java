/*
 * Lists SelectMediaActivity.MediaFolder entries with cover image, name and size. A selected icon
 * marks the checked folder. setItems checks the first folder whose name matches the current main
 * directory. A click on another folder checks it and reports its position and name to
 * itemClickListener, through a listener kept in each row's tag.
 */
package com.dalrivio.publik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.DirectoryViewHolder> {

    private ArrayList<SelectMediaActivity.MediaFolder> items = new ArrayList<>();
    private GalleryImageFetcher imageFetcher;

    public DirectoryAdapter(GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_directory, parent, false);
        // The listener is kept as the tag so each bind only updates its position.
        DirectoryClickListener listener = new DirectoryClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new DirectoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
        DirectoryClickListener tag = (DirectoryClickListener) holder.itemView.getTag();
        tag.setPosition(position);
        SelectMediaActivity.MediaFolder mediaFolder = getItem(position);
        imageFetcher.loadImage(mediaFolder.getCoverImage(), holder.thumbnail);
        holder.nameText.setText(mediaFolder.getName());
        holder.sizeText.setText(mediaFolder.getSize());
        // The icon is set to GONE on every other row, so a recycled row does not keep a stale
        // mark.
        holder.selectedIcon.setVisibility(checkedPosition == position ? View.VISIBLE : View.GONE);

    }

    /**
     * checkedPosition is reset to -1, then set to the first folder whose name equals
     * currentMainDirName. For example, names [A, B, B] with B give 1. A null list or no match
     * keeps -1, so no row shows the icon. TextUtils.equals treats two nulls as equal.
     */
    public void setItems(ArrayList<SelectMediaActivity.MediaFolder> folders, String currentMainDirName) {
        items.clear();
        checkedPosition = -1;
        if (null != folders) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                SelectMediaActivity.MediaFolder folder = folders.get(i);
                if (checkedPosition == -1 && TextUtils.equals(currentMainDirName, folder.getName())) {
                    checkedPosition = i;
                }
                items.add(folder);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * No bounds check. Callers pass positions from binding or from a click.
     */
    public SelectMediaActivity.MediaFolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;
        private TextView sizeText;
        private ImageView selectedIcon;

        DirectoryViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.sdv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            sizeText = itemView.findViewById(R.id.tv_size);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }

    /**
     * Clicking another folder selects it and reports its position and name. Clicking the selected
     * folder reports (-1, null) and leaves checkedPosition unchanged.
     */
    class DirectoryClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            if (checkedPosition != position) {
                checkedPosition = position;
                // A full redraw moves the selected icon from the old row to the new one.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position).getName());
                }
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(-1, null);
                }
            }

        }
    }
}
