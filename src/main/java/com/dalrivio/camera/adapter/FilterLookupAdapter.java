/*
 * Shows downloadable lookup filters with a colored label, a cover, a download icon and a progress
 * ring for the one filter being fetched. The selected row is lastCheck; loadingIndex and
 * downloadProgress describe the single running download and are set from outside through
 * startDownloadAt, updateDownloadProgress, resetChecked and selectPosition. Each row's click
 * listener is stored in the item view's tag and given the current position on every full bind, and
 * a click is passed to mOnItemClickListener.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.camera.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterViewHolder> {
    private final RequestManager glide;
    private LayoutInflater inflater;
    private List<WebFilterInfo> items = new ArrayList<>();
    private String TAG = "FilterLookupAdapter";
    /**
     * Both colors come from the same white resource, so the label looks the same whether or not a
     * row is selected; selection shows through the border.
     */
    private int normalColor, checkedColor;
    /**
     * Index of the row whose filter is downloading, or -1 when none is; while it is set, clicks
     * are ignored.
     */
    private int loadingIndex = -1;
    private int downloadProgress = 0;
    private final int largeIconSize;
    private final int smallIconSize;


    public FilterLookupAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        normalColor = ContextCompat.getColor(context, R.color.white);
        checkedColor = ContextCompat.getColor(context, R.color.white);
        // Half of a 56dp or 35dp size in pixels, passed to loadResourceRounded for bundled covers;
        // URL covers use a fixed 4 instead.
        largeIconSize = CoreUtils.dpToPixel(56.0f) / 2;
        smallIconSize = CoreUtils.dpToPixel(35.0f) / 2;
    }


    private void bindItem(FilterViewHolder holder, int position) {
        WebFilterInfo webFilterInfo = getItem(position);
        if (null != webFilterInfo) {
            holder.label.setText(webFilterInfo.getName());

            ((GradientDrawable) holder.label.getBackground()).setColor(webFilterInfo.sortColor);
            if (TextUtils.isEmpty(webFilterInfo.getCover())) {
                // getItemViewType always returns 0, so the large size is the one used.
                int iconSize = getItemViewType(position) == 0 ? largeIconSize : smallIconSize;
                ImageLoadUtils.loadResourceRounded(glide, holder.coverImage, webFilterInfo.getResId(), iconSize);
            } else {
                ImageLoadUtils.loadUrlRounded(glide, holder.coverImage, webFilterInfo.getCover(), 4);

            }
            // Only a filter whose local path exists can show as selected; a filter that is not
            // downloaded shows either the progress ring (if it is the loading row) or the download
            // icon.
            if (FileUtils.isExist(webFilterInfo.getLocalPath())) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downIcon.setVisibility(View.GONE);
                if (position == lastCheck) {
                    holder.coverImage.setChecked(false);
                    holder.border.setSelected(true);
                    holder.label.setTextColor(checkedColor);
                } else {
                    holder.coverImage.setChecked(false);
                    holder.label.setTextColor(normalColor);
                    holder.border.setSelected(false);
                }
            } else {
                if (loadingIndex == position) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(downloadProgress);
                    holder.downIcon.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downIcon.setVisibility(View.VISIBLE);
                }
                holder.coverImage.setChecked(false);
                holder.border.setSelected(false);
                holder.label.setTextColor(normalColor);
            }
        }
    }


    /**
     * A progress of 1 makes the ring show at once. If the row is already checked, only it is
     * refreshed with a payload; otherwise the check moves and every row redraws so the old row
     * loses its border.
     */
    public void startDownloadAt(int index) {
        loadingIndex = index;
        downloadProgress = 1;
        if (lastCheck == index) {
            notifyItemRangeChanged(index, 1, "" + index);
        } else {
            lastCheck = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Copies the list and resets the progress, but leaves loadingIndex as it was.
     */
    public void setItems(List<WebFilterInfo> setItems, int index) {
        items.clear();
        if (setItems != null && setItems.size() > 0)
            items.addAll(setItems);
        lastCheck = index;
        downloadProgress = 0;
        notifyDataSetChanged();
    }

    public WebFilterInfo getItem(int index) {
        if (index >= 0 && index <= getItemCount() - 1)
            return items.get(index);
        return null;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        ((FilterItemClickListener) holder.itemView.getTag()).setPosition(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload, such as the index strings passed by the methods above, only redraws
        // the row with bindItem.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else bindItem(holder, position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later row.
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View v = inflater.inflate(R.layout.vecamera_fresco_list_item, parent, false);
        FilterItemClickListener listener = new FilterItemClickListener();
        v.setOnClickListener(listener);
        v.setTag(listener);
        return new FilterViewHolder(v);
    }

    public void setCheckedPosition(int c) {
        lastCheck = c;
        notifyDataSetChanged();
    }

    /**
     * Unlike setCheckedPosition, this also ends the download state, so the progress ring is hidden
     * and clicks are accepted again.
     */
    public void resetChecked(int c) {
        loadingIndex = -1;
        lastCheck = c;
        notifyDataSetChanged();
    }

    /**
     * Ends any download state and selects the row; a row that is already checked gets a payload
     * redraw only.
     */
    public void selectPosition(int c) {
        loadingIndex = -1;
        downloadProgress = 0;
        if (lastCheck == c) {
            notifyItemRangeChanged(c, 1, "" + c);
        } else {
            lastCheck = c;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class FilterItemClickListener extends ItemClickListener {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while a filter is downloading
            if (loadingIndex != -1) return;
            if (lastCheck == position && !enableRepeatClick) return;
            int cc = lastCheck;
            lastCheck = position;
            // The old row is refreshed only when something was checked, since -1 means no row.
            if (cc >= 0)
                notifyItemRangeChanged(cc, 1);
            notifyItemRangeChanged(lastCheck, 1);
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, getItem(position));
            }
        }
    }

    /**
     * Also moves the check to the downloading row, and refreshes only that row with a payload.
     */
    public void updateDownloadProgress(int loadingIndex, int progress) {
        this.loadingIndex = loadingIndex;
        lastCheck = loadingIndex;
        downloadProgress = progress;
        notifyItemRangeChanged(loadingIndex, 1, "" + loadingIndex);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        ExtRoundRectSimpleDraweeView coverImage;
        RoundProgressBar progressBar;
        View progressLayout;
        View downIcon;
        ExtListItemStyle border;

        FilterViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tvItemCaption);
            coverImage = view.findViewById(R.id.ivItemImage2);
            progressBar = view.findViewById(R.id.progressBar);
            progressLayout = view.findViewById(R.id.progressLayout);
            downIcon = view.findViewById(R.id.ivDown);
            border = view.findViewById(R.id.extList);
        }
    }
}
