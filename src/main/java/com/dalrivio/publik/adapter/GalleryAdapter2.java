/*
 * Feeds a grid of photo and video thumbnails for a media picker, optionally led by a null entry
 * drawn as a fixed tile. A PhotoSelectionCallback must be set before setItems or getView runs,
 * since both call it; it decides whether the checkbox shows, which mode applies and the selected
 * count. Each row shows a shortened file name, a thumbnail from GalleryImageFetcher or a failure
 * image, and a duration for videos. Tapping the checkbox goes to the callback, while tapping the
 * row plays a badge animation and notifies OnItemSelectListener.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.ui.RotateImageView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.MediaItem;
import com.alvaza.base.lib.ui.ExtImageView;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

public class GalleryAdapter2 extends BaseAdapter {

    private GalleryImageFetcher imageFetcher;
    private ArrayList<MediaItem> items;// gallery adapter item.
    private Context context;
    /**
     * When false and the callback reports the camera as enabled, setItems puts a null entry first.
     */
    private boolean showCameraTile;
    private PhotoSelectionCallback selectionCallback;
    private OnItemSelectListener itemSelectListener;

    // when true, invalid media is still handed to the image fetcher instead
    // of showing the failure image
    private boolean showFailurePlaceholder = false;

    /**
     * Starts with an empty list; the selection callback still has to be set afterwards.
     */
    public GalleryAdapter2(Context context, GalleryImageFetcher imageFetcher,
                           boolean showCameraTile) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        items = new ArrayList<MediaItem>();
        this.showCameraTile = showCameraTile;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items.clear();
        // Dereferences selectionCallback, so setSelectionCallback must come first.
        if (selectionCallback.isCameraEnabled() && !showCameraTile) {
            // The null entry takes position 0 and shifts every media item by one; getView draws it
            // as a fixed tile without checkbox, name or duration.
            this.items.add(null);
        }
        // Copies the entries into this adapter's own list, so later changes to the caller's list
        // have no effect.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next getView; no redraw is triggered here.
     */
    public void setShowFailurePlaceholder(boolean showFailurePlaceholder) {
        this.showFailurePlaceholder = showFailurePlaceholder;
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MediaItem getMedia(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * After this, valid items skip loading in getView, and their thumbnails keep whatever the
     * recycled view showed.
     */
    public void releaseImageFetcher() {
        imageFetcher = null;
    }

    /**
     * A ViewHolder encapsulates all UI components of an element of an
     * GalleryList.
     */
    private class PhotoViewHolder {
        RotateImageView thumbView;
        ExtImageView checkBox;
        TextView durationText;
        RelativeLayout badgeLayout;
        TextView numberText;
        TextView nameText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        final PreviewFrameLayout photoLayout;
        final AddClickListener checkBoxListener;
        final BadgeClickListener numberClick;
        if (convertView == null) {
            photoLayout = (PreviewFrameLayout) LayoutInflater.from(context)
                    .inflate(R.layout.vepub_select_photo_list_item, null);
            convertView = photoLayout;

            holder = new PhotoViewHolder();
            holder.thumbView = (RotateImageView) TimeUtils.findView(convertView, R.id.ivPhotoListThumbnail);
            holder.checkBox = (ExtImageView) TimeUtils.findView(convertView, R.id.part_add);
            holder.checkBox.setClickInterval(800);
            holder.durationText = (TextView) TimeUtils.findView(convertView, R.id.ivVideoDur);
            holder.numberText = ((TextView) TimeUtils.findView(convertView, R.id.tv_num));
            holder.badgeLayout = (RelativeLayout) TimeUtils.findView(convertView, R.id.rl_num);
            holder.nameText = ((TextView) TimeUtils.findView(convertView, R.id.tvVideoName));
            checkBoxListener = new AddClickListener();
            holder.checkBox.setOnClickListener(checkBoxListener);
            // A ratio of 1.0 makes each tile square.
            photoLayout.setAspectRatio(1.0);
            numberClick = new BadgeClickListener();
            // Taps on the whole tile go to the badge listener; only the checkbox goes to
            // AddClickListener.
            photoLayout.setOnClickListener(numberClick);
            holder.badgeLayout.setTag(numberClick);
            holder.checkBox.setTag(checkBoxListener);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
            checkBoxListener = (AddClickListener) holder.checkBox.getTag();
            numberClick = (BadgeClickListener) holder.badgeLayout.getTag();
        }
        // Rebinds the reused listeners to this position on every call.
        checkBoxListener.setPosition(position);
        numberClick.bind(position, holder.numberText, holder.badgeLayout);
        MediaItem item = getMedia(position);
        holder.checkBox.setVisibility(selectionCallback.isCheckable() ? View.VISIBLE
                : View.GONE);
        if (item != null) {
            String mstrimage = item.image.getDisplayName();
            holder.nameText.setVisibility(View.VISIBLE);
            // Long names are shortened around their first dot: "holiday_photo.jpg" has 17
            // characters and its dot at 13, so it shows as "ho...to.jpg"; a leading dot is
            // stripped first.
            if (mstrimage != null && mstrimage.length() > 9) {
                if (mstrimage.startsWith("."))
                    mstrimage = mstrimage.substring(1);
                if (mstrimage.indexOf(".") >= 2)
                    holder.nameText.setText(String.format("%s...%s",
                            mstrimage.substring(0, 2),
                            mstrimage.substring(mstrimage.indexOf(".") - 2)));
                else
                    holder.nameText.setText(mstrimage);
            } else {
                holder.nameText.setText(mstrimage);
            }
            // Invalid media gets a failure image matching its type unless showFailurePlaceholder
            // asks for the fetcher anyway.
            if (!item.image.isValid() && !showFailurePlaceholder) {
                if (item.image instanceof IVideo) {
                    holder.thumbView
                            .setImageResource(R.drawable.vepub_gallery_video_failed);
                } else {
                    holder.thumbView
                            .setImageResource(R.drawable.vepub_gallery_image_failed);
                }
            } else if (imageFetcher != null) {
                // The thumbnail is tagged with the image it shows, so a match means the same row
                // is being redrawn; the tag is set only when the image changes, and both callbacks
                // make the name label invisible when the fetcher runs them.
                if (item.image.equals(holder.thumbView.getTag())) {
                    imageFetcher.loadImage(item.image, holder.thumbView, () -> hideNameLabelOnReuse(holder));

                } else {
                    imageFetcher.loadImage(item.image, holder.thumbView, () -> hideNameLabel(holder));
                    holder.thumbView.setTag(item.image);
                }
            }
            if (item.image instanceof IVideo) {
                holder.checkBox
                        .setBackgroundResource(R.drawable.vepub_select_video);
                holder.durationText.setVisibility(View.VISIBLE);
                // The duration is cast to int before formatting.
                String duration = TimeFormatUtils.formatDuration(((int) (((IVideo) item.image)
                        .getDuration())));
                holder.durationText.setText(duration);
            } else {
                holder.checkBox
                        .setBackgroundResource(R.drawable.vepub_select_image);
                holder.durationText.setVisibility(View.GONE);
                holder.durationText.setText(null);
            }
        } else {
            // The null entry hides the checkbox even in checkable mode.
            holder.checkBox.setVisibility(View.GONE);
            holder.thumbView.setImageResource(R.drawable.vepub_word_broad);
            holder.nameText.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static void hideNameLabelOnReuse(PhotoViewHolder holder) {
        holder.nameText.setVisibility(View.INVISIBLE);
    }

    private static void hideNameLabel(PhotoViewHolder holder) {
        holder.nameText.setVisibility(View.INVISIBLE);
    }

    class AddClickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Forwards the tapped position to the callback's onItemClicked.
            if (selectionCallback != null) {
                selectionCallback.onItemClicked(position);
            }
        }
    }

    class BadgeClickListener implements View.OnClickListener {
        private int position;
        private TextView countText;
        private RelativeLayout badgeLayout;

        public void bind(int position, TextView countText, RelativeLayout badgeLayout) {
            this.position = position;
            this.countText = countText;
            this.badgeLayout = badgeLayout;
        }

        @Override
        public void onClick(View v) {
            // The badge shows in single mode, or whenever getSelectedCount does not return -1.
            if (selectionCallback != null && selectionCallback.isSingleMode()
                    || selectionCallback.getSelectedCount() != -1) {
                if (selectionCallback.isSingleMode()) {
                    countText.setText(R.string.media_selected);
                } else {
                    // Shows the number this item would take, so with 2 selected the badge reads 3.
                    countText.setText(String.valueOf(selectionCallback.getSelectedCount() + 1));
                }
                badgeLayout.setVisibility(View.VISIBLE);
                // The badge plays the center_show animation and is hidden again when it ends.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.center_show);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        badgeLayout.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                badgeLayout.startAnimation(animation);
            }
            // The listener is notified whether or not the badge was shown.
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected(position);
            }
        }
    }

    public void setSelectionCallback(PhotoSelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setItemSelectListener(
            OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Supplies the selection state this adapter reads and receives checkbox taps.
     */
    public interface PhotoSelectionCallback {

        boolean isCheckable();

        int getSelectedCount();

        boolean isSingleMode();

        void onItemClicked(int position);

        boolean isCameraEnabled();

        void onPhotoClicked(MediaItem item);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int number);
    }
}
