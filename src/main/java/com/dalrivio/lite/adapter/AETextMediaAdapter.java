/*
 * Lists a template's text entries, each drawn in the font it refers to, with one entry checked at
 * a time. A click on an entry or on its edit icon reports the position and entry to the inherited
 * listener, marks that entry checked and rebinds every item. Only the checked row then shows the
 * edit icon and the selected state. Contents come from update or setMediaInfo, and every view type
 * inflates the same row layout.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.ValueListener;

import java.util.ArrayList;
import java.util.List;

public class AETextMediaAdapter extends BaseRVAdapter<AETextMediaAdapter.TextMediaViewHolder> {
    private LayoutInflater inflater;
    private String logTag = "AEModeAdapter";

    private List<AEMediaInfo> mediaInfos = new ArrayList<>();

    /**
     * The context is not kept; the inflater is taken from the parent in onCreateViewHolder.
     */
    public AETextMediaAdapter(Context context) {
    }
    /**
     * checkedPosition and listener are inherited. The listener receives the entry before the
     * checked row changes.
     */
    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onValueChanged(position, getMediaInfo(position));
        }
        checkedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Does the same as an item click.
     */
    private void onEditClick(int position, View v) {
        if (listener != null) {
            listener.onValueChanged(position, getMediaInfo(position));
        }
        checkedPosition = position;
        notifyDataSetChanged();
    }


    private void bindItem(TextMediaViewHolder holder, int position) {
        /**
         * 此处进行显示
         * */
        AEMediaInfo mediaInfo = mediaInfos.get(position);
        // The entry's file path is what is displayed as text.
        TextView textView = holder.textView;
        textView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mediaInfo.getFilePath())) {
            holder.textView.setText(mediaInfo.getFilePath());
            // The thumb path is used as a font only when it is an absolute path; a relative or
            // empty value falls back to the text layer's ttf path.
            String fontPath = mediaInfo.getThumbPath();
            if (TextUtils.isEmpty(fontPath) || !fontPath.startsWith("/")) {
                fontPath = mediaInfo.getTextLayer().getTtfPath();
            }
            // A font that fails to load is only logged, so the row keeps whatever typeface it had,
            // possibly one from a recycled bind.
            try {
                Typeface typeface = Typeface.createFromFile(fontPath);

                holder.textView.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Empty entries reset both text and typeface, so a recycled row does not keep an
            // earlier font.
            holder.textView.setText("");
            holder.textView.setTypeface(Typeface.DEFAULT);
        }
        holder.container.setOnClickListener(v -> onItemClick(position, v));

        if (checkedPosition == position) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.editIcon.setVisibility(View.GONE);

        }
        holder.container.setSelected(checkedPosition == position);

        holder.editIcon.setOnClickListener(v -> onEditClick(position, v));
    }

    @Override
    public int getItemCount() {
        return mediaInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The media type's ordinal only separates recycled views; all types share one layout.
        return (getMediaInfo(position)).getMediaType().ordinal();
    }

    public AEMediaInfo getMediaInfo(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return mediaInfos.get(position);
    }

    @Override
    public void onBindViewHolder(TextMediaViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull TextMediaViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads go to the superclass's three-argument bind, and non-empty ones rebind the
        // whole row.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }

    }

    @Override
    public TextMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = inflater.inflate(R.layout.velite_item_ae_text_layout, parent, false);
        return new TextMediaViewHolder(itemView);
    }

    public void setMediaInfo(int position, AEMediaInfo mediaInfo) {
        // Negative positions or null entries are ignored but every item is still rebound; the
        // position must be below the list size.
        if (position >= 0 && mediaInfo != null) {
            mediaInfos.set(position, mediaInfo);
        }
        notifyDataSetChanged();
    }

    public void update(List<AEMediaInfo> list) {
        // Copies into the adapter's own list rather than keeping the argument.
        mediaInfos.clear();
        mediaInfos.addAll(list);
        notifyDataSetChanged();
    }

    class TextMediaViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        TextView textView;

        ImageView editIcon;

        TextMediaViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ca_view);
            textView = view.findViewById(R.id.tvText);
            editIcon = view.findViewById(R.id.tvEdit);

        }

    }
}
