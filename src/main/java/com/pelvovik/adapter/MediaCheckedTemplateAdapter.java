/*
 * Shows the slots of a template as a list of ReplaceMedia entries and fills them with media the
 * user picks. addMedia hands each pick to fillMedia, which walks forward from the checked slot. It
 * skips filled slots and slots locked to the other media type, can reject videos shorter than a
 * slot, and applies a face check to image picks for slots with a non-zero segment; it also copies
 * the pick into later empty slots of the same group. Tapping an empty slot makes it the checked
 * one, tapping a filled slot's delete icon empties it, and both report through listener.
 * selectNextEmpty moves the check to the first empty slot.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.FaceDetectHelper;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择相册媒体列表
 */

public class MediaCheckedTemplateAdapter extends BaseRVAdapter<MediaCheckedTemplateAdapter.MediaViewHolder> {
    /**
     * The adapter's own list of slots; setData copies references into it, so setMediaObject calls
     * here change the caller's ReplaceMedia objects too.
     */
    private final ArrayList<ReplaceMedia> replaceList = new ArrayList<>();
    private final Context context;
    /**
     * Set after the first group auto-fill toast and never reset, so that toast appears once per
     * adapter.
     */
    private boolean promptShown = false;

    private final ColorStateList selectedColor;
    private final ColorStateList unselectedColor;
    private RequestManager glideManager;
    public MediaCheckedTemplateAdapter(final Context context, RequestManager glideManager) {
        this.context = context;
        this.glideManager = glideManager;
        // Resolved once here; the checked slot gets the orange stroke and the rest a transparent
        // one.
        selectedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        unselectedColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }
    
    private  void showToast(String msg){
        DialogToastUtils.showToast(context, null, msg, Toast.LENGTH_SHORT);
    }
    private void loadImage(ImageView target, String path) {
        GlideImageLoader.loadImageFull(glideManager, target, path, true, 150, 150, 2, R.drawable.ve_default);
    }

    // 填充 -1 填充异常
    private int fillMedia(int checkedPosition, final MediaObject mediaObject, boolean isFillInShortVideos) {
        // fillShortVideo starts equal to the flag and drops to false on any type mismatch or any
        // fill; if it is still true after the loop, every empty slot examined was a compatible one
        // the video was too short for.
        boolean fillShortVideo = isFillInShortVideos;
        MediaType type =  mediaObject.getMediaType();

        LockingType lockingType1= LockingType.LockingVideo;
        if(type == MediaType.MEDIA_IMAGE_TYPE)
            lockingType1=LockingType.LockingImage;

        int groupIndex = -1;
        // Scanning starts at the checked slot (clamped from -1 to 0) and only moves forward, so
        // empty slots before the checked one are never tried.
        for (int i = Math.max(checkedPosition, 0); i < replaceList.size(); i++)
        {
            ReplaceMedia replaceMedia = replaceList.get(i);

            if (replaceMedia.getMediaObject() != null)
                continue;

            LockingType lockingType =   replaceMedia.getLockingType();
            // The face check runs for an image pick at the first empty slot with a non-zero
            // segment, before the type test; a confidence of 0.1 or less shows an alert and ends
            // the whole fill with -1.
            if(replaceMedia.getSegment() != 0){
                if(type == MediaType.MEDIA_IMAGE_TYPE){
                    //检测人脸信息
                    float fc = FaceDetectHelper.detectFaceConfidence(mediaObject);
                    if (fc <= 0.1f) {
                        DialogToastUtils.showAlertDialog(context,context.getString(R.string.vemultitrack_cutout_template_media_alert_msg),context.getString(R.string.album_dialog_ok),(dialog, which) -> {},"",null);
                        return -1;
                    }
                }
            }

            // Slots with no limit accept either type; a locked slot of the other type is skipped.
            if(!replaceMedia.isNoneLimit() && lockingType!=lockingType1){
                fillShortVideo=false;
                continue;
            }

            if(lockingType1==LockingType.LockingVideo){
                // With the flag true, a video only goes into a slot whose duration its secondsToMs
                // length reaches; with the flag false, length is ignored.
                if(TimeUtils.secondsToMs(mediaObject.getDuration())>=replaceMedia.getDuration() || !isFillInShortVideos)
                {
                    fillShortVideo=false;
                    replaceMedia.setMediaObject(mediaObject);
                } else {
                    continue;
                }
            }else {
                fillShortVideo=false;
                replaceMedia.setMediaObject(mediaObject);
            }

            // 如果是绑定的ID 填充
            if (replaceMedia.getGroup() > 0) {
                groupIndex = i;
                for (int j = i + 1; j < replaceList.size(); j++)
                {
                    ReplaceMedia temp = replaceList.get(j);
                    if (temp.getMediaObject() == null && temp.getGroup() == replaceMedia.getGroup())
                    {
                        if (lockingType1 == LockingType.LockingVideo)
                        {
                            if (TimeUtils.secondsToMs(mediaObject.getDuration()) >= replaceMedia.getDuration() || !isFillInShortVideos)
                            {
                                fillShortVideo = false;
                                temp.setMediaObject(mediaObject);
                                //第一次提示
                                if(!promptShown) {
                                    showToast(context.getString(R.string.prompt_to_fill_in));
                                    promptShown = true;
                                }
                            }
                        } else
                        {
                            fillShortVideo = false;
                            temp.setMediaObject(mediaObject);
                            //第一次提示
                            if(!promptShown) {
                                showToast(context.getString(R.string.prompt_to_fill_in));
                                promptShown = true;
                            }
                        }
                        groupIndex = j;
                    }
                }
            } else {
                // Reached only after the media was placed in this slot.
                groupIndex = i;
            }

            // Reaching this point means a fill happened, so the list refreshes and the loop stops:
            // one pick fills one slot or one group.
            if (!fillShortVideo) {
                notifyDataSetChanged();
                break;
            }
        }

        // Example: flag true, and the only empty slot is video-locked and longer than the picked
        // video; the slot is skipped, the flag survives, this toast shows and -1 is returned,
        // after which addMedia shows its own toast as well.
        if(fillShortVideo)
        {
            showToast(context.getString(R.string.time_short));
        }
        // -1 when nothing was filled, otherwise the filled slot's index or the last same-group
        // index visited.
        return groupIndex;
    }


    public ReplaceMedia selectNextEmpty(){
        ReplaceMedia next = null;
        // The first empty slot from index 0 becomes checked, or -1 when all are filled; the list
        // refreshes only if that changes the checked slot.
        int lastPosition = checkedPosition;
        int nextPosition = -1;
        for (int i = 0; i < replaceList.size(); i++)
        {
            ReplaceMedia replaceMedia = replaceList.get(i);
            if (replaceMedia.getMediaObject() == null)
            {
                nextPosition = i;
                next = replaceMedia;
                break;
            }
        }
        checkedPosition = nextPosition;
        if(lastPosition!=checkedPosition){
            notifyDataSetChanged();
        }
        return  next;
    }
    @Override
    public int getItemCount() {
        return replaceList.size();
    }

    public void setData(final List<ReplaceMedia> imgList, int curTemplatePosition) {
        this.replaceList.clear();
        // A null or empty list leaves the adapter empty.
        if(imgList!=null && imgList.size()>0)
            this.replaceList.addAll(imgList);
        // curTemplatePosition is stored unchecked; -1 highlights no slot and makes fillMedia start
        // scanning at 0.
        this.checkedPosition = curTemplatePosition;
        notifyDataSetChanged();
    }

    public ArrayList<ReplaceMedia> getReplaceList() {
        return replaceList;
    }

    /**
     * @return 返回已选择的个数
     */
    public int countFilled()
    {
        // Counts slots holding media; with 5 slots of which 2 are filled it returns 2.
        int selected = 0;
        for (int i = 0; i < replaceList.size(); i++)
        {
            ReplaceMedia replaceMedia = replaceList.get(i);
            if (replaceMedia.getMediaObject() != null)
            {
                selected++;
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position) {
        // The IndexedListener created in onCreateViewHolder sits in the item view's tag and gets
        // this row's position on each bind.
        IndexedListener delListener = (IndexedListener) holder.itemView.getTag();
        delListener.setPosition(position);

        ReplaceMedia replaceMedia = replaceList.get(position);
        holder.coverImage.setStrokeColor(checkedPosition == position ? selectedColor : unselectedColor);

        if (replaceMedia.getMediaObject() == null)
        {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
            loadImage(holder.coverImage, replaceMedia.getCover());
        } else
        {
            holder.maskView.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            loadImage(holder.coverImage, replaceMedia.getMediaObject().getMediaPath());

            // This listener captures the bind-time position; it empties the slot, reports index -1
            // to the listener and refreshes all rows, leaving checkedPosition where it was.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceList.get(position).setMediaObject(null);
                    if (listener!=null)
                        listener.onIndexed(-1, null);
                    notifyDataSetChanged();
                }
            });
        }

        // Slot duration goes through formatSeconds and gets an s suffix.
        String durationStr = TimeFormatter.formatSeconds(replaceMedia.getDuration()) + "s";
        holder.timeText.setText(durationStr);

        LockingType lockingType = replaceMedia.getLockingType();
        // No icon is shown for slots that are neither image- nor video-locked.
        if (lockingType == LockingType.LockingImage)
        {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.edit_item_image);
        } else if (lockingType == LockingType.LockingVideo)
        {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.edit_item_video);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        ReplaceType type = replaceMedia.getMediaType();
        if (type == ReplaceType.TypeScene)
        {
            holder.typeText.setText(context.getString(R.string.primary_media));
        } else if (type == ReplaceType.TypePip)
        {
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        } else if (type == ReplaceType.TypeWater)
        {
            holder.typeText.setText(context.getString(R.string.edit_menu_watermark));
        } else {
            holder.typeText.setText(null);
        }
    }


    @Override
    @NonNull
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_checked_template, parent, false);

        MediaViewHolder holder = new MediaViewHolder(view);
        IndexedListener delListener = new IndexedListener()
        {
            @Override
            protected void onSingleClick(View v)
            {
                // Tapping the already checked slot does nothing.
                if (checkedPosition != position) {
                    // Filled slots cannot be checked by tapping; the tap is only logged.
                    if (getReplaceList().get(position).getMediaObject() != null) {
                        Log.e(tag, "onSingleClick:  " + position + " >" + getReplaceList().get(position).getMediaObject());
                        return;
                    }

                    // The tapped empty slot becomes checked, the list refreshes and the listener
                    // is notified.
                    if (position >= 0)
                    {
                        checkedPosition = position;
                    }
                    notifyDataSetChanged();

                    if (listener!=null)
                        listener.onIndexed(position, null);
                }
            }
        };

        // The same listener serves as click handler and view tag, which is how onBindViewHolder
        // finds it.
        view.setOnClickListener(delListener);
        view.setTag(delListener);
        return holder;
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView coverImage;
        ImageView typeIcon;
        TextView timeText;
        ImageView deleteIcon;
        View maskView;
        TextView typeText;

        MediaViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.iv_type);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            timeText = itemView.findViewById(R.id.tv_time);
            typeText = itemView.findViewById(R.id.tv_type);
            maskView = itemView.findViewById(R.id.mask);
            coverImage = itemView.findViewById(R.id.iv_path);
        }
    }

    // 填充数据，返回填充的索引，-1 表示未填充
    public int addMedia(final MediaObject mediaObject, boolean isFillInShortVideos) {
        // A null pick returns -1 without any toast.
        if (mediaObject == null) {
            return -1;
        }

        // 填充
        int index = fillMedia(checkedPosition, mediaObject, isFillInShortVideos);
        // -1 covers both a failed face check and a pick that fit no slot, so a failed face check
        // shows both the alert and this toast, whose title argument depends on the media's type.
        if (index == -1) {
            showToast(context.getString(R.string.select_media,context.getString(mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? R.string.select_media_title_video : R.string.select_media_title_photo)));
        }
        return index;
    }

}
