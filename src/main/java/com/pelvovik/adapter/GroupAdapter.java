/*
 * Lists voice groups, one row each, with a label, an optional narrator switch and a horizontal
 * strip of fragment thumbnails drawn by a nested adapter. Each row view carries an IndexedListener
 * as its tag, and onBindViewHolder pushes the current position into it so a row click calls
 * setChecked with that index. When showNarrator is set, flipping the switch rewrites the group's
 * isNarrator flag and relabels the row, and tapping a thumbnail makes that fragment the group's
 * single default. The horizontal scroll distance of a detached row is saved in the adapter and
 * replayed once on the next row's first scroll.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.SwitchButton;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/*配音组适配器*/
public class GroupAdapter extends BaseRVAdapter<GroupAdapter.GroupViewHolder> {
    /**
     * Kept as the caller's list. Rows read it directly, and its last index decides which row hides
     * its bottom border.
     */
    private ArrayList<GroupInfo> groups;
    private Context context;
    /**
     * Shared by all rows. It holds the distance scrolled in the most recently detached row, and
     * the next row applies it on its first onScrolled callback.
     */
    private int scrollOffset;
    /**
     * Fixed at construction. It controls switch visibility, the label format, and whether
     * thumbnails show a default border and accept clicks.
     */
    private boolean showNarrator;

    public GroupAdapter(Context context, ArrayList<GroupInfo> groups, boolean showNarrator) {
        this.context = context;
        this.groups = groups;
        this.showNarrator = showNarrator;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        ((IndexedListener) holder.itemView.getTag()).setPosition(position);
        holder.bind(groups.get(position), position);
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_info, parent, false);
        // One listener is made per created view and reused across binds; onBindViewHolder updates
        // its position each time.
        IndexedListener indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                setChecked(position);
            }
        };
        view.setOnClickListener(indexedListener);
        view.setTag(indexedListener);
        return new GroupViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GroupViewHolder holder) {
        holder.recycle();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private final SwitchButton narratorSwitch;
        private final TextView groupLabel;
        private final RecyclerView mediaList;
        private final View border;
        /**
         * Copy of the bound group's fragmentList that the nested FragmentAdapter reads. Clearing
         * and refilling keeps one list instance per holder.
         */
        private final ArrayList<GroupFragment> fragments = new ArrayList<>();
        /**
         * Running sum of dx for this row's media list since the last recycle.
         */
        private int scrollX;
        /**
         * False until the first scroll after a recycle. The flag is set before scrollBy because
         * scrollBy triggers onScrolled again, so the saved offset is applied only once.
         */
        private boolean scrollHandled = false;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            narratorSwitch = itemView.findViewById(R.id.sw_narrator);
            groupLabel = itemView.findViewById(R.id.tv_group);
            mediaList = itemView.findViewById(R.id.rv_media);
            border = itemView.findViewById(R.id.border);
            mediaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (!scrollHandled) {
                        scrollHandled = true;
                        mediaList.scrollBy(scrollOffset, 0);
                    }
                    scrollX += dx;
                }
            });
            narratorSwitch.toggle(true);
            narratorSwitch.setShadowEffect(false);
            narratorSwitch.setEnableEffect(true);
            if (!showNarrator) narratorSwitch.setVisibility(View.GONE);
        }

        private void onNarratorToggled(GroupInfo groupInfo, int position, SwitchButton s, boolean isChecked) {
            // A checked switch stores 0, which bind labels as a character; unchecked stores 1,
            // labelled as narrator.
            groupInfo.setIsNarrator(isChecked ? 0 : 1);
            String groupName = context.getString(groupInfo.isNarrator == 0 ? R.string.character : R.string.narrator);
            // The label is the role string followed by the 1-based row number, so position 2 gets
            // "3" appended.
            groupName += (position + 1);
            groupLabel.setText(groupName);
        }

        public void bind(@NonNull GroupInfo groupInfo, int position) {
            String groupName;
            if (showNarrator) {
                groupName = context.getString(groupInfo.isNarrator == 0 ? R.string.character : R.string.narrator);
                // Cleared first, so setting the state does not reach the group shown before.
                narratorSwitch.setOnCheckedChangeListener(null);
                narratorSwitch.setChecked(groupInfo.isNarrator == 0);
                narratorSwitch.setOnCheckedChangeListener((s, b) -> onNarratorToggled(groupInfo, position, s, b));
                groupName += (position + 1);
            } else {
                // Without the switch the label comes from groupId: zero or negative shows the
                // no-group string, otherwise group_num is formatted with the id.
                groupName = groupInfo.groupId <= 0 ? context.getString(R.string.group_none) : context.getString(R.string.group_num, groupInfo.groupId);
            }
            groupLabel.setText(groupName);
            fragments.clear();
            fragments.addAll(groupInfo.fragmentList);
            // A new layout manager and adapter are built on every bind, so the strip shows only
            // the newly bound group's fragments.
            mediaList.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mediaList.setAdapter(new FragmentAdapter(Glide.with(context)));
            // Only the last row hides its border. With 3 groups, positions 0 and 1 show it and
            // position 2 does not.
            border.setVisibility(position < groups.size() - 1 ? View.VISIBLE : View.GONE);
        }

        public void recycle() {
            // Runs on detach. It publishes this row's scroll distance to the shared scrollOffset
            // and rearms the one-time replay for this holder's next scroll.
            scrollOffset = scrollX;
            scrollHandled = false;
            scrollX = 0;
        }

        class FragmentAdapter extends RecyclerView.Adapter<FragmentAdapter.CoverHolder> {
            private RequestManager requestManager;
            private final int spacing;
            private final int thumbSize;

            public FragmentAdapter(@NonNull RequestManager requestManager) {
                this.requestManager = requestManager;
                // Both values are converted from dp to pixels once per adapter. thumbSize is
                // passed twice to the image loader for every cover.
                this.spacing = CoreUtils.dip2px(context, 3f);
                this.thumbSize = CoreUtils.dip2px(context, 48f);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }

            @Override
            public void onBindViewHolder(@NonNull CoverHolder holder, int position) {
                GroupFragment fragment = fragments.get(position);
                GlideImageLoader.loadImageWithCorners(requestManager, holder.cover, fragment.coverPath, false, thumbSize, thumbSize, spacing);
                // In narrator mode only the default fragment shows a selected border; otherwise
                // every border is hidden.
                holder.borderView.setSelected(showNarrator && fragment.isDefaultFragment);
                holder.borderView.setVisibility(showNarrator && fragment.isDefaultFragment ? View.VISIBLE : View.GONE);
                if (showNarrator) {
                    // Clicks are attached only in narrator mode. The loop marks the tapped index
                    // as the default, clears the flag on every other fragment, and redraws so the
                    // borders follow.
                    holder.itemView.setOnClickListener(view -> {
                        for (int index = 0; index < fragments.size(); index++) {
                            fragments.get(index).setDefaultFragment(position == index);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @NonNull
            @Override
            public CoverHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_info_2, parent, false);
                return new CoverHolder(itemView);
            }

            private class CoverHolder extends RecyclerView.ViewHolder {
                private final ExtListItemStyle borderView;
                private final ImageView cover;

                public CoverHolder(@NonNull View itemView) {
                    super(itemView);
                    cover = itemView.findViewById(R.id.icon);
                    borderView = itemView.findViewById(R.id.item_border);
                    borderView.setBackColor(ContextCompat.getColor(context, R.color.transparent_black));
                }
            }
        }
    }
}
