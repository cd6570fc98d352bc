/*
 * Shows a numbered, draggable strip of screenshot thumbnails, loaded from file paths, with a
 * delete button on each. paths drives what is drawn and how many items there are. bitmaps is a
 * parallel list kept in the same order through drags, so the two must stay index-aligned. Delete
 * taps are only reported to the listener, which must update the lists itself.
 */
package com.dalrivio.publik.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.ItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;

public class VideoScreenshotAdapter extends BaseRVAdapter<VideoScreenshotAdapter.VideoScreenshotHolder> implements ItemTouchListener {
    private ArrayList<String> paths = new ArrayList<>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private DeleteListener deleteListener;
    private RequestManager glide;

    public VideoScreenshotAdapter(RequestManager glide) {
        this.glide = glide;
    }

    @Override
    public boolean onItemMoved(final int sourcePosition, final int targetPosition) {
        Collections.swap(paths, sourcePosition, targetPosition);
        Collections.swap(bitmaps, sourcePosition, targetPosition);
        notifyItemMoved(sourcePosition, targetPosition);
        return true;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {
        // Runs when a drag ends. It rebinds every row so the 1-based numbers and the positions
        // captured by the delete buttons match the new order.
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemSwiped(int position) {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    public class VideoScreenshotHolder extends RecyclerView.ViewHolder {

        private TextView numberView;

        private ShapeableImageView iconView;

        private ImageView deleteButton;

        public VideoScreenshotHolder(View view) {
            super(view);

            numberView = view.findViewById(R.id.tvNum);
            deleteButton = view.findViewById(R.id.ivDelete);
            iconView = view.findViewById(R.id.iv_icon);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * No refresh happens here because the rows draw from paths, not from bitmaps.
     */
    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps.clear();
        this.bitmaps.addAll(bitmaps);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller also affect drag swaps here.
     */
    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoScreenshotHolder holder, int position) {
        // Numbers are 1-based, so position 0 shows "1".
        holder.numberView.setText(Integer.toString(position + 1));

        GlideUtils.loadThumbnail(glide, holder.iconView, paths.get(position));

        // The position is captured at bind time. Reporting the right index after a move depends on
        // the full rebind in onItemCleared.
        holder.deleteButton.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDelete(position);
            }
        });
    }

    @NonNull
    @Override
    public VideoScreenshotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.vepub_item_screenshot, parent, false);
        return new VideoScreenshotHolder(view);
    }

    public interface DeleteListener {
        void onDelete(int position);
    }

    public void setOnDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
