/*
 * Shows the scenes as a numbered, reorderable strip. Each row shows its scene's first media with a
 * cover, a type icon and a duration, plus a transition label on every row but the last. As an
 * ItemTouchAdapter, long-press drags swap scenes in the list and swipes remove them, and the new
 * list is reported through SceneActionListener.onScenesChanged. A drag is animated swap by swap in
 * onItemMove and settled with one full refresh in onClearView once onSelectedChanged has flagged a
 * change. selectedPosition, set from outside, picks the row that shows its drag layout when idle.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.ItemTouchAdapter;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("NotifyDataSetChanged")
public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.SceneViewHolder> implements ItemTouchAdapter {
    private final RequestManager requestManager;
    /**
     * onScenesChanged receives this same list object, so a receiver that keeps it sees the
     * adapter's later edits.
     */
    private ArrayList<Scene> sceneList;
    /**
     * -1 means no row is selected; only setSelectedPosition changes it.
     */
    private int selectedPosition = -1;
    /**
     * Lower bound enforced by removeScene: with 2, a list of two or fewer scenes refuses removal.
     * A value of 0 or less would skip the check.
     */
    private int minCount = 2;
    /**
     * Set during a drag by onSelectedChanged and cleared by onClearView after the full refresh and
     * report.
     */
    private boolean dragChanged = false;
    private SceneActionListener listener;

    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        View deleteView;
        FrameLayout dragLayout;

        ImageView typeIcon;
        TextView mediaNumText;
        TextView durationText;
        ExtTextView transitionText;
        RelativeLayout typeLayout;

        SceneViewHolder(View itemView) {
            super(itemView);
            typeLayout = itemView.findViewById(R.id.rl_type);
            typeIcon = itemView.findViewById(R.id.ivItemType);
            deleteView = itemView.findViewById(R.id.part_delete);
            durationText = itemView.findViewById(R.id.item_duration);
            mediaNumText = itemView.findViewById(R.id.tv_media_num);
            coverImage = itemView.findViewById(R.id.cover);
            dragLayout = itemView.findViewById(R.id.fl_drag);
            transitionText = itemView.findViewById(R.id.tvTransition);
        }
    }

    public interface SceneActionListener {
        void onSceneSelected(int position, Scene scene);

        void onItemPreview(View view, int position, Scene scene);

        void onScenesChanged(ArrayList<Scene> scenes);
    }

    public SceneListAdapter(RequestManager requestManager) {
        sceneList = new ArrayList<>();
        this.requestManager = requestManager;
    }

    /**
     * Passes the cover image as the view argument, with the scene looked up again by position,
     * which is null outside the list range.
     */
    private void onItemPreview(SceneViewHolder holder, int position, View view){
        if (listener != null) {
            listener.onItemPreview(holder.coverImage, position, getScene(position));
        }
    }

    /**
     * Only reports the scene as selected through onSceneSelected; the transition label's click is
     * what calls it.
     */
    private void onDeleteClick(int position, View view) {
        onSceneSelected(position);
    }

    /**
     * Shared by swipe and the delete view. With minCount 2 and three scenes, a removal goes ahead
     * and leaves two, and every later removal is refused.
     */
    private void removeScene(int position){
        if (minCount > 0) {
            if (sceneList.size() <= minCount) {
                // Redrawn, so a row swiped away comes back.
                notifyItemChanged(position);
                return;
            }
        }
        // An out-of-range position is caught and printed; the refresh and the listener report
        // still run with the list unchanged.
        try {
            sceneList.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        if (listener != null) listener.onScenesChanged(sceneList);
    }

    private void onSceneSelected(int position) {
        Scene scene = getScene(position);
        if (listener != null) {
            listener.onSceneSelected(position, scene);
        }
    }

    /**
     * Every cover is loaded with the same fixed size arguments and the ve_default drawable.
     */
    private void loadCover(ImageView imageView, String path) {
        GlideImageLoader.loadImageFull(requestManager, imageView, path, true, 150, 150, 2, R.drawable.ve_default);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int position) {
        // Only a call with the value 2 marks the order as changed. onClearView then does the
        // deferred full refresh and report.
        if (position == 2) dragChanged = true;
        // A non-null holder is the row being picked up and gets its drag layout shown; onClearView
        // hides it again.
        if (holder != null) {
            SceneViewHolder sceneViewHolder = (SceneViewHolder) holder;
            sceneViewHolder.dragLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always reports the swipe as handled, even when removeScene refused it and only redrew the
     * row.
     */
    @Override
    public boolean onSwipe(int position) {
        removeScene(position);
        return true;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the moved pair is animated here. Number labels, the last-item transition visibility
        // and the click lambdas hold bind-time positions until onClearView rebinds everything.
        Collections.swap(sceneList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Runs when a drag or swipe gesture ends. Without a flagged reorder it only hides the holder's
     * drag layout; otherwise the full refresh is requested before the listener is told.
     */
    @Override
    public void onClearView(RecyclerView.ViewHolder holder) {
        if(dragChanged) {
            notifyDataSetChanged();
            dragChanged = false;
            if (listener != null) listener.onScenesChanged(sceneList);
        }
        if (holder != null) {
            SceneViewHolder sceneViewHolder = (SceneViewHolder) holder;
            sceneViewHolder.dragLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    /**
     * Copies the scenes; null or empty leaves the strip empty. selectedPosition is not reset, so
     * it can point past the end until setSelectedPosition is called.
     */
    public void setScenes(List<Scene> scenes) {
        sceneList.clear();
        if (scenes != null && scenes.size() > 0) {
            sceneList.addAll(scenes);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for any position outside 0 to getItemCount() - 1; with
     * three scenes, both -1 and 3 give null.
     */
    public Scene getScene(int position) {
        if (position < 0 || position > getItemCount() - 1) return null;
        return sceneList.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads only the first media of each scene, so every scene must hold at least one.
     */
    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {
        holder.coverImage.setOnClickListener(view -> onItemPreview(holder, position, view));
        MediaObject mediaObject = getScene(position).getAllMedia().get(0);
        // The delete view goes through removeScene, so the minCount rule that applies to swipes
        // applies here too.
        holder.deleteView.setOnClickListener(view -> removeScene(position));
        // Numbers start at one, and the fixed locale keeps the digits ASCII on any device.
        holder.mediaNumText.setText(String.format(Locale.CHINA, "%d", (position + 1)));
        if (position == selectedPosition) {
            holder.dragLayout.setVisibility(View.VISIBLE);
        } else {
            holder.dragLayout.setVisibility(View.GONE);
        }
        holder.durationText.setText(TimeFormatter.formatDuration(TimeUtils.secondsToMs(mediaObject.getDuration()),true));

        // Video media get the video icon. Other media get the text icon only when tagged with a
        // VideoOb whose isExtPic is 1, and the image icon otherwise.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) { //视频类型
            holder.typeIcon.setImageResource(R.drawable.edit_item_video);
        } else {
            Object object = mediaObject.getTag();
            if (object instanceof VideoOb) {
                if (((VideoOb) object).isExtPic == 1) { //扩展区域
                    holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                }
            } else {
                holder.typeIcon.setImageResource(R.drawable.edit_item_image);
            }
        }

        // The background is cleared before the cover loads, so a recycled row does not keep a
        // previous one.
        holder.coverImage.setBackground(null);
        loadCover(holder.coverImage, mediaObject.getMediaPath());

        // With three scenes only position 2 hides the label; the >= test also covers any position
        // at or past the end.
        if (position >= sceneList.size() - 1) {
            //最后一项不做特效设置
            holder.transitionText.setVisibility(View.GONE);
        } else {
            holder.transitionText.setVisibility(View.VISIBLE);
        }

        // A missing transition clears the text instead of leaving a recycled row's title.
        Transition transition = getScene(position).getTransition();
        if (transition == null) {
            holder.transitionText.setText(null);
        } else {
            holder.transitionText.setText(transition.getTitle());
        }

        holder.transitionText.setOnClickListener(view -> onDeleteClick(position,view));
    }

    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View frameLayout = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_scene_checked, parent, false);

        return new SceneViewHolder(frameLayout);
    }

    /**
     * Ignores a repeat of the current value. Any other value, including -1 or one past the end, is
     * stored and redraws every row.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) return;
        selectedPosition = position;
        notifyDataSetChanged();
    }


    public void setSceneActionListener(SceneActionListener listener) {
        this.listener = listener;
    }

    /**
     * Negative positions and null scenes are ignored. A position at or past the end throws inside
     * set, is caught and printed, and nothing is redrawn.
     */
    public void replaceScene(int position, Scene scene) {
        if (position < 0 || scene == null) return;
        try {
            sceneList.set(position, scene);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-press drag and swipe are both always on, so any row can be reordered or swiped, with
     * removal limited only by minCount.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }
}
