/*
 * Shows the host's scene list as a horizontal strip where scenes can be reordered by dragging,
 * selected, deleted after confirmation, given a transition, or added through picker activities.
 * The host context must implement SceneController, PlaybackController and TimelineEditor, since
 * onAttach casts it to all three. The fragment changes the host's scene list in place and then
 * tells the adapter or the timeline. A drag swaps list entries as the item moves; on release, a
 * delayed message reselects the moved scene and rebuilds the timeline. syncSelectionToTime maps a
 * playback time to the scene that contains it and scrolls the strip to it.
 */
package com.dalrivio.lite.demo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.DragRVAdapter;
import com.pelvovik.activity.ExtPhotoActivity;
import com.dalrivio.publik.PlaybackController;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.listener.dragrv.CustomItemTouchHelperCallback;
import com.dalrivio.publik.listener.dragrv.DragListener;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 场景列表：排序、删除与转场
 */
public class VideoTransitionFragment extends BaseFragment {

    private PlaybackController player;
    private SceneController sceneController;
    private TimelineEditor timelineEditor;
    private DragRVAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Scene-list index that delete and transition act on; removeSelectedScene pulls it back inside
     * the list after a removal.
     */
    private int selectedIndex;
    private final int noIndex = -1;
    /**
     * Adapter position of the item picked up when a drag starts, or noIndex when there is none;
     * the swap handler resets it.
     */
    private int dragTargetPosition = -1;
    private View addTransitionView;

    /**
     * Inserts into the host's list and refreshes the whole adapter; extPicInfo is kept only when
     * isExtPic is 1, and media that already has a tag keeps it.
     */
    public void addScene(MediaObject mediaObject, int index, Scene scene, int isExtPic, ExtPicInfo extPicInfo) {
        sceneController.getSceneList().add(index, scene);
        adapter.notifyDataSetChanged();
        if (isExtPic == 1) {
            initVideoTag(mediaObject, isExtPic, extPicInfo);
        } else {
            initVideoTag(mediaObject, isExtPic, null);
        }
    }

    /**
     * Positions from the adapter match scene-list indices because the adapter is built on the same
     * list object.
     */
    private final ValueListener<Scene> adapterListener = new DragRVAdapter.ItemActionListener<Scene>() {
        @Override
        public boolean isTextScene(int position) {
            // A position past the end of the list counts as not a text scene.
            if (position >= sceneController.getSceneList().size()) {
                return false;
            }
            // Only the first media object decides; a scene whose media has no VideoOb tag counts
            // as ordinary media.
            MediaObject mediaObject = ((Scene) sceneController.getSceneList().get(position)).getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) return false;
            return videoOb.isExtPic == 1;
        }

        @Override
        public void onValueChanged(int position, Scene data) {
            onSceneSelected(position);
        }

        @Override
        public void onDelete(int position) {
            // Deleting the only scene is refused with a toast. The message follows the first
            // media's type and falls back to the generic scene message when the media list is
            // empty or the type is neither video nor image.
            int showMsgId = 0;
            if (adapter.getItemCount() <= 1) {
                showMsgId = R.string.just_only_one_scene;
                Scene scene = adapter.getScene(position);
                if (scene != null) {
                    List<MediaObject> allMedia = scene.getAllMedia();
                    if (allMedia != null && allMedia.size() >= 1) {
                        MediaType mediaType = allMedia.get(0).getMediaType();
                        if (mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            showMsgId = R.string.just_only_one_video;
                        } else if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                            showMsgId = R.string.just_only_one_image;
                        }

                    }
                }
                showToast(getString(showMsgId));
                return;
            }
            // Stored before the dialog opens because the confirm button later removes whatever
            // selectedIndex holds.
            selectedIndex = position;
            showRemoveDialog(removeRequestCode);
        }

        @Override
        public void onTransition(int position) {
            selectedIndex = position;
            sceneController.onTransition(position);
        }
    };

    /**
     * Pauses playback before the host handles a transition for the current selection.
     */
    private void onTransitionClicked() {
        player.pause();
        sceneController.onTransition(selectedIndex);
    }

    /**
     * Moves the highlight without pausing or notifying the host, unlike onSceneSelected; playback
     * sync uses it.
     */
    private void selectItem(int index) {
        selectedIndex = index;
        adapter.setSelectedPosition(index);
        updateAddTransitionEnabled(index);
    }

    private void onSceneSelected(int position) {
        selectedIndex = position;
        player.pause();
        sceneController.selectScene(position);
        updateAddTransitionEnabled(position);
    }

    private void openMediaSelector(boolean isVideo) {
        if (isVideo) {
            // 800 is the value onActivityResult compares requestCode with.
            SelectMediaActivity.startForVideo(getContext(), false, 0, 800);
        } else {
            SelectMediaActivity.startForImage(getContext(), true, false, 0, 800);
        }
    }

    private void openExtPhotoPicker() {
        ExtPhotoActivity.start(getContext(), 800);
    }

    /**
     * The last scene has nothing after it to transition into, so the button is disabled there;
     * with 3 items, index 2 disables it.
     */
    private void updateAddTransitionEnabled(int index) {
        addTransitionView.setEnabled(index != adapter.getItemCount() - 1);
    }

    private void onAddImageClick(View view) {
        openMediaSelector(false);
    }

    private void onAddVideoClick(View view) {
        openMediaSelector(true);
    }

    private void onAddTextClick(View view) {
        openExtPhotoPicker();
    }

    private void onAddTransitionClick(View view) {
        onTransitionClicked();
    }

    /**
     * Must run before setupRecyclerView, which needs recyclerView. Untagged first media of
     * existing scenes are tagged as non-text (isExtPic 0).
     */
    private void initView() {
        recyclerView = this.$(R.id.rvDrag);
        ArrayList<Scene> scenes = sceneController.getSceneList();
        for (Scene scene : scenes) {
            initVideoTag(scene.getAllMedia().get(0), 0, null);
        }
        $(R.id.tvAddImage).setOnClickListener(this::onAddImageClick);
        $(R.id.tvAddVideo).setOnClickListener(this::onAddVideoClick);
        $(R.id.tvAddText).setOnClickListener(this::onAddTextClick);
        addTransitionView = $(R.id.tvAddTransition);
        addTransitionView.setOnClickListener(this::onAddTransitionClick);
    }

    /**
     * With 3 scenes and index 2 removed, the size becomes 2, so selection moves to 1. Removing
     * index 0 keeps the selection at 0, which now points at the former second scene. The timeline
     * is then told which scene was removed.
     */
    private void removeSelectedScene() {
        player.pause();
        Scene removedScene = sceneController.getSceneList().remove(selectedIndex);
        int candidate = sceneController.getSceneList().size();
        if (selectedIndex >= candidate) {
            candidate--;
            selectedIndex = candidate;
        }
        adapter.setSelectedPosition(selectedIndex);
        timelineEditor.removeScene(removedScene);
        updateAddTransitionEnabled(selectedIndex);
    }

    private void onRemoveConfirmed(DialogInterface dialogInterface, int i) {
        removeSelectedScene();
    }

    private void showRemoveDialog(int requestCode) {
        // Only removeRequestCode opens the dialog; "no" does nothing and "yes" removes the
        // selected scene.
        if (requestCode != removeRequestCode) return;
        String content = getString(R.string.veliteuisdk_remove_item);
        DialogUtils.createAlertDialog(getContext(), "", content, getString(R.string.veliteuisdk_no), (dialogInterface, i) -> {
        }, getString(R.string.veliteuisdk_yes), this::onRemoveConfirmed).show();
    }

    /**
     * Arguments bundle is empty; all state comes from the host after attach.
     */
    public static VideoTransitionFragment newInstance() {
        Bundle args = new Bundle();
        VideoTransitionFragment fragment = new VideoTransitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initVideoTag(MediaObject mediaObject, int isExtPic, ExtPicInfo extPicInfo) {
        if (mediaObject.getTag() != null) return;
        // The trim start and end are passed three times, so all three ranges start out equal and
        // the trailing value is 0. The early return above keeps existing tags.
        VideoOb videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), isExtPic, extPicInfo, 0);
        mediaObject.setTag(videoOb);
    }

    private void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapter wraps the host's list directly, so the swaps in onItemMoved are what it
        // displays.
        adapter = new DragRVAdapter(getContext(), sceneController.getSceneList());
        adapter.setListener(this.adapterListener);
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(new DragListener() {

            // isDraging turns true once the held item has moved; toPosition is the last slot it
            // was moved into.
            private boolean isDraging = false;
            private int toPosition = -1;

            @Override
            public void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Drops any pending swap so a stale reselect cannot land after a new drag state.
                handler.removeMessages(swapMessageWhat);
                // Drag ended (idle, no holder) after a real net move: transitions are shown again
                // and a swap message carrying the final slot is posted 100 ms later. The early
                // return leaves dragTargetPosition set until the handler clears it.
                if (dragTargetPosition != noIndex && dragTargetPosition != toPosition && isDraging && viewHolder == null && ItemTouchHelper.ACTION_STATE_IDLE == actionState) {
                    isDraging = false;
                    adapter.setHideTransitions(false);
                    Message message = new Message();
                    message.what = swapMessageWhat;
                    message.arg1 = toPosition;
                    handler.sendMessageDelayed(message, 100);
                    return;
                }
                // Drag started or ended without a net move: state resets, and picking up an item
                // records its position and hides transitions.
                dragTargetPosition = -1;
                isDraging = false;
                toPosition = -1;
                boolean hideTransition = false;
                if (viewHolder != null) {
                    int pos = viewHolder.getAdapterPosition();
                    dragTargetPosition = pos;
                    hideTransition = true;
                }
                adapter.setHideTransitions(hideTransition);
                // Applied only to currently bound holders; positions without one are skipped.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder tempViewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (tempViewHolder instanceof DragRVAdapter.VH) {
                        ((DragRVAdapter.VH) tempViewHolder).setTransitionVisible(hideTransition);
                    }
                }
            }

            @Override
            public boolean onItemMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Called once per step, so dragging from 0 to 2 swaps (0,1) then (1,2) and leaves
                // toPosition at 2. Returning true accepts each step.
                if (player.isPlaying()) {
                    player.pause();
                }
                isDraging = true;
                toPosition = target.getAdapterPosition();
                Collections.swap(sceneController.getSceneList(), viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks any of the three interfaces throws ClassCastException here.
        sceneController = (SceneController) context;
        player = (PlaybackController) context;
        timelineEditor = (TimelineEditor) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_video_transition_layout, container, false);
        // initView sets recyclerView and tags media before setupRecyclerView builds the adapter.
        initView();
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Thumbnails held by the adapter are released when the view goes away.
        adapter.releaseThumbnails();
    }

    /**
     * 播放进度发生变化
     * @param time 播放进度
     */
    public void syncSelectionToTime(float time) {
        // Adds the first media's duration for each scene until the total passes time. With
        // durations 2, 3, 4 and time 4, the totals are 2 and then 5, so index 1 is chosen. A time
        // at or beyond the full total leaves the selection unchanged.
        int index = selectedIndex;
        float totalTime = 0;
        int size = sceneController.getSceneList().size();
        for (int i = 0; i < size; i++) {
            MediaObject mediaObject = sceneController.getSceneList().get(i).getAllMedia().get(0);
            float duration = mediaObject.getDuration();
            totalTime += duration;
            if (time < totalTime) {
                index = i;
                break;
            }
        }
        if (index != selectedIndex) {
            selectItem(index);
            // Scrolls only when the target differs from the last scrolled position. A backward
            // move centres index−2, which is passed as is even when it is negative.
            int lastPosition = lastScrollPosition;
            if (lastPosition != index) {
                // 向前滚动时多留出两个位置
                if (index < lastPosition) {
                    BaseFragment.scrollToCenter(index - 2, recyclerView);
                } else {
                    BaseFragment.scrollToCenter(index, recyclerView);
                }
                lastScrollPosition = index;
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Clears the drag target, then either reselects the dropped scene (which pauses and
            // notifies the host) or fully refreshes. The timeline is rebuilt after both branches.
            // Returning false lets the Handler's own handleMessage run too.
            if (msg.what == swapMessageWhat) {
                dragTargetPosition = -1;
                int toPosition = msg.arg1;
                if (toPosition >= 0) {
                    adapter.setSelectedPosition(toPosition);
                    onSceneSelected(toPosition);
                } else {
                    adapter.notifyDataSetChanged();
                }
                timelineEditor.build();
            }
            return false;
        }
    });
    /**
     * what value that marks delayed drag-swap messages.
     */
    private final int swapMessageWhat = 301;
    private int lastScrollPosition = 0;

    /**
     * The host owns the list; this fragment adds, removes and swaps entries in it directly.
     */
    public interface SceneController {
        ArrayList<Scene> getSceneList();

        void selectScene(int index);

        void onTransition(int index);

    }

    /**
     * build is called after a drag reorder; removeScene is called after a confirmed deletion.
     */
    public interface TimelineEditor {
        void build();

        void removeScene(Scene scene);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Used only to gate showRemoveDialog.
     */
    private final int removeRequestCode = 455;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker returning OK may have changed the item count, so the add-transition state is
        // recomputed.
        if (resultCode == Activity.RESULT_OK && requestCode == 800) {
            updateAddTransitionEnabled(selectedIndex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, the adapter gets the current list; adapter is null before the view
        // exists.
        if (!hidden && adapter != null) {
            adapter.update(sceneController.getSceneList());
        }
    }

}
