/*
 * Shows a list of ISortApi entries in a RecyclerView, drawing each row as a remote or resource
 * icon or as a text label, and tracks one checked position that changes how its row is drawn.
 * Items come in through setItems. Selection changes through row clicks, selectById or
 * selectPosition, and each of these updates checkedPosition and then asks RecyclerView to rebind.
 * onCreateViewHolder stores an IndexedListener in each row's tag, and onBindViewHolder refreshes
 * that listener's position before bindItem draws the row. The flag setters only store a value for
 * the next bind; setFirstItemChecked rebinds by itself, and only when the first item is locked.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.ISortApi;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortViewHolder> {

    /**
     * Backing list; getItems hands out this same instance, and changes made through it trigger no
     * notify call here.
     */
    private final ArrayList<ISortApi> items = new ArrayList<>();
    /**
     * Label colour for the checked row; normalTextColor is used for every other row.
     */
    private int selectedTextColor;
    private int normalTextColor;

    /**
     * Set only by the constructors that call isPad2; it selects item_pad_sort_layout in
     * onCreateViewHolder, and stays false for the other constructors.
     */
    private boolean padLayout;

    /**
     * Only ever switched on, by enablePoint; the dot is made visible on the checked icon row and
     * hidden on unchecked icon rows.
     */
    private boolean showPoint = false;
    /**
     * When true, clicking row 0 fires the listener without moving checkedPosition, and
     * setFirstItemChecked takes effect.
     */
    private boolean firstItemLocked = false;
    /**
     * Makes row 0 draw as the "none" icon row using its checked icon string, whatever
     * checkedPosition is.
     */
    private boolean firstItemChecked = false;

    /**
     * Never reassigned in this class, so the id "0" and "sticker_image" branches of bindItem
     * always apply.
     */
    private boolean specialFirstItem = true;

    private boolean boldSelected = false;
    /**
     * Enables the underline for the checked label and the fixed 14 text size.
     */
    private boolean showTextSize = false;

    private boolean iconOnly = false;
    private final RequestManager requestManager;

    /**
     * Selected labels are white and bold; padLayout stays false.
     */
    public SortAdapter(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.selectedTextColor = Color.WHITE;
        this.boldSelected = true;
        this.normalTextColor = ContextCompat.getColor(context, R.color.fu_menu_text_color);
    }

    /**
     * Same as the other two-argument constructor except for the selected colour resource.
     */
    public SortAdapter(Context context,RequestManager requestManager) {
        this.requestManager=requestManager;
        this.selectedTextColor = ContextCompat.getColor(context, R.color.vemultitrack_camera_exposure_bg);
        this.boldSelected = true;
        this.normalTextColor = ContextCompat.getColor(context, R.color.fu_menu_text_color);
    }

    /**
     * Caller chooses bolding and underline behaviour; labels use setting_color and the pad layout
     * follows isPad2.
     */
    public SortAdapter(Context context, RequestManager requestManager, boolean boldSelected, boolean showTextSize) {
        this.requestManager = requestManager;
        this.selectedTextColor = Color.WHITE;
        this.boldSelected = boldSelected;
        this.showTextSize = showTextSize;
        this.normalTextColor = ContextCompat.getColor(context, R.color.setting_color);
        this.padLayout = BaseRVAdapter.isPad2(context);
    }

    /**
     * Same as the previous constructor, but the caller supplies the selected colour.
     */
    public SortAdapter(Context context, RequestManager requestManager, boolean boldSelected, boolean showTextSize, int color) {
        this.requestManager = requestManager;
        this.selectedTextColor = color;
        this.boldSelected = boldSelected;
        this.showTextSize = showTextSize;
        this.normalTextColor = ContextCompat.getColor(context, R.color.setting_color);
        this.padLayout = BaseRVAdapter.isPad2(context);
    }

    public void enablePoint() {
        showPoint = true;
    }

    /**
     * Ignored unless setFirstItemLocked(true) was called first.
     */
    public void setFirstItemChecked(boolean check) {
        if (firstItemLocked) {
            this.firstItemChecked = check;
            notifyDataSetChanged();
        }
    }

    public void setIconOnly(boolean only) {
        this.iconOnly = only;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null or empty input leaves the list empty. checkedPosition is stored without a range check,
     * so -1 or an index past the end means no row is drawn as checked.
     */
    public void setItems(ArrayList<ISortApi> newItems, int checkedPosition) {
        items.clear();
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public ISortApi getItem(int position) {
        if (position >= 0 && position < items.size())
            return items.get(position);
        return null;
    }

    /**
     * Falls back to the first item when checkedPosition is -1 or past the end, so with 3 items and
     * checkedPosition 5 it returns item 0's id; with no items it returns null.
     */
    public String getSelectedId() {
        if (items.size() > 0) {
            if (checkedPosition == -1 || checkedPosition >= items.size())
                return items.get(0).getId();
            return items.get(checkedPosition).getId();
        }
        return null;
    }

    public ArrayList<ISortApi> getItems() {
        return items;
    }

    /**
     * Unlike getSelectedId, an out-of-range selection yields null instead of the first item.
     */
    public ISortApi getSelectedItem() {
        if (checkedPosition < 0 || checkedPosition >= items.size())
            return null;
        return items.get(checkedPosition);
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        // The tag is the IndexedListener created in onCreateViewHolder; its position was just set
        // so a recycled view reports the row it now shows.
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads the full bind runs via the superclass; payloads come from the click
        // handler's notifyItemChanged, which keeps rows in place, so only the drawing is redone.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    private void bindItem(SortViewHolder holder, int position) {
        ISortApi item = items.get(position);
        // Icon-only mode hides the label entirely; a non-empty checked URL means both states load
        // as URLs, otherwise both use resource ids.
        if (iconOnly) {
            holder.textLayout.setVisibility(View.GONE);
            holder.iconLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getIconChecked())){
                String url = checkedPosition == position ? item.getIconChecked() : item.getIconUnchecked();
                GlideImageLoader.loadThumbnail(requestManager, holder.srcIcon, url);
            } else {
                int resId = checkedPosition == position ? item.getIconCheckedId() : item.getIconUncheckedId();
                GlideImageLoader.loadResource(requestManager, holder.srcIcon, resId);
            }
        } else {
            holder.textLayout.setVisibility(View.VISIBLE);
            // The "none" row is an item with id "0", or row 0 while firstItemChecked is set; its
            // icon strings hold resource ids as text.
            if (specialFirstItem && ("0".equals(item.getId()) || (firstItemChecked && position == 0))) {
                holder.noneIcon.setVisibility(View.VISIBLE);
                holder.iconLayout.setVisibility(View.GONE);

                holder.underlineLayout.setVisibility(View.GONE);
                try {
                    // A string that does not parse is caught and logged, leaving noneIcon with
                    // whatever it showed before.
                    int res = Integer.parseInt(checkedPosition == position || firstItemChecked ? item.getIconChecked() : item.getIconUnchecked());
                    GlideImageLoader.loadResource(requestManager, holder.noneIcon, res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The row is an icon row when either a checked URL or a nonzero checked resource
                // id exists; otherwise it falls through to the text label.
                if (!TextUtils.isEmpty(item.getIconChecked()) || item.getIconCheckedId() != 0) {
                    holder.underlineLayout.setVisibility(View.GONE);
                    holder.iconLayout.setVisibility(View.VISIBLE);
                    holder.noneIcon.setVisibility(View.GONE);
                    holder.srcIcon.setVisibility(View.VISIBLE);
                    // A "sticker_image" item at row 0 also stores its icon resource ids as
                    // strings, parsed like the "none" row.
                    if (specialFirstItem && "sticker_image".equals(item.getId()) && position == 0 ) {
                        try {
                            int res = Integer.parseInt(checkedPosition == position || firstItemChecked  ? item.getIconChecked() : item.getIconUnchecked());
                            GlideImageLoader.loadResource(requestManager, holder.srcIcon, res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (checkedPosition == position) {
                            if (showPoint) {
                                holder.pointView.setVisibility(View.VISIBLE);
                            }
                            // A nonzero resource id wins over the URL, in both the checked and
                            // unchecked branches.
                            if (item.getIconCheckedId() != 0) {
                                GlideImageLoader.loadResource(requestManager, holder.srcIcon, item.getIconCheckedId());
                            } else {
                                GlideImageLoader.loadThumbnail(requestManager, holder.srcIcon, item.getIconChecked());
                            }
                        } else {
                            holder.pointView.setVisibility(View.GONE);
                            if (item.getIconUncheckedId() != 0) {
                                GlideImageLoader.loadResource(requestManager, holder.srcIcon, item.getIconUncheckedId());
                            } else {
                                GlideImageLoader.loadThumbnail(requestManager, holder.srcIcon, item.getIconUnchecked());
                            }
                        }
                    }
                } else {
                    holder.underlineLayout.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.iconLayout.setVisibility(View.GONE);
                    holder.noneIcon.setVisibility(View.GONE);
                    // Label row: name is trimmed, colour tracks selection, and underline and icon
                    // containers are toggled explicitly because holders are recycled between row
                    // kinds.
                    holder.nameText.setText(item.getName().trim());
                    if (checkedPosition == position) {
                        holder.nameText.setTextColor(selectedTextColor);
                        if (boldSelected) {
                            holder.nameText.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        if (showTextSize) {
                            holder.underlineView.setVisibility(View.VISIBLE);
                            holder.nameText.setTextSize(14);
                        }

                    } else {
                        holder.nameText.setTextColor(normalTextColor);
                        if (boldSelected) {
                            // Clearing the typeface is needed because a recycled holder may still
                            // carry bold from a row that was checked.
                            holder.nameText.setTypeface(null);
                        }
                        if (showTextSize) {
                            // INVISIBLE rather than GONE keeps the underline's space, so labels do
                            // not shift when selection moves.
                            holder.underlineView.setVisibility(View.INVISIBLE);
                            holder.nameText.setTextSize(14);
                        }
                    }
                }
            }

        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (padLayout) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_sort_layout, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_layout, parent, false);
        }
        // One listener per holder, used both as click handler and as the tag that onBindViewHolder
        // repositions.
        IndexedListener listener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Clicking the row that is already checked does nothing.
                if (checkedPosition != position) {
                    int preChecked = checkedPosition;
                    // A locked first item can be clicked but never becomes the checked one
                    if (!firstItemLocked || position != 0) {
                        checkedPosition = position;
                    }
                    // preChecked is -1 when nothing was checked. Example: checked 2, click 5
                    // rebinds rows 2 and 5 with their positions as payloads; with the first item
                    // locked, clicking 0 keeps 2 checked, rebinds row 2 twice and still reports
                    // position 0.
                    if (preChecked >= 0) {
                        notifyItemChanged(preChecked, preChecked + "");
                    }
                    notifyItemChanged(checkedPosition, checkedPosition + "");
                    // The listener is inherited and optional; it receives the clicked position and
                    // id even when the locked first item did not become checked.
                    if (SortAdapter.this.listener != null) {
                        SortAdapter.this.listener.onIndexed(position, getIdAt(position));
                    }
                }

            }
        };
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new SortViewHolder(itemView);
    }

    private String getIdAt(int position) {
        return items.get(position).getId();
    }

    /**
     * Null or empty ids are ignored; the first matching item wins, a missing id keeps the current
     * selection, and a full rebind happens only if the index changed.
     */
    public void selectById(String id) {
        if (TextUtils.isEmpty(id))
            return;
        int pre = checkedPosition;
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).getId())) {
                checkedPosition = i;
                break;
            }
        }
        if (checkedPosition != pre) {
            notifyDataSetChanged();
        }
    }

    /**
     * No range check: -1 or an index past the end leaves no row checked and makes getSelectedItem
     * return null.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public void setFirstItemLocked(boolean firstItemLocked) {
        this.firstItemLocked = firstItemLocked;
    }

    /**
     * Shared by both row layouts, so bindItem relies on every id below being present in each of
     * them.
     */
    static class SortViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout underlineLayout;
        private ImageView underlineView;

        private final ImageView srcIcon;

        private final ImageView noneIcon;


        private final TextView nameText;

        private final FrameLayout iconLayout;

        private ViewGroup textLayout;

        private final ImageView pointView;

        SortViewHolder(View itemView) {

            super(itemView);
            underlineLayout = itemView.findViewById(R.id.ll_underline);
            underlineView = itemView.findViewById(R.id.iv_underline);
            srcIcon = itemView.findViewById(R.id.sdv_src);
            noneIcon = itemView.findViewById(R.id.sdv_none);
            nameText = itemView.findViewById(R.id.tv_name);
            iconLayout = itemView.findViewById(R.id.fl_icon);
            textLayout = itemView.findViewById(R.id.tvLayout);
            pointView = itemView.findViewById(R.id.point);
        }
    }

}
