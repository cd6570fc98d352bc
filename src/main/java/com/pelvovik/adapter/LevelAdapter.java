/*
 * Shows the layered items (picture-in-picture, stickers, graffiti, doodles, mosaics, text,
 * filters, effects, particles) as a reorderable list with one highlighted row. setPips fills the
 * list and picks the highlight. onBindViewHolder picks each row's icon, its title, and either a
 * thumbnail or a text line from the item's runtime class. Long-press drags arrive through the
 * ItemTouchAdapter callbacks: onItemMove swaps entries and reports the pair to the
 * OnPipSwapListener, and onSelectedChanged with onClearView forces one full rebind when a drag
 * ends. A tap on another row moves the highlight and reports it through the inherited listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.listener.ItemTouchAdapter;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelAdapter extends BaseRVAdapter<LevelAdapter.LevelViewHolder> implements ItemTouchAdapter {
    private static final String TAG = "LevelAdapter";
    /**
     * The adapter owns this list: setPips replaces its contents instead of keeping the caller's
     * list, and onItemMove reorders it in place.
     */
    private List<IPip> pips = new ArrayList<>();
    private final int limit = 100;
    private Resources resources;
    /**
     * These colors are resolved once in the constructor so each bind only assigns them: red frames
     * the highlighted row and transparent frames the rest.
     */
    private final int transparentColor;
    private final int redColor;
    private RequestManager glideManager;

    /**
     * The flag is armed when a drag starts and consumed when the dragged row is released.
     */
    private boolean needsRefresh = false;

    public LevelAdapter(Context context, RequestManager requestBuilder) {
       glideManager = requestBuilder;
        resources = context.getResources();
        transparentColor = resources.getColor(R.color.transparent);
        redColor = resources.getColor(R.color.red);
    }

    /**
     * Only the start of a drag arms the flag, so onClearView can tell a finished drag from any
     * other clear.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int state) {
        if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
            needsRefresh = true;
        }
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // notifyItemMoved during the drag does not rebind rows, so the position held by each row's
        // IndexedListener and the red border keep their old values. One full rebind here makes
        // both match the new order. Resetting the flag stops a later clear without a drag from
        // rebinding again.
        if (needsRefresh) {
            notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.e(TAG, "onItemMove: " + fromPosition + "<>" + toPosition);
        // aPip is the dragged item. bPip is read before the swap and is the item that sits
        // directly above aPip afterwards, or null when aPip lands at the top. Example: moving 2 to
        // 3 gives bPip as the old item 3, which the swap puts at 2; moving 3 to 2 gives bPip as
        // item 1.
        IPip aPip = pips.get(fromPosition);
        IPip bPip;
        if (toPosition == 0) {
            bPip = null;
        } else if (fromPosition < toPosition) {
            bPip = pips.get(toPosition);
        } else {
            bPip = pips.get(toPosition - 1);
        }
        // Collections.swap exchanges just these two entries, which for adjacent positions equals
        // moving the item by one. The highlight is then set to the drop position.
        Collections.swap(pips, fromPosition, toPosition);
        checkedPosition = toPosition;
        notifyItemMoved(fromPosition, toPosition);

        // This call has no null check, so setOnPipSwapListener must run before the first drag.
        swapListener.onPipSwap(aPip, bPip);
        return true;
    }

    public boolean isDraggable(int position) {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Swipe is off (isSwipeEnabled), so no row is ever swiped away.
     */
    @Override
    public boolean onSwipe(int pos) {
        return false;
    }

    @Override
    public int getItemCount() {
        return pips.size();
    }

    /**
     * Null or empty input leaves the list empty. checkedPosition is taken as given, so a value
     * outside the list highlights no row.
     */
    public void setPips(List<IPip> pips, int checkedPosition) {
        this.pips.clear();
        if (pips != null && pips.size() > 0)
            this.pips.addAll(pips);
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public IPip getPip(int position) {
        // Out-of-range positions return null instead of throwing. For example, with 3 items both
        // -1 and 3 give null.
        if (position < 0 || position > pips.size() - 1)
            return null;
        return pips.get(position);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        // The listener was attached as the tag in onCreateViewHolder. Updating its position here
        // keeps taps correct after the holder is reused for another row.
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);
        IPip pip = getPip(position);

        // The branch is chosen by item class. The first five kinds show a thumbnail and hide the
        // subtitle; the rest hide the thumbnail and show a text line instead.
        if (pip instanceof CollageInfo) {
            holder.titleView.setText(R.string.edit_menu_pip);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_pip_bg);
            holder.subtitleView.setVisibility(View.GONE);
            CollageInfo pipInfo = (CollageInfo) pip;
            String path = pipInfo.getThumbPath();
            // A picture-in-picture item without its own thumbnail falls back to its media file, so
            // a thumbnail still appears.
            if (TextUtils.isEmpty(path)) {
                path = pipInfo.getMediaObject().getMediaPath();
            }
            GlideImageLoader.loadImageSized(glideManager,holder.thumbView, path, 100, 100);
        } else if (pip instanceof StickerInfo) {
            holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_sticker_bg);
            holder.titleView.setText(R.string.edit_menu_sticker);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);

            GlideImageLoader.loadImageSized(glideManager,holder.thumbView, ((StickerInfo) pip).getIcon(), 100, 100);
        }else if (pip instanceof GraffitiInfo){
            holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_graffiti_bg);
            holder.titleView.setText(R.string.edit_menu_doodle);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);

            GlideImageLoader.loadImageSized(glideManager,holder.thumbView, ((GraffitiInfo) pip).getPath(), 100, 100);
        }else if (pip instanceof DoodleInfo){
            holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_doodle_bg);
            holder.titleView.setText(R.string.vemultitrack_doodle);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);

            GlideImageLoader.loadImageSized(glideManager,holder.thumbView, ((DoodleInfo)pip).getIcon(), 100, 100);
        }else if (pip instanceof MOInfo) {
            MOInfo info = (MOInfo) pip;
            int type = info.getType();
            // type 999 marks a watermark-removal entry
            if (type == 999) {
                holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_demark_bg);
                holder.titleView.setText(R.string.edit_menu_watermark);
                GlideImageLoader.loadRoundedResource(glideManager,holder.thumbView, R.drawable.ic_watermark_delete_n,2);
            } else {
                holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_mosaic_bg);
                DewatermarkObject object = info.getObject();
                if (object.getType() == DewatermarkObject.Type.mosaic) {
                    holder.titleView.setText(R.string.edit_menu_mosaic);
                    GlideImageLoader.loadRoundedResource(glideManager,holder.thumbView, R.drawable.ic_mosaic_n,2);
                } else {
                    holder.titleView.setText(R.string.osd_rb_blur);
                    GlideImageLoader.loadRoundedResource(glideManager,holder.thumbView, R.drawable.ic_blurry_n,2);
                }
            }
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.thumbView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.VISIBLE);
            if (pip instanceof WordInfoExt) {
                holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_bg);
                holder.titleView.setText(R.string.edit_menu_text);
                holder.subtitleView.setText(((WordInfoExt) pip).getText());
            } else if (pip instanceof WordTemplateInfo) {
                holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_template_bg);
                holder.titleView.setText(R.string.edit_menu_subtitle_template);
                holder.subtitleView.setText(((WordTemplateInfo) pip).getText());
            } else if (pip instanceof FilterInfo) {
                FilterInfo filter = (FilterInfo) pip;
                // A filter with a lookup configuration is labeled as a filter with its name.
                // Without one it is shown as an adjustment with its toning name.
                if (filter.getLookupConfig() != null) {
                    holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_filter_bg);
                    holder.titleView.setText(R.string.edit_menu_filter);
                    holder.subtitleView.setText(filter.getName());
                } else {
                    holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_adjust_bg);
                    holder.titleView.setText(R.string.edit_menu_adjust);
                    holder.subtitleView.setText(filter.getToningName());
                }
            } else if (pip instanceof ExtEffectInfo) {
                holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_effect_bg);
                ExtEffectInfo info = (ExtEffectInfo) pip;
                holder.titleView.setText(R.string.edit_menu_effect);
                // When the effect carries no tag, the generic effect label is repeated as the
                // subtitle so the line is never empty.
                EffectsTag tag = (EffectsTag) info.getTag();
                holder.subtitleView.setText(tag != null ? tag.getName() : resources.getString(R.string.edit_menu_effect));
            } else if (pip instanceof ParticleInfo) {
                holder.shapeView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_particle_bg);
                ParticleInfo particleInfo = (ParticleInfo) pip;
                holder.titleView.setText(R.string.edit_menu_particle);
                holder.subtitleView.setText(particleInfo.getCategoryApi().getName());
            }
        }


        // Only the row at checkedPosition gets the red border and the selected state. Every other
        // row is reset, which matters because holders are reused.
        if (checkedPosition == position) {
            holder.borderView.setBackColor(redColor);
            holder.borderView.setSelected(true);
        } else {
            holder.borderView.setBackColor(transparentColor);
            holder.borderView.setSelected(false);
        }
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
        final LevelViewHolder holder = new LevelViewHolder(itemView);
        // Each holder gets one listener, reused across binds; its position field is set in
        // onBindViewHolder.
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Tapping the already highlighted row does nothing. Otherwise the highlight moves,
                // every row rebinds to repaint its border, and the inherited listener receives the
                // new position and item.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    LevelAdapter.this.listener.onIndexed(position, pips.get(position));
                }
            }
        };
        holder.itemView.setOnClickListener(listener);

        holder.itemView.setTag(listener);

        return holder;
    }

    /**
     * The five row views are looked up once per holder, so binds only assign content.
     */
    static class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ExtListItemStyle borderView;
        ImageView thumbView;
        ImageView shapeView;

        LevelViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) TimeUtils.findView(itemView, R.id.tvType);
            subtitleView = (TextView) TimeUtils.findView(itemView, R.id.tvText);
            borderView = (ExtListItemStyle) TimeUtils.findView(itemView, R.id.item_border);
            thumbView = (ImageView) TimeUtils.findView(itemView, R.id.ivImage);
            shapeView = (ImageView) TimeUtils.findView(itemView, R.id.ivShapeColor);

        }


    }

    /**
     * This listener receives every drag step from onItemMove and has no default.
     */
    private OnPipSwapListener swapListener;

    public void setOnPipSwapListener(OnPipSwapListener listener) {
        this.swapListener = listener;
    }

    /**
     * a is the dragged item and b is the item now directly above it, or null when a reached the
     * top.
     */
    public interface OnPipSwapListener {
        void onPipSwap(IPip a, IPip b);
    }
}
