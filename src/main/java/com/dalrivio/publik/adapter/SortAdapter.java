/*
 * Shows a row of sort entries (ISortApi) and tracks one selected position in the checkedPosition
 * inherited from BaseRVAdapter. updateItemView picks one of three styles for each entry from its
 * id and icon fields: a local drawable for id "0", a text label when it has no checked icon, or a
 * loaded icon with an optional dot otherwise. Selection moves through taps, setSelectedPosition
 * and the select* methods. Taps and setSelectedPosition redraw only the two affected rows through
 * a string payload; the other methods redraw every row. Changes are reported through the inherited
 * itemClickListener and listener.
 */
package com.dalrivio.publik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜、字幕等
 */
public class SortAdapter extends BaseRVAdapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list; setItems replaces its contents rather than the reference, so the
     * list returned by getItems stays the same object.
     */
    private ArrayList<ISortApi> items = new ArrayList<>();
    /**
     * Label colors for unselected and selected text rows. They are read from resources each time a
     * holder is created and shared by all rows.
     */
    private int grayColor;
    private int pressColor;
    /**
     * Set only by showPoints and never cleared afterwards; while true, the selected icon row shows
     * its dot.
     */
    private boolean pointVisible = false;
    /**
     * See setSelectedFromFilter; it is cleared after every tap.
     */
    private boolean selectedFromFilter = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SortItemHolder tHolder = (SortItemHolder) holder;
        bindHolder(tHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        SortItemHolder tHolder = (SortItemHolder) holder;
        bindPayloadHolder(tHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ArrayList<ISortApi> getItems() {
        return items;
    }

    /**
     * The click listener is stored as the view's tag so that bindHolder can give it the row
     * position on each bind; one listener lives as long as the view.
     */
    public SortItemHolder createHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vepub_item_sort_layout, viewGroup, false);
        SortClickListener clickListener = new SortClickListener();
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        grayColor = viewGroup.getContext().getResources().getColor(R.color.vepub_veliteuisdk_btn_gray);
        pressColor = viewGroup.getContext().getResources().getColor(R.color.vepub_main_press_color);
        return new SortItemHolder(view);
    }

    /**
     * A non-empty payload comes from setSelectedPosition or a tap and only needs the selection
     * look refreshed, so the listener position is not reset. An empty payload is passed on to the
     * superclass's onBindViewHolder.
     */
    public void bindPayloadHolder(SortItemHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItemView(holder, position);
        }
    }

    private void updateItemView(SortItemHolder holder, int position) {
        ISortApi item = items.get(position);
        if ("0".equals(item.getId())) {//特效/字体/背景/音效/特技/去除.要求：不显示名字，没有小红点，显示图标、
            int drawableId;
            holder.uncheckedIcon.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.iconFrame.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            // The icon fields hold drawable resource ids as decimal strings here. If parsing
            // fails, the exception is printed and the icon keeps whatever it showed before.
            try {
                if (checkedPosition == position) {
                    drawableId = Integer.parseInt(item.getIconChecked());
                } else {
                    drawableId = Integer.parseInt(item.getIconUnchecked());
                }
                ImageLoader.loadResourceImage(holder.uncheckedIcon, drawableId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (TextUtils.isEmpty(item.getIconChecked())) {//调色、调整、画质 ：效果与滤镜类似，单没有图标
            holder.nameText.setVisibility(View.VISIBLE);
            holder.iconFrame.setVisibility(View.GONE);
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.nameText.setText(item.getName().trim());
            // Text rows show the selection only through the label color.
            holder.nameText.setTextColor(checkedPosition == position ? pressColor : grayColor);

        } else {//滤镜、字幕、片尾、除水印、贴纸: 只显示图标，小红点。
            holder.nameText.setVisibility(View.GONE);
            holder.iconFrame.setVisibility(View.VISIBLE);
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);

            if (checkedPosition == position) {//显示
                // The dot is turned on only when showPoints has been called, and unselected icon
                // rows always hide it.
                if (pointVisible) {
                    holder.pointDot.setVisibility(View.VISIBLE);
                }
                // The two icon strings are loaded as images, and the selection decides which one
                // is shown.
                ImageLoader.loadImage(holder.checkedIcon, item.getIconChecked());

            } else {
                holder.pointDot.setVisibility(View.GONE);
                ImageLoader.loadImage(holder.checkedIcon, item.getIconUnchecked());
            }
        }
    }

    public void bindHolder(SortItemHolder holder, int position) {
        // The tag was set in createHolder; updating its position here keeps taps correct after
        // rows are recycled.
        BaseItemClickListener clickListener = (BaseItemClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        updateItemView(holder, position);
    }

    public void showPoints() {
        pointVisible = true;
    }

    /**
     * selectPosition is stored without a range check, so -1 or a too-large value leaves no row
     * highlighted, and getSelectedId then falls back to the first item. Null or empty input just
     * empties the list.
     */
    public void setItems(ArrayList<ISortApi> items, int selectPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.checkedPosition = selectPosition;
        notifyDataSetChanged();
    }

    private String getIdAt(int position) {
        return items.get(position).getId();
    }

    /**
     * Returns null instead of throwing for an out-of-range position.
     */
    public ISortApi getItemAt(int position) {
        ISortApi itemApi = null;
        if (position >= 0 && position < items.size()) {
            itemApi = items.get(position);
        }
        return itemApi;
    }

    /**
     * Example: with three items and checkedPosition 5 it returns the id of item 0; an empty list
     * gives null.
     */
    public String getSelectedId() {
        if (items.size() > 0) {
            if (checkedPosition == -1 || checkedPosition >= items.size()) {
                return items.get(0).getId();
            } else {
                return items.get(checkedPosition).getId();

            }
        }
        return null;
    }

    /**
     * Only the first match is selected and no listener is told. With no match the selection stays
     * but every row is still redrawn; a null or empty id returns at once with no redraw.
     */
    public void selectById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    checkedPosition = i;
                    break;
                }
            }
        } else {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * 匹配名称
     */
    public void selectByName(String name) {
        // Compares names and reports the first match to itemClickListener. With no match the
        // selection is unchanged but every row is redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getName())) {
                checkedPosition = i;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(checkedPosition, getIdAt(checkedPosition));
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No listener is called. Example: moving from 2 to 5 redraws rows 5 and 2 with payload "5";
     * moving from -1 redraws only row 5, because there is no old row.
     */
    public void setSelectedPosition(int position) {
        if (checkedPosition != position) {
            int lastPosition = checkedPosition;
            checkedPosition = position;
            notifyItemChanged(position, position + "");
            if (lastPosition >= 0) {
                notifyItemChanged(lastPosition, position + "");
            }
        }
    }

    /**
     * @param fromFilter the selection was made by the filter list (its scroll or a picked
     *                   filter): a tap on the selected sort is then reported too, once, so that
     *                   the list goes back to the sort's first filter
     */
    public void setSelectedFromFilter(boolean fromFilter) {
        selectedFromFilter = fromFilter;
    }

    public void selectPrevious() {
        // Will not step onto an item whose id is "0". With checkedPosition 1 and item 0 having id
        // "0", nothing happens; at 0 or -1 nothing happens either.
        if (checkedPosition > 0) {
            if ("0".equals(getIdAt(checkedPosition - 1))) {
                return;
            }
            checkedPosition--;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(checkedPosition,
                        getIdAt(checkedPosition));
            }
            notifyDataSetChanged();
        }
    }

    public void selectNext() {
        // Stops at the last item; starting from -1 it moves to item 0.
        if (checkedPosition < items.size() - 1) {
            checkedPosition++;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(checkedPosition,
                        getIdAt(checkedPosition));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views from vepub_item_sort_layout; updateItemView decides which of them are visible for each
     * item style.
     */
    class SortItemHolder extends RecyclerView.ViewHolder {
        private FrameLayout iconFrame;
        private ImageView pointDot;
        private ImageView checkedIcon;
        private ImageView uncheckedIcon;
        private TextView nameText;

        SortItemHolder(View itemView) {
            super(itemView);
            checkedIcon = itemView.findViewById(R.id.sdv_src);
            uncheckedIcon = itemView.findViewById(R.id.sdv_none);
            nameText = itemView.findViewById(R.id.tv_name);
            iconFrame = itemView.findViewById(R.id.fl_icon);
            pointDot = itemView.findViewById(R.id.point);
        }
    }

    /**
     * A tap on the already selected item does nothing, unless the filter list made that selection. Otherwise both items are partly redrawn and
     * the new position and its id are reported.
     */
    class SortClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            if (checkedPosition != position) {
                int lastPosition = checkedPosition;
                checkedPosition = position;
                notifyItemChanged(position, position + "");
                if (lastPosition >= 0) {
                    notifyItemChanged(lastPosition, position + "");
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getIdAt(position));
                }
                // Only a real change reaches listener; the repeat report for a selection made by
                // the filter list goes to itemClickListener alone.
                if (listener != null) {
                    listener.onValueChanged(position, getIdAt(position));
                }
            } else if (selectedFromFilter && itemClickListener != null) {
                itemClickListener.onItemClick(position, getIdAt(position));
            }
            // Cleared whichever branch ran, so the extra report happens only for the first tap
            // after setSelectedFromFilter(true).
            selectedFromFilter = false;
        }
    }

}
