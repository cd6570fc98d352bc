/*
 * Shows the host's media as either a horizontal, drag-reorderable strip of numbered thumbnails or
 * a combined frame view of all thumbnails, and reports the chosen mode through
 * SpliceHost.setOrderByList. onAttach takes the host and the "modebyorder" argument. onCreateView
 * fills both views from getMediaList(), and onViewCreated picks the visible view from
 * isOrderByList(), wires the two radios and the toggle, and attaches the drag helper. A drag swaps
 * entries in the host's list and notifies the adapter, and the drag helper's clearView renumbers
 * the strip when the drag ends. onDestroyView releases the frame view.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.MultipleBitmapFrameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reorders the items from K0() by drag, or shows their thumbnails together in the frame view. The
 * mode comes from setOrderByList and isOrderByList() on the host activity.
 */
public class SpliceOrderFragment extends BaseFragment {

    /**
     * Set in onAttach from the host activity; the drag callback, the click handlers and
     * onCreateView all read or report through it.
     */
    private SpliceHost editorCallback;
    private RecyclerView recyclerView;
    private TextView playTogetherToggle;
    private MultipleBitmapFrameView bitmapFrameView;
    /**
     * Starts true, is replaced by the "modebyorder" argument in onAttach and is flipped by the
     * toggle; it decides which toggle icon is shown.
     */
    private boolean modeByOrder = true;

    private SpliceMediaAdapter adapter;
    private RadioButton frameModeRadio, orderModeRadio;

    /**
     * Handles drags only: swipe flags are 0 and onSwiped is empty. Long-press dragging is off, so
     * each drag is started by the long-click listener bound in the adapter through startDrag.
     */
    private ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(0);
            // notifyItemMoved does not rebind, so the position + 1 labels set in onBindViewHolder
            // stay stale until this full rebind at the end of the drag.
            adapter.notifyDataSetChanged();
            // Passes the current isOrderByList() value back to setOrderByList so the host sees it again after the
            // reorder.
            editorCallback.setOrderByList(editorCallback.isOrderByList());
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Both branches allow all four drag directions, so a grid layout and the horizontal
            // linear layout set in onCreateView behave the same.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                final int swipFlags = 0;
                //设置拖拽方向和滑动删除方向
                return makeMovementFlags(dragFlags,swipFlags);
            } else {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN|
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipFlags = 0;
                //设置拖拽方向和滑动删除方向
                return makeMovementFlags(dragFlags,swipFlags);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            List<SpliceGridMediaInfo> list = editorCallback.getMediaList();
            // Moves the item one slot at a time with adjacent swaps, so the items in between shift
            // by one, matching notifyItemMoved; e.g. from 1 to 3 on [A,B,C,D]: swap(1,2) gives
            // [A,C,B,D], swap(2,3) gives [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list,i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list,i, i - 1);
                }
            }
            // Returning true tells ItemTouchHelper that the move was applied, so it keeps dragging
            // from the new position.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only the start of a drag is reported; other state changes, such as a return to idle,
            // reach the host only through clearView.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                editorCallback.onOrderDragStarted();
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    });

    /**
     * Stores the flag under "modebyorder", the key onAttach reads back.
     */
    public static SpliceOrderFragment newInstance(boolean isModeByOrder){
        SpliceOrderFragment fragment = new SpliceOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("modebyorder",isModeByOrder);
        Log.e("TAG", "newInstance:isModeByOrder===> "+isModeByOrder);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement SpliceHost, or this cast throws ClassCastException.
        editorCallback = (SpliceHost) getActivity();
        Bundle arguments = getArguments();
        if (null != arguments){
            // getBoolean gives false when the key is absent, so arguments not set by newInstance
            // turn the mode off.
            modeByOrder = arguments.getBoolean("modebyorder");
            Log.e("TAG", "onAttach:isModeByOrder===> "+modeByOrder);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_order_layout, container, false);
        recyclerView = $(R.id.recyclerView);
        bitmapFrameView = $(R.id.mMultipleBmpFrameView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // The frame view receives one snapshot of the thumbnails, taken in the list's order when
        // the view is created.
        List<SpliceGridMediaInfo> listInfo = editorCallback.getMediaList();
        int count = listInfo.size();
        for (int i = 0; i < count; i++) {
            bitmaps.add(listInfo.get(i).getThumbBmp());
        }
        bitmapFrameView.setList(bitmaps);

        // NO_POSITION as the checked position means no item starts checked, so the first click on
        // any item counts as a change. Glide.with(this) ties the image loads to this fragment's
        // lifecycle.
        adapter = new SpliceMediaAdapter(listInfo, RecyclerView.NO_POSITION, helper, Glide.with(this));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmapFrameView != null) {
            bitmapFrameView.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameModeRadio = $(R.id.rbSpliceOrder1);
        playTogetherToggle = $(R.id.tvSpliceOrder1);
        orderModeRadio = $(R.id.rbSpliceOrder2);

        // The order radio stays visible only if at least one item is a video; an empty list, or
        // items with a null MediaObject, leave isNoVideo true and hide it.
        boolean isNoVideo = true;
        int size = editorCallback.getMediaList().size();
        for (int i = 0; i < size; i++) {
            MediaObject mediaObject = editorCallback.getMediaList().get(i).getMediaObject();
            if (mediaObject != null && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                isNoVideo = false;
                break;
            }
        }
        if (isNoVideo) {
            $(R.id.rbSpliceOrder2).setVisibility(View.GONE);
        }
        RadioGroup group = $(R.id.rgSpliceOrder);
        // The initial radio and view follow isOrderByList(), not modeByOrder from the arguments.
        if (editorCallback.isOrderByList()) {
            group.check(R.id.rbSpliceOrder2);
            showRecyclerView();
        } else {
            group.check(R.id.rbSpliceOrder1);
            showBitmapFrame();
        }
        // The frame radio updates the host and the visible view but leaves modeByOrder and the
        // toggle icon as they are.
        frameModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorCallback.setOrderByList(false);
                showBitmapFrame();
            }
        });

        playTogetherToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips modeByOrder and tells setOrderByList together, so the icon, the shown view and the
                // host stay in step.
                if (modeByOrder) {
                    modeByOrder = false;
                    editorCallback.setOrderByList(false);
                    // setCompoundDrawables draws with the bounds as given, so the bounds are set
                    // to the drawable's minimum size first; the icon goes in the top slot.
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_open, null);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    playTogetherToggle.setCompoundDrawables(null, drawable, null, null);
                    showBitmapFrame();
                } else {
                    // Mirrors the branch above: the stop icon and the list view go with
                    // modeByOrder true.
                    modeByOrder = true;
                    editorCallback.setOrderByList(true);
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_stop, null);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    playTogetherToggle.setCompoundDrawables(null, drawable, null, null);
                    showRecyclerView();
                }
            }
        });

        orderModeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorCallback.setOrderByList(true);
                showRecyclerView();
            }
        });
        // Attached after the listeners are set; recyclerView was created in onCreateView, which
        // runs before this method.
        helper.attachToRecyclerView(recyclerView);
        // Posted, so the icon is set on a later turn of the main thread's message loop, from
        // modeByOrder rather than from isOrderByList().
        playTogetherToggle.post(() -> {
            updateToggleIcon();
        });
    }

    /**
     * Picks the stop icon when modeByOrder is true and the open icon otherwise, with the same
     * bounds handling as the toggle's click handler.
     */
    private void updateToggleIcon() {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                modeByOrder ? R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_stop : R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_open, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            playTogetherToggle.setCompoundDrawables(null, drawable, null, null);
    }

    /** 显示合拍  */
    private void showBitmapFrame() {
        bitmapFrameView.setVisibility(View.VISIBLE);
        $(R.id.recyclerView).setVisibility(View.GONE);
    }

    /** 显示媒体列表  */
    private void showRecyclerView() {
        $(R.id.recyclerView).setVisibility(View.VISIBLE);
        bitmapFrameView.setVisibility(View.GONE);
    }

    /**
     * Binds each item's thumbnail and a 1-based number, starts drags on long press, and tracks a
     * checked position, reporting it to a listener when it changes.
     */
    class SpliceMediaAdapter extends BaseRVAdapter<SpliceMediaAdapter.MediaViewHolder> {
        private List<SpliceGridMediaInfo> items;
        private LayoutInflater inflater;
        private ItemTouchHelper helper;
        private final RequestManager glideRequests;

        public SpliceMediaAdapter(List<SpliceGridMediaInfo> items, int checkedPosition, ItemTouchHelper helper, RequestManager glideRequests) {
            // Keeps the caller's list by reference, so in-place swaps made in onMove show up here
            // without a new list.
            this.items = items;
            this.checkedPosition = checkedPosition;
            this.helper = helper;
            this.glideRequests = glideRequests;
        }

        private SpliceGridMediaInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SpliceMediaAdapter.MediaViewHolder holder, int position) {
            ((SpliceMediaAdapter.ItemClickHandler) holder.itemView.getTag()).setPosition(position);
            SpliceGridMediaInfo info = getItem(position);
            GlideUtils.loadThumbnail(this.glideRequests, holder.coverImage, info.getThumbPath());
            holder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // isLongPressDragEnabled returns false, so this listener is the only way a
                    // drag begins; it is set again on each bind to capture the current holder.
                    helper.startDrag(holder);
                    return true;
                }
            });
            holder.numberText.setText(Integer.toString(position + 1));
        }

        @NonNull
        @Override
        public SpliceMediaAdapter.MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Created once from the first parent's context and reused for later view holders.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View layout = inflater.inflate(R.layout.veliteuisdk_item_media_checked_layout, parent, false);
            ItemClickHandler listener = new ItemClickHandler();
            layout.setOnClickListener(listener);
            layout.setTag(listener);
            return new MediaViewHolder(layout);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        class MediaViewHolder extends RecyclerView.ViewHolder {
            TextView numberText;
            ShapeableImageView coverImage;

            MediaViewHolder(View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.tv_media_num);
                coverImage = itemView.findViewById(R.id.cover);
            }
        }

        class ItemClickHandler extends BaseRVAdapter<SpliceMediaAdapter.MediaViewHolder>.BaseItemClickListener {
            @Override
            public void onClick(View view) {
                // A click on the already checked item does nothing; otherwise the inherited
                // checked position is updated, all rows are rebound, and the inherited listener,
                // if set, receives the position and its item.
                if (checkedPosition != position) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onValueChanged(position, getItem(position));
                    }
                }
            }
        }
    }
}
