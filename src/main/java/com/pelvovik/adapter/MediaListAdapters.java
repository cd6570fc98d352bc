/*
 * Shows a grid of image and video items in a RecyclerView, loading thumbnails through a
 * GalleryImageFetcher and reporting taps, selection and drag starts to an ItemTouchListener and
 * add-button taps to an ImageItemEditListener. Behavior splits on the pad flag read from the SDK
 * UI config at construction. On pad, a thumbnail tap selects, the selected icon clears the
 * selection and a long press arms drag reporting. Elsewhere, the preview frame reports a tap after
 * an edit-mode check. A null list entry stands for a placeholder cell that shows the word layout
 * instead of media. setEditListener must be called before setMediaItems and before any bind,
 * because both call methods on the edit listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.lib.ui.ExtImageView;
import com.pelvovik.ui.ExtPreviewFrameLayout;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.WebmUtils;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.synerel.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表适配器
 */
public class MediaListAdapters extends BaseRVAdapter<MediaListAdapters.MediaHolder> {
    /**
     * The edit mode, pad flag and English flag are read once in the constructor, so later config
     * or language changes do not reach an existing adapter.
     */
    private final int editMode;
    private final boolean isPad;
    private GalleryImageFetcher imageFetcher;
    private final Context context;
    private final boolean isEnglish;
    /**
     * May hold a leading null placeholder inserted by setMediaItems; positions and counts include
     * it.
     */
    private ArrayList<ImageItem> items;
    private ImageItemEditListener editListener;//添加按钮回调
    private ItemTouchListener selectListener;
    /**
     * When true, setMediaItems never inserts the leading null placeholder.
     */
    private final boolean showPlaceholder;

    public MediaListAdapters(Context context, GalleryImageFetcher imageFetcher, boolean showPlaceholder) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        items = new ArrayList<>();
        this.showPlaceholder = showPlaceholder;
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        isEnglish = ChangeLanguageHelper.isEn(context);
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_items, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        // Throttles repeated add-button taps by passing 800 as the click interval to ExtImageView.
        holder.addButton.setClickInterval(800);
        if (isEnglish) {
            holder.wordIcon.setImageResource(R.drawable.word_broad_en);
        }
        // The lambdas capture the bind-time position, so they report the index the holder had when
        // it was last bound.
        holder.addButton.setOnClickListener(v -> {
            if (editListener != null) {
                editListener.onEdit(position);
            }
        });
        if (isPad) {
            holder.selectedIcon.setOnClickListener(v -> {
                // Setting the inherited checkedPosition to -1 and refreshing the whole list
                // removes the highlight from every cell.
                checkedPosition = -1;
                if (selectListener != null) {
                    selectListener.onItemCheckChanged(position, false);
                }
                notifyDataSetChanged();
            });
            holder.thumbnail.setOnClickListener(v -> selectItem(position, v));
            holder.thumbnail.setOnLongClickListener(v -> startDrag(holder, position, v));
            updateSelectionBackground(holder, position);
        } else {
            holder.previewLayout.setOnClickListener(v -> onItemTapped(position, v));
        }
        ImageItem item = getMediaItem(position);
        // Set here for every cell, then forced to GONE below for the placeholder cell.
        holder.addButton.setVisibility(editListener.isEditEnabled() ? View.VISIBLE : View.GONE);
        if (item != null) {
            holder.wordLayout.setVisibility(View.GONE);
            if (item.image.isValid()) {
                if (imageFetcher != null) {
                    // Both branches load the image; the tag is written only when it differs, so it
                    // always holds the last bound image for the next comparison.
                    if (item.image.equals(holder.thumbnail.getTag())) {
                        imageFetcher.loadImage(item.image, holder.thumbnail);
                    } else {
                        imageFetcher.loadImage(item.image, holder.thumbnail);
                        holder.thumbnail.setTag(item.image);
                    }
                }
            } else {
                // Invalid media gets a fixed failure drawable, chosen by video or image type,
                // instead of a fetch.
                if (item.image instanceof IVideo) {
                    holder.thumbnail.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
                }
            }
            if (item.image instanceof IVideo) {
                holder.addButton.setBackgroundResource(R.drawable.select_video);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(TimeFormatter.formatDuration((int) ((IVideo) item.image).getDuration()));
            } else {
                holder.addButton.setBackgroundResource(R.drawable.select_image);
                holder.durationText.setVisibility(View.GONE);
                holder.durationText.setText(null);
            }
        } else {
            // A null item is the placeholder cell: the add button and duration are hidden and the
            // word layout is shown.
            holder.wordLayout.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload is treated as a selection-only change, so just the background is
        // refreshed, with no image reload or listener rebinding.
        if (payloads != null && payloads.size() > 0) {
            updateSelectionBackground(holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Only pad layouts get a highlight. For example, with checkedPosition 2, cell 2 uses text_p
     * and every other cell uses pad_bg_color.
     */
    private void updateSelectionBackground(MediaHolder holder, int position) {
        if (isPad) {
            if (checkedPosition == position) {
                holder.drawView.setBackgroundResource(R.color.text_p);
            } else {
                holder.drawView.setBackgroundResource(R.color.pad_bg_color);
            }
        }
    }

    /**
     * Returns false and shows a message only in edit mode 3 when WebmUtils.isWebm accepts the item's MIME
     * type. Every other case returns true.
     */
    private boolean canEditItem(Context context, int position) {
        // edit mode 3: the selected video must support the speed function
        if (editMode == 3) {
            ImageItem item = getMediaItem(position);
            if (item != null && item.image != null && WebmUtils.isWebm(item.image.getMimeType())) {
                TimeUtils.showMessage(context, context.getString(R.string.vemultitrack_video_not_support_function, context.getString(R.string.edit_menu_speed)));
                return false;
            }
        }
        return true;
    }

    /**
     * Non-pad tap path: reports the position as unchecked only when canEditItem allows it, so a
     * blocked WebM item in edit mode 3 produces only the message.
     */
    private void onItemTapped(int position, View itemView) {
        if (canEditItem(itemView.getContext(), position)) {
            if (selectListener != null) {
                selectListener.onItemCheckChanged(position, false);
            }
        }
    }

    /**
     * Pad thumbnail tap: stores the position as checked, reports it with true, then redraws all
     * cells so the old highlight clears.
     */
    private void selectItem(int position, View itemView) {
        checkedPosition = position;
        if (selectListener != null) {
            selectListener.onItemCheckChanged(position, true);
        }
        notifyDataSetChanged();
    }

    /**
     * A long press clears the selection and installs a touch listener on the thumbnail. Only the
     * first touch event that listener receives is reported, together with the thumbnail's window
     * coordinates, so the receiver can start a drag from there. Each long press installs a new
     * listener with its own first-touch flag.
     */
    private boolean startDrag(MediaHolder holder, int position, View itemView) {
        checkedPosition = -1;
        itemView.setOnTouchListener(new View.OnTouchListener() {
            boolean firstTouch = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                holder.thumbnail.getLocationInWindow(location);
                if (selectListener != null && firstTouch) {
                    firstTouch = false;
                    selectListener.onItemTouch(position, event, location);
                    notifyDataSetChanged();
                }
                // Returning false leaves the touch events unconsumed.
                return false;
            }
        });
        // Returning false means the long click is not consumed.
        return false;
    }

    /**
     * After this call, valid items bind without loading any thumbnail.
     */
    public void releaseFetcher() {
        this.imageFetcher = null;
    }

    public void setEditListener(ImageItemEditListener editListener) {
        this.editListener = editListener;
    }


    public void setSelectListener(ItemTouchListener selectListener) {
        this.selectListener = selectListener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置数据
     */
    public void setMediaItems(ArrayList<ImageItem> items) {
        // For example, with drag enabled, showPlaceholder false and three items, the list has four
        // rows: null at 0 and the items at 1 to 3.
        this.items.clear();
        if (editListener.isDragEnabled() && !showPlaceholder) {
            this.items.add(null);
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 当前数据数量
     */
    public int getMediaCount() {
        // The count includes the null placeholder when one was inserted.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * 获取媒体数据
     */
    public ImageItem getMediaItem(int position) {
        // Returns null for the placeholder row; an out-of-range position throws from
        // ArrayList.get.
        return this.items != null ? items.get(position) : null;
    }

    //视图容器
    public class MediaHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView durationText;
        ImageView selectedIcon;
        ExtImageView addButton;
        ExtPreviewFrameLayout previewLayout;
        ImageView drawView;
        ImageView wordIcon;
        RelativeLayout numLayout;
        TextView numText;
        LinearLayout wordLayout;

        public MediaHolder(@NonNull View itemView) {
            super(itemView);
            previewLayout = itemView.findViewById(R.id.paint_view);
            // Forces square cells.
            previewLayout.setAspectRatio(1.0);
            previewLayout.setRepeatClickIntervalTime(50);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            drawView = itemView.findViewById(R.id.extDraw);
            selectedIcon = itemView.findViewById(R.id.selected);
            // The selected icon is only used on pad layouts, where tapping it clears the
            // selection.
            if (!isPad) {
                selectedIcon.setVisibility(View.GONE);
            }
            addButton = itemView.findViewById(R.id.part_add);
            durationText = itemView.findViewById(R.id.ivVideoDur);
            wordIcon = itemView.findViewById(R.id.iv_word_pad);
            if (ChangeLanguageHelper.isEn(context)) {
                wordIcon.setImageResource(R.drawable.word_broad_en);
            }
            numText = itemView.findViewById(R.id.tv_num);
            numLayout = itemView.findViewById(R.id.rl_num);
            wordLayout = itemView.findViewById(R.id.rl_word);
        }
    }

}
