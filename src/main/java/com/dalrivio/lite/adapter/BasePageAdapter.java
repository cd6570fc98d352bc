/*
 * Base for paged lists that end with a footer row showing the load state. The row count is always
 * one more than the item count, the last position has view type 1 and the others 0.
 * updateFootState refreshes only the footer through a payload. Appending to a non-empty list
 * inserts a range and updates the footer, while appending to an empty list or resetting rebinds
 * everything.
 */
package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.BasePageViewHolder> {

    FootLoading loadingState = FootLoading.LOADING;
    List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The extra row is the footer, so 10 items give 11 rows with the footer at position 10.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position gets type 1, so an empty list still shows the footer.
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    //增加项目。
    public void appendItems(List<T> list, FootLoading footLoading) {
        int size = items.size();
        items.addAll(list);
        // With earlier items present, only the new range is announced; starting from empty, the
        // state is set and everything is rebound.
        if (size > 0) {
            notifyItemRangeInserted(size, list.size());
            updateFootState(footLoading);
        } else {
            this.loadingState = footLoading;
            notifyDataSetChanged();
        }
    }

    FootViewHolder createFootViewHolder(ViewGroup parent) {
        // Inflates the footer layout afresh each time, without the cached inflater.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_foot, parent, false);
        return new FootViewHolder(itemView);

    }

    //重新设置项目。
    public void resetItems(List<T> list, FootLoading footLoading) {
        loadingState = footLoading;
        // Keeps the caller's list itself, so later appendItems add to that same list.
        items = list;
        notifyDataSetChanged();
    }

    public void updateFootState(FootLoading footLoading) {
        this.loadingState = footLoading;
        // The footer sits at items.size(), and payload 3 marks a partial update of that row.
        notifyItemChanged(items.size(), 3);
    }

    void bindFootState(FootViewHolder viewHolder, FootLoading footLoading) {
        // Each state sets both the bar visibility and the prompt; LOADING_NO hides the bar and
        // shows the already-bottom text.
        if (footLoading == FootLoading.LOADING) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.promptText.setText(R.string.up_load_more);
        } else if (footLoading == FootLoading.LOADING_ING) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.promptText.setText(R.string.loading);
        } else if (footLoading == FootLoading.LOADING_NO) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.promptText.setText(R.string.already_bottom);
        }
    }

    static class FootViewHolder extends BasePageViewHolder {

        TextView promptText;
        ProgressBar progressBar;

        FootViewHolder(View view) {
            super(view);
            promptText = (TextView) TimeUtils.findView(view, R.id.tv_prompt);
            progressBar = (ProgressBar) TimeUtils.findView(view, R.id.progress);

        }

    }

    public enum FootLoading {
        LOADING, LOADING_ING, LOADING_NO
    }

    static class BasePageViewHolder extends RecyclerView.ViewHolder {

        public BasePageViewHolder(@NonNull View view) {
            super(view);
        }

    }
}
