/*
 * Backs a grid of gallery photos and videos, with an optional camera-entry cell first. setItems
 * fills the list and getView binds each cell to it. A hook object set through setSelectCallback
 * answers whether there is a camera entry, whether multi-select is on and what the current
 * selection is, and it receives edit requests. Each recycled cell keeps one edit listener and one
 * select listener as view tags, and getView rebinds them to the cell's current position.
 * setSelectCallback must be called before setItems and before any cell is bound, because both read
 * the hook without a null check.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.ImageItem2;
import com.alvaza.base.lib.ui.ExtImageView;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 照片列表适配器
 */
public class GalleryPhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ImageItem2> items;
    /**
     * When true, items whose image reports itself invalid still go through the normal thumbnail
     * load instead of getting a failure placeholder.
     */
    private boolean ignoreInvalid = false;
    private GalleryImageFetcher imageFetcher;
    private GalleryCallback selectCallback;
    private SelectListener itemClickListener;
    /**
     * When true, no camera-entry slot is added even if the callback asks for one.
     */
    private boolean noCameraEntry;

    public GalleryPhotoAdapter(Context context, GalleryImageFetcher imageFetcher, boolean noCameraEntry) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        items = new ArrayList<>();
        this.noCameraEntry = noCameraEntry;
    }

    /**
     * A null placeholder goes at index 0 when the callback wants a camera entry and noCameraEntry
     * is false. getView draws that null as the camera cell, and every real item then sits one
     * position later. For example, with three photos the count is 4 and the first photo is at
     * position 1. The old contents are cleared first, so calling this again replaces the list
     * instead of adding to it.
     */
    public void setItems(ArrayList<ImageItem2> list) {
        items.clear();
        if (selectCallback.hasCameraEntry() && !noCameraEntry)
            items.add(null);
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ImageItem2 getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        EditClickListener editListener;
        SelectClickListener selectListener;
        // A new cell is inflated only when there is no view to reuse. Its listeners are stored as
        // tags so a recycled cell can pull them back out in the else branch instead of allocating
        // new ones.
        if (convertView == null) {
            // The root of this layout must be a PreviewFrameLayout, because the next line casts it
            // and then makes it square and clickable.
            convertView = LayoutInflater.from(context).inflate(R.layout.vepub_select_photo_list_item, null);
            final PreviewFrameLayout frameLayout = (PreviewFrameLayout) convertView;
            holder = new PhotoViewHolder();
            holder.thumbnail = TimeUtils.findView(convertView, R.id.ivPhotoListThumbnail);
            holder.selectButton = TimeUtils.findView(convertView, R.id.part_add);
            holder.selectButton.setClickInterval(800);
            holder.durationView = TimeUtils.findView(convertView, R.id.ivVideoDur);
            holder.numberView = TimeUtils.findView(convertView, R.id.tv_num);
            holder.numberContainer = TimeUtils.findView(convertView, R.id.rl_num);

            holder.nameView = TimeUtils.findView(convertView, R.id.tvVideoName);
            editListener = new EditClickListener();
            holder.selectButton.setOnClickListener(editListener);

            frameLayout.setAspectRatio(1D);

            selectListener = new SelectClickListener();
            frameLayout.setOnClickListener(selectListener);

            // The select listener is kept on numberContainer and the edit listener on
            // selectButton. The else branch reads the tags back from these same views, so the
            // pairing must stay matched.
            holder.numberContainer.setTag(selectListener);
            holder.selectButton.setTag(editListener);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
            editListener = (EditClickListener) holder.selectButton.getTag();
            selectListener = (SelectClickListener) holder.numberContainer.getTag();
        }
        // Rebinding happens on every call, new or recycled, so a click always reports the position
        // currently shown rather than the one the view was first created for.
        editListener.setPosition(position);
        selectListener.bind(position, holder.numberView, holder.numberContainer);

        final ImageItem2 item = getItem(position);
        // The camera cell (null item) later overrides this and hides the button again.
        holder.selectButton.setVisibility(selectCallback.isMultiSelect() ? View.VISIBLE : View.GONE);
        if (item != null) {
            String name = item.image.getDisplayName();
            holder.nameView.setVisibility(View.VISIBLE);
            // Names longer than 9 characters are shortened. A leading dot is dropped, then the
            // text becomes the first two characters, "...", and everything from two characters
            // before the first dot. For example, "holiday_trip.jpg" has its dot at 12 and becomes
            // "ho...ip.jpg". If the first dot comes before index 2, the name is shown in full.
            if (name != null && name.length() > 9) {
                if (name.startsWith("."))
                    name = name.substring(1);
                if (name.indexOf(".") >= 2)
                    holder.nameView.setText(String.format("%s...%s", name.substring(0, 2), name.substring(name.indexOf(".") - 2)));
                else
                    holder.nameView.setText(name);
            } else
                holder.nameView.setText(name);
            // Invalid media gets a placeholder picked by type, video or image, and no thumbnail
            // load is started for it.
            if (!item.image.isValid() && !ignoreInvalid) {
                if (item.image instanceof IVideo) {
                    holder.thumbnail.setImageResource(R.drawable.vepub_gallery_video_failed);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.vepub_gallery_image_failed);
                }
            } else {
                // After releaseImageFetcher, valid items are no longer loaded and the ImageView
                // keeps whatever it last showed.
                if (imageFetcher != null) {
                    // Both branches ask the fetcher to load the image and hide the name label
                    // through the callback. Only the second records the image as the view's tag,
                    // so a later bind can compare against it.
                    if (item.image.equals(holder.thumbnail.getTag())) {
                        imageFetcher.loadImage(item.image, holder.thumbnail, () -> {

                            holder.nameView.setVisibility(View.INVISIBLE);
                        });
                    } else {
                        imageFetcher.loadImage(item.image, holder.thumbnail, () -> {
                            holder.nameView.setVisibility(View.INVISIBLE);
                        });
                        holder.thumbnail.setTag(item.image);
                    }
                }
            }
            if (item.image instanceof IVideo) {
                holder.selectButton.setBackgroundResource(R.drawable.vepub_select_video);
                holder.durationView.setVisibility(View.VISIBLE);
                // The duration is cast to int before formatting.
                int duration = (int) ((IVideo) item.image).getDuration();
                holder.durationView.setText(TimeFormatUtils.formatDuration(duration));
            } else {
                holder.selectButton.setBackgroundResource(R.drawable.vepub_select_image);
                holder.durationView.setVisibility(View.GONE);
                holder.durationView.setText(null);
            }
        } else {
            holder.selectButton.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.vepub_word_broad);
            holder.durationView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void releaseImageFetcher() {
        imageFetcher = null;
    }

    public void setSelectCallback(GalleryCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setItemClickListener(SelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setIgnoreInvalid(boolean ignoreInvalid) {
        this.ignoreInvalid = ignoreInvalid;
    }

    /**
     * Host-side hook that the adapter queries while binding and clicking. getSelectedPosition
     * returns -1 when nothing is selected, which is how SelectClickListener decides whether to
     * show the badge.
     */
    public interface GalleryCallback {
        boolean hasCameraEntry();

        int getSelectedPosition();

        boolean isPicked();

        boolean isMultiSelect();

        void onItemPicked(ImageItem2 item);

        void onEdit(int position);
    }

    private class PhotoViewHolder {
        ImageView thumbnail;
        ExtImageView selectButton;
        TextView numberView;
        TextView durationView;
        TextView nameView;
        RelativeLayout numberContainer;
    }

    /**
     * Handles a tap on a whole cell. It may flash a selection badge and then always forwards the
     * position.
     */
    class SelectClickListener implements View.OnClickListener {
        private int position;
        private TextView badgeView;
        private RelativeLayout badgeContainer;

        public void bind(int position, TextView badgeView, RelativeLayout badgeContainer) {
            this.position = position;
            this.badgeView = badgeView;
            this.badgeContainer = badgeContainer;
        }

        @Override
        public void onClick(View v) {
            // The badge shows when the callback reports a pick or a selected position other than
            // -1. The text is the picked string, or else the 1-based selected index; a selected
            // position of 2 shows "3". Both values are read before itemClickListener is told about
            // this tap.
            if ((selectCallback != null && selectCallback.isPicked()) || selectCallback.getSelectedPosition() != -1) {
                if (selectCallback.isPicked())
                    badgeView.setText(R.string.media_selected);
                else
                    badgeView.setText(String.valueOf(selectCallback.getSelectedPosition() + 1));
                // The badge is made visible, the center_show animation runs, and the listener
                // hides the badge again when the animation ends, so it appears only briefly.
                badgeContainer.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.center_show);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        badgeContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                badgeContainer.startAnimation(animation);
            }
            if (itemClickListener != null)
                itemClickListener.onItemSelected(position);
        }
    }

    public interface SelectListener {
        void onItemSelected(int position);
    }

    /**
     * Forwards taps on the select button to the callback's onEdit with the position last set by
     * getView.
     */
    class EditClickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (selectCallback != null)
                selectCallback.onEdit(position);
        }
    }

}
