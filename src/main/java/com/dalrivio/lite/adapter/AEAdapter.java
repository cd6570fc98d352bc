/*
 * Shows effect items as a single-selection list. The checked row draws with a progress value and
 * the main colour, while other rows show zero progress and the border colour. The add, set and
 * select methods update checkedPosition and then refresh rows. A bind with a non-empty payload
 * updates only the checked state, progress and caption colour, without reloading the blurred
 * image. Clicks on the checked row, and clicks within 800 ms of the last accepted click, are
 * ignored.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.EffectItem2;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AEAdapter extends BaseRVAdapter<AEAdapter.AEItemHolder> {
    private ArrayList<EffectItem2> items = new ArrayList<>();

    private Context context;
    /**
     * Shown on the checked row only. It starts at 100 and is changed by the select methods.
     */
    private int progress = 100;
    private int mainColor;
    private int borderColor;

    public AEAdapter(Context context) {
        // The first item starts selected. setItems later resets this to -1, meaning no selection.
        checkedPosition = 0;
        this.context = context;
        Resources resources = context.getResources();
        borderColor = resources.getColor(R.color.veliteuisdk_borderline_color);
        mainColor = resources.getColor(R.color.veliteuisdk_main_orange);
    }

    @Override
    public AEItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.veliteuisdk_ae_item, parent, false);
        AEItemClickListener listener = new AEItemClickListener();
        view.setOnClickListener(listener);
        // The listener is kept in the tag so each bind can give it the row's current position.
        view.setTag(listener);
        return new AEItemHolder(view);
    }

    @Override
    public void onBindViewHolder(AEItemHolder holder, int position) {
        holder.imageView.setChecked(checkedPosition == position);
        EffectItem2 item = items.get(position);
        if (item != null) {
            holder.captionView.setText(item.getName());
            if (!TextUtils.isEmpty(item.getImagePath())) {
                ImageLoader.loadBlurredImage(holder.imageView, item.getImagePath(), 5);
            }

        }

        AEItemClickListener listener = (AEItemClickListener) holder.itemView.getTag();
        if (null != listener) {
            listener.setPosition(position);
        }
        updateItemState(holder, position);
    }

    @Override
    public void onBindViewHolder(AEItemHolder holder, int position, List<Object> payloads) {
        // Only selectItemWithProgress sends a payload, so every other refresh takes the full path.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            //对于只更新选中状态的，做了优化处理，避免重新加载图片，提高滑动流畅度
            updateItemState(holder, position);
        }
    }

    public void addItem(EffectItem2 pEffectItem, int pIndex) {
        // Inserting at or before the checked index shifts that index by one, so the same item
        // stays checked. Example: checked 2, insert at 1, checked becomes 3. With -1, nothing
        // shifts.
        items.add(pIndex, pEffectItem);
        if (pIndex <= checkedPosition) {
            checkedPosition++;
        }
        notifyDataSetChanged();
    }

    public void setItems(List<EffectItem2> pEffectItems) {
        // Selection is cleared because indices from the old list no longer apply.
        checkedPosition = -1;
        items.clear();
        for (EffectItem2 item : pEffectItems) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public EffectItem2 getItem(int pPosition) {
        if (pPosition >= 0 && pPosition < items.size()) return items.get(pPosition);

        return null;
    }

    public void setSelectedPosition(int position) {
        if (position != checkedPosition) {
            checkedPosition = position;
        }
        notifyDataSetChanged();
    }

    /**
     * Shared by all rows, so the 800 ms gap applies across different items, not per item.
     */
    private long lastClickTime;

    class AEItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Re-clicking the checked row neither refreshes nor reports.
            if (checkedPosition == position) {
                return;
            }
            if (System.currentTimeMillis() - lastClickTime > 800L) {
                lastClickTime = System.currentTimeMillis();

                // The selection is set before the listener runs, so checkedPosition already
                // matches the clicked row.
                setSelectedPosition(position);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        }
    }

    private void updateItemState(AEItemHolder holder, int position) {
        if (position == checkedPosition) {
            holder.imageView.setProgress(progress);
            holder.imageView.setChecked(true);
            holder.captionView.setTextColor(mainColor);
        } else {
            holder.imageView.setProgress(0);//将非选中状态的进度重置
            holder.imageView.setChecked(false);
            holder.captionView.setTextColor(borderColor);
        }

    }

    /**
     * Marks the row checked with progress 1 and redraws every row.
     */
    public void selectItemWithMinProgress(int position) {
        checkedPosition = position;
        progress = 1;
        notifyDataSetChanged();
    }

    public void selectItemWithProgress(int position, int progress) {
        checkedPosition = position;
        this.progress = progress;
        // Only this row is rebound, and the non-empty payload sends it down the state-only path,
        // so its image is not reloaded.
        notifyItemRangeChanged(position, 1, position + "");//有进度不必重新创建ItemView.
    }

    public void selectItemFull(int position) {
        checkedPosition = position;
        progress = 100;
        notifyDataSetChanged();
    }

    public void selectItemEmpty(int position) {
        checkedPosition = position;
        progress = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AEItemHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView imageView;
        TextView captionView;

        public AEItemHolder(final View itemView) {
            super(itemView);
            captionView = (TextView) TimeUtils.findView(itemView, R.id.tvItemCaption);
            imageView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.ivItemImage);
        }
    }

    /**
     * Empties the list without notifying RecyclerView and leaves checkedPosition unchanged.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }
}
