/*
 * Shows a list of AE templates as cards, each with a cover image, a media summary, a repeat switch
 * and a preview button. createHolder inflates each card and attaches one PreviewClickListener to
 * it through the item view's tag. bindHolder reads that listener back, points it at the current
 * position and holder, then fills the views in one of two modes chosen by sameStyle. A button
 * click copies the switch state into the template and hands the position and template to
 * itemClickListener. The template list is kept by reference, so replaceItem changes the caller's
 * list.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.ui.exoplayer.ExtExoPlayerView;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.List;

public class AEPreviewAdapter extends BaseRVAdapter {
    private String logTag = "AEModeAdapter";
    /**
     * Chooses how bindHolder fills a card; the default false gives one-click-maker mode.
     */
    private boolean sameStyle = false;
    private List<AETemplateInfo> templates;
    /**
     * Created on the first createHolder call from that parent's context, then reused for every
     * later card.
     */
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AEPreviewAdapter(List<AETemplateInfo> templates, Context context) {
        this.templates = templates;
    }

    /**
     * way of handle click
     *
     * @param sameStyle <ul>
     *                  <li><b>true</b>:Same style way</li>
     *                  <li><b>false</b>:Normal one click maker</li>
     *                  </li>
     */
    public void setSameStyle(boolean sameStyle) {
        this.sameStyle = sameStyle;
    }

    /**
     * Returns null for positions at or past the end; a negative position still reaches get and
     * throws.
     */
    public AETemplateInfo getItem(int position) {
        if (templates.size() > position) {
            return templates.get(position);
        } else {
            return null;
        }
    }

    /**
     * Replace some template on current position
     *
     * @param position <ul>
     *                 <li>index of linked list</li>
     *                 </>
     * @param info     <ul>
     *                 <li>new template info</li>
     *                 </>
     */
    public void replaceItem(int position, AETemplateInfo info) {
        // Removing and then inserting at the same index keeps the size and the order of the other
        // items, e.g. size 3, position 1 swaps only the middle entry; positions at or past the end
        // are ignored.
        if (position < templates.size()) {
            templates.remove(position);
            templates.add(position, info);
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.veliteuisdk_item_ae_holder_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // One listener per holder, stored as the item view's tag so every later bind can retarget
        // it instead of allocating a new one.
        PreviewClickListener listener = new PreviewClickListener();
        holder.previewButton.setOnClickListener(listener);
        view.setTag(listener);
        return holder;
    }

    public void bindHolder(ViewHolder holder, int position) {
        // Depends on createHolder having set the tag before any bind.
        PreviewClickListener listener = (PreviewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        listener.setHolder(holder);
        final AETemplateInfo info = getItem(position);
        if (info != null) {
            // Same-style cards hide the switch and tips and show the same-style label; the cover
            // is requested at 60% size, e.g. 500x300 becomes 300x180.
            if (sameStyle) {
                ImageLoader.loadImage(holder.coverView,
                        info.getIconPath(),
                        false,
                        (int) (info.getCoverWidth() * 0.6f),
                        (int) (info.getCoverHeight() * 0.6f), 1);
                holder.repeatSwitch.setVisibility(View.GONE);
                holder.previewButton.setText(R.string.veliteuisdk_same_style);
                holder.tipsText.setVisibility(View.GONE);
            } else {
                // bindInfo already sets the switch visibility; this line sets it again with the
                // same video-and-text test.
                holder.bindInfo(info);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.previewButton.setText(R.string.veliteuisdk_one_key_make);
                holder.repeatSwitch.setVisibility(info.getTextNum() == 0 && info.getVideoNum() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the one layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    class PreviewClickListener extends BaseItemClickListener {
        private ViewHolder holder;

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Records the clicked position before dispatching, whether or not a listener is set.
            checkedPosition = position;
            if (itemClickListener != null) {
                // The template is looked up at click time and the current switch state is written
                // into it, so the receiver sees the user's repeat choice.
                final AETemplateInfo info = getItem(position);
                info.setEnableRepeat(holder.repeatSwitch.isChecked());
                itemClickListener.onItemClick(position, info);
            }
        }
    }

    /**
     * Looks up its child views once, so binding needs no further searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public ExtExoPlayerView playerView;
        private Switch repeatSwitch;
        private TextView mediaText;
        private Button previewButton;
        public TextView tipsText;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = TimeUtils.findViewById(itemView, R.id.ivItemImage);
            playerView = TimeUtils.findViewById(itemView, R.id.exoPlayer);
            mediaText = TimeUtils.findViewById(itemView, R.id.aeMedia);
            repeatSwitch = TimeUtils.findViewById(itemView, R.id.swAERepeat);
            previewButton = TimeUtils.findViewById(itemView, R.id.btnPreview);
            tipsText = TimeUtils.findViewById(itemView, R.id.aeTvTips);
        }

        void bindInfo(AETemplateInfo info) {
            ImageLoader.loadImage(coverView,
                    info.getIconPath(),
                    false,
                    (int) (info.getCoverWidth() * 0.6f),
                    (int) (info.getCoverHeight() * 0.6f), 2);
            // The summary lists the video count first, then the picture count prefixed by the
            // "and" string if videos exist, then the word text on a new line if anything came
            // before; e.g. 2 videos, 0 pictures, 1 text gives the video line, a newline, then the
            // word line.
            final StringBuffer stringBuffer = new StringBuffer();
            final Resources resources = itemView.getContext().getResources();
            if (info.getVideoNum() > 0) {
                stringBuffer.append(resources.getString(R.string.veliteuisdk_ae_mode_media, info.getVideoNum()));
            }
            if (info.getPicNum() > 0) {
                String pre = info.getVideoNum() > 0 ? resources.getString(R.string.velite_and) : "";
                stringBuffer.append(pre + resources.getString(R.string.veliteuisdk_ae_media_image, info.getPicNum()));
            }
            if (info.getTextNum() > 0) {
                String pre = stringBuffer.length() > 0 ? "\n" : "";
                stringBuffer.append(pre + resources.getString(R.string.veliteuisdk_ae_media_word));
            }
            mediaText.setText(stringBuffer.toString());
            // Reset on every bind so a recycled card does not carry a previous template's choice.
            repeatSwitch.setChecked(false);
            repeatSwitch.setVisibility(hasNoMedia(info) ? View.VISIBLE : View.GONE);
        }

        /**
         * Picture count is not checked, so a pictures-only template counts as having no media and
         * shows the switch.
         */
        private boolean hasNoMedia(AETemplateInfo info) {
            return info.getVideoNum() == 0 && info.getTextNum() == 0;
        }
    }
}
