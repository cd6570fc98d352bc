/*
 * Shows preset style thumbnails as a single-choice list, highlighting the inherited
 * checkedPosition. One IndexedListener is created per view holder and kept in the item view's tag.
 * Every bind updates that listener's position, so a click reports the current index and style to
 * the inherited listener and moves the highlight. setStyles and selectById set the selection from
 * outside.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.PresetStyle;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

/**
 * 预设样式
 */
public class PresetAdapter extends BaseRVAdapter<PresetAdapter.PresetHolder> {
    private final ArrayList<PresetStyle> styles = new ArrayList<>();//数据
    private RequestManager glideManager;

    //构造
    public PresetAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @NonNull
    @Override
    public PresetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset, parent, false);
        // Created once per holder and reused when the holder is recycled, so a correct click index
        // depends on onBindViewHolder updating its position.
        IndexedListener clickListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                GenericCallback listener = PresetAdapter.this.listener;
                if (listener != null) {
                    // The selection changes only when a listener is set; without one, a click does
                    // nothing.
                    checkedPosition = position;
                    listener.onIndexed(position, getStyle(position));
                    notifyDataSetChanged();
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return new PresetHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PresetHolder holder, int position) {
        // The tag holds the IndexedListener set in onCreateViewHolder; its position is refreshed
        // for this bind.
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);
        PresetStyle style = getStyle(position);
        // getStyle returns null out of range; in that case no image is loaded, but the checked
        // state is still updated.
        if (style != null) {
            GlideImageLoader.loadRoundedResource(glideManager, holder.imageView, style.getIcon(), 1);
        }
        holder.imageView.setChecked(checkedPosition == position);
    }

    /**
     * 设置数据
     */
    public void setStyles(ArrayList<PresetStyle> styles, int checkedPosition) {
        this.styles.clear();
        if (styles != null && styles.size() > 0) {
            this.styles.addAll(styles);
        }
        // Stored as given; -1 or any out-of-range value leaves no cell checked.
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public PresetStyle getStyle(int position) {
        if (position >= 0 && position < styles.size()) {
            return styles.get(position);
        }
        return null;
    }

    /**
     * For example, styles with ids 5, 7 and 9 and the id 7 check position 1 and refresh. An
     * unknown id leaves checkedPosition at -1 and does not call notifyDataSetChanged.
     */
    public void selectById(int id) {
        checkedPosition = -1;
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).getId() == id) {
                checkedPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    //视图容器
    static class PresetHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView imageView;

        PresetHolder(View view) {
            super(view);
            // The view with id sdv_src must be an ExtRoundRectSimpleDraweeView for this cast.
            imageView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(view, R.id.sdv_src);
        }
    }
}
