/*
 * Lists replaceable text items as a cover thumbnail with a caption, and marks the inherited
 * checkedPosition with a selected background and visible preview and edit icons. setMediaList
 * copies the items into the adapter's own list and redraws all rows. Each bind installs new click
 * lambdas that capture the bound position and item. A tap on an unchecked row reports
 * onItemSelected, and a tap on the checked row reports onEditClick; either way the tapped row
 * becomes checked and every row is redrawn. The two icons report onPreviewClick and onEditClick
 * directly and leave the selection alone.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.ReplaceMedia;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class ReplaceTextAdapter extends BaseRVAdapter<ReplaceTextAdapter.TextViewHolder> {
    private RequestManager requestManager;
    private OnTextActionListener textActionListener;
    private ArrayList<ReplaceMedia> mediaList;
    private int coverSize;

    static class TextViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView coverImage;
        ImageView timeIcon;
        TextView wordText;
        ImageView editIcon;

        TextViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            timeIcon = itemView.findViewById(R.id.iv_time);
            coverImage = itemView.findViewById(R.id.iv_cover);
            editIcon = itemView.findViewById(R.id.iv_edit);
            wordText = itemView.findViewById(R.id.tv_word);
        }
    }

    /**
     * The list starts empty, so nothing shows until setMediaList is called.
     */
    public ReplaceTextAdapter(RequestManager requestManager, int coverSize) {
        mediaList = new ArrayList<>();
        this.requestManager = requestManager;
        this.coverSize = coverSize;
    }

    public void setOnTextActionListener(OnTextActionListener listener) {
        this.textActionListener = listener;
    }

    /**
     * Copies the given items, so later edits to the caller's list are not seen until the next
     * call.
     */
    public void setMediaList(List<ReplaceMedia> mediaList) {
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        ReplaceMedia info = mediaList.get(position);
        GlideImageLoader.loadImageWithCorners(requestManager, holder.coverImage, info.getCover(), false, coverSize, coverSize, 10);
        // The item's own text wins; only when it is null does the first added text fill the
        // caption, and with neither the caption stays empty.
        holder.wordText.setText(info.getText());
        if (info.getText() == null) {
            if (info.getAddTextList().size() > 0) {
                WordInfoExt word = info.getAddTextList().get(0);
                holder.wordText.setText(word.getText());
            }
        }
        // The time icon is shown on the selected row and hidden on unselected rows.
        if (checkedPosition == position) {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
            holder.itemLayout.setSelected(true);
        } else {
            // INVISIBLE rather than GONE keeps the icons' space, so the row layout does not shift
            // when the selection moves.
            holder.editIcon.setVisibility(View.INVISIBLE);
            holder.timeIcon.setVisibility(View.INVISIBLE);
            holder.itemLayout.setSelected(false);
        }
        // All three listeners are replaced on each bind and keep this bind's position and item
        // until the row is bound again.
        holder.itemLayout.setOnClickListener(view -> onItemClick(position, info, holder, view));
        holder.timeIcon.setOnClickListener(view -> onIconClick(holder, position, info, view));
        holder.editIcon.setOnClickListener(view -> onLabelClick(holder, position, info, view));
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * The callback sees the previous checkedPosition because it is updated only afterwards; that
     * is how a second tap on the same row turns into onEditClick instead of onItemSelected.
     */
    private void onItemClick(int position, ReplaceMedia info, TextViewHolder holder, View view) {
        if (checkedPosition != position) {
            if (textActionListener != null) {
                textActionListener.onItemSelected(position, info);
            }
        } else {
            if (textActionListener != null) {
                textActionListener.onEditClick(holder.editIcon, position, info);
            }
        }
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Reports the preview with editIcon as the view argument, not the tapped time icon.
     */
    private void onIconClick(TextViewHolder holder, int position, ReplaceMedia info, View view) {
        if (textActionListener != null) {
            textActionListener.onPreviewClick(holder.editIcon, position, info);
        }
    }

    /**
     * Same callback as a second tap on the checked row, but the selection is left as it is and
     * nothing is redrawn.
     */
    private void onLabelClick(TextViewHolder holder, int position, ReplaceMedia info, View view) {
        if (textActionListener != null) {
            textActionListener.onEditClick(holder.editIcon, position, info);
        }
    }

    public interface OnTextActionListener {
        void onItemSelected(int position, ReplaceMedia info);

        void onPreviewClick(View view, int position, ReplaceMedia info);

        void onEditClick(View view, int position, ReplaceMedia info);
    }
}
