/*
 * Binds a list of ReplaceMedia items into track rows that all share one layout, showing or hiding
 * parts of it by media type: title, word, watermark, scene or picture-in-picture, ending and
 * cover. onBindViewHolder picks a bind method for each type. The bind methods attach small
 * listener classes that capture the row position, then read or change the item in medias when
 * tapped. Two pieces of shared state drive the rows: selectMode swaps lock buttons for checkboxes,
 * and selectedIds holds the checked positions as strings. SelectClickListener edits selectedIds
 * and then calls notifyDataSetChanged so every row redraws its checkbox. Picture-in-picture rows
 * with add-text entries also fill a nested TrackInfoPipTextAdapter.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.BasePictureText;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.utils.TimeFormatter;
import com.tradplus.ads.GlideImageLoader;

import java.util.ArrayList;

/**
 * Suppresses the lint warning raised by the notifyDataSetChanged calls in SelectClickListener,
 * which rebind the whole list.
 */
@SuppressLint("NotifyDataSetChanged")
public class TrackInfoAdapter extends BaseRVAdapter<TrackInfoAdapter.ItemHolder> {

    /**
     * Items shown, one row per entry; listeners index into it with the position captured at bind
     * time, so changing it without a rebind leaves them reading whatever now sits at those
     * positions.
     */
    private ArrayList<ReplaceMedia> medias;
    private Context context;

    /**
     * Callbacks for the per-row group and limit controls; each receives the arrow view of the
     * tapped control, not the view that was tapped.
     */
    public interface OnItemActionListener {
        void onGroupClick(View view, int position);
        void onAddTextClick(View view, ReplaceMedia item, int position);
    }

    private int placeholderRes;
    private RequestManager glide;

    /**
     * When true, picture-in-picture and watermark rows show checkboxes instead of lock buttons,
     * and the lock, group and limit listeners ignore taps.
     */
    private boolean selectMode = false;
    /**
     * Checked rows as decimal position strings, e.g. "3" for the fourth row; the first entry
     * decides which locking type later picks must match.
     */
    private ArrayList<String> selectedIds;
    private OnItemActionListener itemListener;
    /**
     * Used as both width and height for every thumbnail load.
     */
    private int imageSize;
    /**
     * Compared with "templateapi_books" and "templateapi_theme" in bindPip; any other value, null
     * included, shows the group and limit sections.
     */
    private String templateType;

    /**
     * Returns null instead of throwing for a position outside 0..size-1, so the click callback may
     * receive a null item.
     */
    public ReplaceMedia getMedia(int position) {
        if (position >= 0 && position < medias.size()) {
            return medias.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rv = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_track_info, viewGroup, false);
        // One click listener per view holder; position is the IndexedListener's own field, and the
        // listener is also stored as the view's tag so it can be fetched from the row view.
        IndexedListener indexedListener = new IndexedListener() {
            @Override
            protected void onItemClick(View v) {
                // Marks the row checked before telling the adapter's click listener, which gets
                // the position and the item from getMedia.
                TrackInfoAdapter.this.setChecked(position);
                GenericCallback listener = TrackInfoAdapter.this.onItemClickListener;
                if (listener != null) {
                    listener.onIndexed(position, getMedia(position));
                }
            }
        };
        rv.setOnClickListener(indexedListener);
        rv.setTag(indexedListener);
        return new ItemHolder(rv);
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Reset first because a recycled row may have been hidden by an earlier bind of an
        // unhandled type.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia media = medias.get(position);
        ReplaceType type = media.getMediaType();
        if (type == ReplaceType.TypeTitle) {
            bindTitle(holder, media);
        } else if (type == ReplaceType.TypeWord) { // 文字
            bindWord(holder, media);
        } else if (type == ReplaceType.TypeWater) { // 水印
            bindWater(holder, position, media);
        } else if (type == ReplaceType.TypeScene || type == ReplaceType.TypePip) { // 画中画
            bindPip(holder, position, media);
        } else if (type == ReplaceType.TypeEnding) { // 结尾
            bindEnding(holder, media);
        } else if (type == ReplaceType.TypeCover) { // 封面
            bindCover(holder, media);
        } else {
            // Types with no bind method keep their slot in the list but take no space.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Cover row: thumbnail and duration only; every other section is hidden so nothing carries
     * over from a recycled row of another type.
     */
    private void bindCover(@NonNull ItemHolder holder, ReplaceMedia media) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.GONE);
        holder.lockingIcon.setVisibility(View.GONE);
        holder.pipTextLayout.setVisibility(View.GONE);
        holder.limitText.setVisibility(View.GONE);
        holder.limitArrow.setVisibility(View.GONE);
        GlideImageLoader.loadImageWithCorners(glide, holder.icon, media.getCover(), false, imageSize, imageSize, placeholderRes);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.timeText.setText(formatDuration(media.getDuration()));
    }

    /**
     * Ending row: same as a cover row but without the duration.
     */
    private void bindEnding(@NonNull ItemHolder holder, ReplaceMedia media) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.GONE);
        holder.lockingIcon.setVisibility(View.GONE);
        holder.pipTextLayout.setVisibility(View.GONE);
        holder.timeText.setVisibility(View.GONE);
        holder.limitText.setVisibility(View.GONE);
        holder.limitArrow.setVisibility(View.GONE);
        GlideImageLoader.loadImageWithCorners(glide, holder.icon, media.getCover(), false, imageSize, imageSize, placeholderRes);
    }

    /**
     * Shared by scene and picture-in-picture rows. Order matters: the template checks further down
     * override the group, limit and lock state set earlier. The add-text section hidden here is
     * shown again only at the end, for picture-in-picture items with text.
     */
    private void bindPip(@NonNull ItemHolder holder, int position, ReplaceMedia media) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.GONE);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.pipTextLayout.setVisibility(View.GONE);
        // Picture-in-picture thumbnails prefer the add-text original image and fall back to the
        // cover when it is null; scene rows always use the cover.
        if (media.getMediaType() == ReplaceType.TypePip) {
            GlideImageLoader.loadImageWithCorners(glide, holder.icon, media.getAddTextOriginalImageUrl() != null ? media.getAddTextOriginalImageUrl() : media.getCover(), false, imageSize, imageSize, placeholderRes);
        } else {
            GlideImageLoader.loadImageWithCorners(glide, holder.icon, media.getCover(), false, imageSize, imageSize, placeholderRes);
        }
        holder.timeText.setText(formatDuration(media.getDuration()));

        // Group 0 means ungrouped: the group arrow turns invisible, keeping its space, and the
        // limit arrow shows because only ungrouped rows get limit listeners below.
        if (media.getGroup() == 0) {
            holder.groupText.setText(context.getString(R.string.group_none));
            holder.groupArrow.setVisibility(View.INVISIBLE);
            holder.limitArrow.setVisibility(View.VISIBLE);
        } else {
            holder.groupText.setText(context.getString(R.string.group_num, media.getGroup()));
            holder.groupArrow.setVisibility(View.VISIBLE);
            holder.limitArrow.setVisibility(View.GONE);
        }
        holder.limitText.setVisibility(View.VISIBLE);
        // LockingImage, LockingVideo and LockingNone_video each have their own label; any other
        // locking type, Locking included, falls through to the none-picture label.
        String string = media.getLockingType() == LockingType.LockingImage ? context.getString(R.string.limit_picture) :
                media.getLockingType() == LockingType.LockingVideo ? context.getString(R.string.limit_video) :
                        media.getLockingType() == LockingType.LockingNone_video ? context.getString(R.string.limit_none_video) :
                                context.getString(R.string.limit_none_picture);
        holder.limitText.setText(string);

        if (selectMode) { // 选择模式
            holder.lockingIcon.setVisibility(View.GONE);
            holder.groupIcon.setVisibility(View.VISIBLE);
            // The small lock marker shows for an item locked either by its flag or by a Locking
            // type.
            if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                holder.lockingIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.lockingIcon2.setVisibility(View.GONE);
            }
            // Only ungrouped, unlocked items can be checked; the checkbox image is chosen by
            // looking up this row's position string in selectedIds.
            if (media.getGroup() == 0 && !media.isLocking()) {
                SelectClickListener listener = new SelectClickListener(position);
                holder.groupIcon.setOnClickListener(listener);
                holder.groupIcon.setVisibility(View.VISIBLE);
                if (selectedIds.contains(String.valueOf(position))) {
                    holder.groupIcon.setImageResource(R.drawable.ic_select_p);
                } else {
                    holder.groupIcon.setImageResource(R.drawable.ic_select_n);
                }
            } else {
                // Non-selectable rows drop any listener left from a recycled row and hide the
                // checkbox.
                holder.groupIcon.setOnClickListener(null);
                GlideImageLoader.loadRoundedResource(glide, holder.groupIcon, R.drawable.ic_select_enabled, 0);
                holder.groupIcon.setVisibility(View.GONE);
            }
        } else { // 非选择模式
            holder.lockingIcon.setVisibility(View.VISIBLE);
            holder.groupIcon.setVisibility(View.GONE);
            // Grouped items show a fixed lock image; ungrouped ones show open or closed by their
            // flag or Locking type.
            if (media.getGroup() > 0) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
                holder.lockingIcon2.setVisibility(View.GONE);
            } else {
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    holder.lockingIcon.setImageResource(R.drawable.ic_locking_un);
                    holder.lockingIcon2.setVisibility(View.VISIBLE);
                } else {
                    holder.lockingIcon.setImageResource(R.drawable.ic_locking);
                    holder.lockingIcon2.setVisibility(View.GONE);
                }
            }
            // Limit taps are wired only for ungrouped items and cleared otherwise, so a recycled
            // row never keeps a listener for another position.
            if (media.getGroup() == 0) {
                LimitClickListener limitListener = new LimitClickListener(position, holder.limitArrow);
                holder.limitText.setOnClickListener(limitListener);
                holder.limitArrow.setOnClickListener(limitListener);
            } else {
                holder.limitText.setOnClickListener(null);
                holder.limitArrow.setOnClickListener(null);
            }

            // Group and lock listeners are attached for every row; the group listener acts only on
            // grouped, unlocked items and the lock listener skips grouped ones.
            GroupClickListener groupListener = new GroupClickListener(position, holder.groupArrow);
            holder.groupText.setOnClickListener(groupListener);
            holder.groupArrow.setOnClickListener(groupListener);

            LockClickListener lockListener = new LockClickListener(position, holder);
            holder.lockingIcon.setOnClickListener(lockListener);
        }

        // Books templates hide the group and limit sections and pin the lock to its fixed image
        // with no click, overriding whichever mode branch ran above.
        if ("templateapi_books".equals(templateType)) {
            holder.groupLayout.setVisibility(View.GONE);
            holder.limitLayout.setVisibility(View.GONE);
            holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
            holder.lockingIcon2.setVisibility(View.GONE);
            holder.lockingIcon.setOnClickListener(null);
        } else if ("templateapi_theme".equals(templateType)) {
            holder.groupLayout.setVisibility(View.GONE);
            holder.limitLayout.setVisibility(View.GONE);
            if (media.getMediaType() == ReplaceType.TypePip) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
                holder.lockingIcon2.setVisibility(View.GONE);
                holder.lockingIcon.setOnClickListener(null);
                holder.limitLayout.setVisibility(View.VISIBLE);
                string = media.getLockingType() == LockingType.LockingImage ? context.getString(R.string.vemultitrack_opening_title) :
                        media.getLockingType() == LockingType.LockingVideo ? context.getString(R.string.vemultitrack_end_credits) :
                                context.getString(R.string.vemultitrack_cycle);
                holder.limitText.setText(string);
            }
        } else {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.limitLayout.setVisibility(View.VISIBLE);
        }

        // Add-text section only for picture-in-picture items with a non-empty list; a null or
        // empty list leaves it hidden from the earlier step.
        if (media.getMediaType() == ReplaceType.TypePip) {
            if (media.getAddTextList() != null && media.getAddTextList().size() > 0) { // 画中画文字
                bindPipText(holder, media, position);
            }
        }
    }

    /**
     * Fills the add-text section: the nested list of texts, the replace lock and a second
     * thumbnail from the cover.
     */
    private void bindPipText(ItemHolder holder, ReplaceMedia media, int position) {
        holder.pipTextLayout.setVisibility(View.VISIBLE);
        // The nested list's layout manager and adapter are made once per holder and reused on
        // rebind, so only the words change.
        if (holder.pipTextAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(RecyclerView.VERTICAL);
            holder.wordList.setLayoutManager(manager);
            TrackInfoPipTextAdapter adapter = new TrackInfoPipTextAdapter();
            holder.pipTextAdapter = adapter;
            holder.wordList.setAdapter(adapter);
        }
        // setWords copies the list, so the nested adapter keeps its own snapshot.
        holder.pipTextAdapter.setWords(media.getAddTextList());
        showReplaceLock(holder, media.isAddTextReplaceType());
        GlideImageLoader.loadImageWithCorners(glide, holder.icon2, media.getCover(), false, imageSize, imageSize, placeholderRes);
        // The listener flips the replace flag on the item at this position and redraws the lock in
        // place.
        AddTextClickListener listener = new AddTextClickListener(position, holder);
        holder.lockingIcon2Btn.setOnClickListener(listener);
    }

    /** The add-text row's lock: open, with its marker shown, while the text may be replaced. */
    private void showReplaceLock(ItemHolder holder, boolean replace) {
        holder.lockingIcon2Btn.setImageResource(replace ? R.drawable.ic_locking_un : R.drawable.ic_locking);
        holder.lockingIcon22.setVisibility(replace ? View.VISIBLE : View.GONE);
    }

    /**
     * Watermark row: the limit text is fixed to the picture label with no arrow, and no limit
     * listener is attached, so the limit section does nothing when tapped.
     */
    private void bindWater(@NonNull ItemHolder holder, int position, ReplaceMedia media) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.GONE);
        holder.timeText.setVisibility(View.GONE);
        holder.pipTextLayout.setVisibility(View.GONE);
        GlideImageLoader.loadImageWithCorners(glide, holder.icon, media.getCover(), false, imageSize, imageSize, placeholderRes);

        holder.limitText.setVisibility(View.VISIBLE);
        holder.limitArrow.setVisibility(View.GONE);
        holder.limitText.setText(context.getString(R.string.limit_picture));

        if (selectMode) { // 选择模式
            holder.lockingIcon.setVisibility(View.GONE);
            holder.groupIcon.setVisibility(View.VISIBLE);

            if (media.getGroup() == 0 && !media.isLocking()) { // 没有组，且未锁定
                SelectClickListener listener = new SelectClickListener(position);
                holder.groupIcon.setOnClickListener(listener);
                // The outer check already requires an unlocked flag, so the marker here shows only
                // for a Locking type.
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    holder.lockingIcon2.setVisibility(View.VISIBLE);
                } else {
                    holder.lockingIcon2.setVisibility(View.GONE);
                }
                holder.groupIcon.setVisibility(View.VISIBLE);
                // Checkbox images here are loaded through Glide rather than set with
                // setImageResource.
                if (selectedIds.contains(String.valueOf(position))) {
                    GlideImageLoader.loadRoundedResource(glide, holder.groupIcon, R.drawable.ic_select_p, 0);
                } else {
                    GlideImageLoader.loadRoundedResource(glide, holder.groupIcon, R.drawable.ic_select_n, 0);
                }
            } else {
                holder.groupIcon.setOnClickListener(null);
                GlideImageLoader.loadRoundedResource(glide, holder.groupIcon, R.drawable.ic_select_enabled, 0);
                holder.groupIcon.setVisibility(View.GONE);
            }
        } else {
            holder.lockingIcon.setVisibility(View.VISIBLE);
            holder.groupIcon.setVisibility(View.GONE);
            if (media.getGroup() > 0) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
                holder.lockingIcon2.setVisibility(View.GONE);
            } else {
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    holder.lockingIcon.setImageResource(R.drawable.ic_locking_un);
                    holder.lockingIcon2.setVisibility(View.VISIBLE);
                } else {
                    holder.lockingIcon.setImageResource(R.drawable.ic_locking);
                    holder.lockingIcon2.setVisibility(View.GONE);
                }
            }

            // Same group and lock listeners as picture-in-picture rows; the group section they sit
            // in is hidden above.
            GroupClickListener groupListener = new GroupClickListener(position, holder.groupArrow);
            holder.groupText.setOnClickListener(groupListener);
            holder.groupArrow.setOnClickListener(groupListener);

            LockClickListener lockListener = new LockClickListener(position, holder);
            holder.lockingIcon.setOnClickListener(lockListener);
        }
    }

    /**
     * Word row: shows the item's text beside its thumbnail, with no lock, group, limit or
     * duration.
     */
    private void bindWord(@NonNull ItemHolder holder, ReplaceMedia media) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.GONE);
        holder.lockingIcon.setVisibility(View.GONE);
        holder.limitText.setVisibility(View.GONE);
        holder.limitArrow.setVisibility(View.GONE);
        holder.wordText.setVisibility(View.VISIBLE);
        holder.pipTextLayout.setVisibility(View.GONE);
        holder.wordText.setText(media.getText());
        GlideImageLoader.loadImageWithCorners(glide, holder.icon, media.getCover(), false, imageSize, imageSize, placeholderRes);
    }

    /**
     * Title row: only the title section with the name; the word text is made invisible, so it
     * keeps its layout space.
     */
    private void bindTitle(@NonNull ItemHolder holder, ReplaceMedia media) {
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.editLayout.setVisibility(View.GONE);
        holder.wordText.setVisibility(View.INVISIBLE);
        holder.pipTextLayout.setVisibility(View.GONE);
        holder.nameText.setText(media.getName());
    }

    /**
     * Duration goes to TimeFormatter unchanged, with both of its flags set.
     */
    private String formatDuration(int duration) {
        return TimeFormatter.format(duration, true, true);
    }

    /**
     * Tap on the add-text lock button flips the replace flag on the item and updates only this
     * holder's icons, without a rebind.
     */
    private class AddTextClickListener implements View.OnClickListener {
        private final int position;
        private final ItemHolder holder;

        public AddTextClickListener(int position, ItemHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // ReplaceMedia is read through its BasePictureText type, which holds the replace flag.
            BasePictureText text = medias.get(position);
            text.setAddTextReplaceType(!text.isAddTextReplaceType());
            showReplaceLock(holder, text.isAddTextReplaceType());
        }
    }

    /**
     * Opens the add-text action for a row; the arrow view given at bind time is handed to the
     * callback.
     */
    private class LimitClickListener implements View.OnClickListener {
        private final int position;
        private final View view;

        public LimitClickListener(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Acts only with a callback set and outside select mode, and only for ungrouped,
            // unlocked items that have no add-text entries yet.
            if (itemListener != null && !selectMode) {
                ReplaceMedia item = medias.get(position);
                if (item.getGroup() > 0) return;
                if (item.getAddTextList() != null && item.getAddTextList().size() > 0) return;
                if (!item.isLocking()) {
                    itemListener.onAddTextClick(view, item, position);
                }
            }
        }
    }

    /**
     * Opens group handling for grouped, unlocked items outside select mode, passing the group
     * arrow view.
     */
    private class GroupClickListener implements View.OnClickListener {
        private final int position;
        private final View view;

        public GroupClickListener(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null && !selectMode) {
                ReplaceMedia item = medias.get(position);
                if (item.getGroup() != 0 && !item.isLocking()) {
                    itemListener.onGroupClick(view, position);
                }
            }
        }
    }

    /**
     * Outside select mode, toggles the lock flag of an ungrouped item and redraws the lock icon
     * and marker in place.
     */
    private class LockClickListener implements View.OnClickListener {
        private final int position;
        private final ItemHolder holder;

        public LockClickListener(int position, ItemHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (selectMode) return;
            ReplaceMedia item = medias.get(position);
            // Grouped items keep their fixed lock image, so taps on them change nothing.
            if (item.getGroup() > 0) return;
            item.setLocking(!item.isLocking());
            if (item.isLocking()) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_un);
                holder.lockingIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking);
                holder.lockingIcon2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the checked state of one row in selectedIds.
     */
    private class SelectClickListener implements View.OnClickListener {
        private final int position;

        public SelectClickListener(int position) {
            this.position = position;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(View v) {
            ReplaceMedia item = medias.get(position);
            // Grouped or locked items cannot be picked, the same rule bindPip and bindWater use to
            // show a checkbox.
            if (item.getGroup() > 0 || item.isLocking()) return;
            if (selectedIds.size() > 0) {
                // 是否匹配
                if (selectedIds.contains(String.valueOf(position))) {
                    // Passing a String calls remove(Object), so the matching entry is dropped
                    // rather than an entry at that index.
                    selectedIds.remove(String.valueOf(position));
                    notifyDataSetChanged();
                    return;
                } else {
                    // A new pick must share the locking type of the first checked item. For
                    // example, with "2" checked and item 2 LockingVideo, tapping a LockingImage
                    // row 5 adds nothing, while tapping a LockingVideo row 7 adds "7".
                    int pos = Integer.parseInt(selectedIds.get(0));
                    if (item.getLockingType() == medias.get(pos).getLockingType()) {
                        selectedIds.add(String.valueOf(position));
                    }
                }
            } else {
                selectedIds.add(String.valueOf(position));
            }
            // Rebinding every row redraws all checkboxes, even when nothing was added.
            notifyDataSetChanged();
        }
    }

    /**
     * Views of item_track_info, looked up once per holder; lockingIcon2 and lockingIcon22 are
     * display markers, while lockingIcon and lockingIcon2Btn get click listeners.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout titleLayout; // 标题
        TextView nameText; // 标题名

        LinearLayout editLayout;
        TextView wordText; // 文字

        ImageView icon, icon2;
        ImageView lockingIcon, lockingIcon2, lockingIcon22, lockingIcon2Btn;

        TextView timeText;
        RelativeLayout groupLayout;
        ImageView groupIcon; // 复选框
        RelativeLayout limitLayout;

        // 组
        ImageView groupArrow;
        TextView groupText;
        ImageView limitArrow;
        TextView limitText;

        LinearLayout pipTextLayout; // 画中画文字
        RecyclerView wordList;
        /**
         * Null until the first bindPipText on this holder, then reused.
         */
        TrackInfoPipTextAdapter pipTextAdapter;

        ItemHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.rl_title);
            nameText = itemView.findViewById(R.id.tv_name);

            editLayout = itemView.findViewById(R.id.rl_edit);
            lockingIcon2 = itemView.findViewById(R.id.iv_locking_2);
            lockingIcon22 = itemView.findViewById(R.id.iv_locking_22);

            icon = itemView.findViewById(R.id.iv_icon);
            icon2 = itemView.findViewById(R.id.iv_icon2);

            lockingIcon = itemView.findViewById(R.id.iv_locking);
            lockingIcon2Btn = itemView.findViewById(R.id.iv_locking2);

            timeText = itemView.findViewById(R.id.tv_time);
            wordText = itemView.findViewById(R.id.tv_word);
            groupLayout = itemView.findViewById(R.id.rlGroup);

            groupText = itemView.findViewById(R.id.tv_group);
            groupArrow = itemView.findViewById(R.id.iv_group_arrow);
            groupIcon = itemView.findViewById(R.id.iv_group);
            limitLayout = itemView.findViewById(R.id.rlLimit);
            limitArrow = itemView.findViewById(R.id.iv_limit_arrow);
            limitText = itemView.findViewById(R.id.tv_limit);
            pipTextLayout = itemView.findViewById(R.id.rl_pip_text);
            wordList = itemView.findViewById(R.id.rv_word);
        }
    }

}
