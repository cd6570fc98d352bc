/*
 * Shows ISortApi entries as rows in one of three forms: a resource image for the entry with id
 * "0", a plain name when no checked icon is set, or a remote icon that switches between checked
 * and unchecked images. One row is selected through the inherited lastCheck index. Taps and
 * selectPosition rebind only the old and new rows with a payload, while updateData, reset and
 * selectItemById redraw all rows.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortItemHolder> {

    private int normalTextColor;
    private int checkedColor;
    /**
     * When true, the selected icon row shows its point mark; it is off by default.
     */
    private boolean showCheckMark = false;
    private ArrayList<ISortApi> items = new ArrayList<>();
    /**
     * This field is private and only set here, so the entry with id "0" always loads its unchecked
     * icon.
     */
    private boolean useUncheckedIcon = true;
    private final RequestManager glide;

    public SortAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        this.normalTextColor = ContextCompat.getColor(context, R.color.vecamera_main_text_text_color);
        this.checkedColor = ContextCompat.getColor(context, R.color.vecamera_theme_color);
    }

    private String getIdAt(int position) {
        return items.get(position).getId();
    }

    /**
     * Both the two-argument bind and the payload binds end here, so every visual rule for a row
     * lives in this method.
     */
    private void bindItem(SortItemHolder holder, int position) {
        ISortApi item = items.get(position);
        ItemClickListener itemClickListener = (ItemClickListener) holder.itemView.getTag();
        // The position is refreshed on every bind because recycled views keep the listener of the
        // row they last showed.
        itemClickListener.setPosition(position);  // 记录位置

        String itemId = item.getId();
        // The icon string of this entry must parse as an integer resource id; a non-numeric string
        // is caught and logged, and no image is loaded.
        if ("0".equals(itemId)) {
            holder.noneImage.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            try {
                String idStr;
                if (useUncheckedIcon) {
                    idStr = item.getIconUnchecked();
                } else {
                    idStr = item.getIconChecked();
                }
                int noneResImage = Integer.parseInt(idStr);
                ImageLoadUtils.loadResource(glide,holder.noneImage, noneResImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (TextUtils.isEmpty(item.getIconChecked())) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.iconContainer.setVisibility(View.GONE);
                holder.noneImage.setVisibility(View.GONE);
                holder.nameText.setText(item.getName().trim());
                holder.nameText.setTextColor(lastCheck == position ? checkedColor : normalTextColor);
            } else {
                // 普通的情况
                holder.nameText.setVisibility(View.GONE);
                holder.iconContainer.setVisibility(View.VISIBLE);
                holder.noneImage.setVisibility(View.GONE);

                holder.iconImage.setVisibility(View.VISIBLE);
                // In this branch, the selected row loads the checked icon URL and unselected rows
                // load the unchecked one; the point mark shows only when the row is selected and
                // showCheckMark is on.
                if (lastCheck == position) {
                    holder.pointView.setVisibility(showCheckMark ? View.VISIBLE : View.GONE);
                    ImageLoadUtils.loadUrl(glide,holder.iconImage, item.getIconChecked());
                } else {
                    holder.pointView.setVisibility(View.GONE);
                    ImageLoadUtils.loadUrl(glide,holder.iconImage, item.getIconUnchecked());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 更新数据
    public void updateData(List<ISortApi> sortApiList, int selectPos) {
        items.clear();
        if (sortApiList != null && sortApiList.size() > 0) {
            items.addAll(sortApiList);
        }
        // The value is stored as given; an out-of-range value simply leaves no row selected.
        this.lastCheck = selectPos;
        notifyDataSetChanged();
    }

    /**
     * Empties the list and drops the selection.
     */
    public void reset() {
        items.clear();
        lastCheck = -1;
        notifyDataSetChanged();
    }

    /**
     * Whether the selected row shows its point mark (the group a template was picked from).
     */
    public void setShowSelection(boolean show) {
        if (showCheckMark != show) {
            showCheckMark = show;
            // Only the selected row depends on this flag, so one rebind is enough; it is skipped
            // when no valid row is selected.
            if (lastCheck >= 0 && lastCheck < items.size()) {
                notifyItemChanged(lastCheck);
            }
        }
    }

    public String getSelectedId() {
        // Falls back to the first entry's id when there is no valid selection, and returns null
        // only for an empty list; for example, lastCheck -1 with three entries gives the id at
        // index 0.
        if (items.size() > 0 && lastCheck != -1 && lastCheck < items.size()) {
            return items.get(lastCheck).getId();
        } else if (items.size() > 0) {
            return items.get(0).getId();
        }
        return null;
    }

    /**
     * Returns the live backing list, so changes made through it bypass the change notifications.
     */
    public ArrayList<ISortApi> getItems() {
        return items;
    }

    class SortClickListener extends ItemClickListener {
        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected does nothing, so the listener fires only on
            // a change.
            if (lastCheck != position) {
                int lastPosition = lastCheck;
                lastCheck = position;
                // The new and old rows get a non-empty payload and so go to bindItem; with
                // lastCheck 2 and a tap on 5, only rows 5 and 2 redraw.
                notifyItemChanged(position, "" + position);
                if (lastPosition >= 0) {
                    notifyItemChanged(lastPosition, "" + position);
                }
                if (mOnItemClickListener != null) {
                    // Unlike RVSortAdapter, the callback receives the entry's id rather than the
                    // entry.
                    mOnItemClickListener.onItemClick(position, getIdAt(position));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(SortItemHolder holder, int position) {
        ItemClickListener itemClickListener = (ItemClickListener) holder.itemView.getTag();
        itemClickListener.setPosition(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull SortItemHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through the superclass; any payload goes
        // straight to bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public SortItemHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sort_layout, parent, false);
        SortItemHolder holder = new SortItemHolder(view);
        SortClickListener clickListener = new SortClickListener();
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(clickListener);
        return holder;
    }

    /**
     * Works like a tap in code: it moves the selection and redraws the two affected rows, but does
     * not call the item click listener.
     */
    public void selectPosition(int pos) {
        if (lastCheck != pos) {
            int lastPosition = lastCheck;
            lastCheck = pos;
            notifyItemChanged(pos, "" + pos);
            if (lastPosition >= 0) {
                notifyItemChanged(lastPosition, "" + pos);
            }
        }
    }

    class SortItemHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage;
        private ImageView noneImage;
        private TextView nameText;
        private FrameLayout iconContainer;
        private ImageView pointView;

        SortItemHolder(View itemView) {
            super(itemView);
            this.iconImage = itemView.findViewById(R.id.sdv_src);
            this.noneImage = itemView.findViewById(R.id.sdv_none);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.iconContainer = itemView.findViewById(R.id.fl_icon);
            this.pointView = itemView.findViewById(R.id.point);
        }
    }

    public void selectItemById(String id) {
        // An empty or null id is ignored; an id not in the list keeps the current selection but
        // still redraws every row.
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    lastCheck = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
