/*
 * Callbacks that let an image list ask whether editing or dragging is allowed and report
 * selection, touch and edit events.
 */
package com.pelvovik.adapter;

import android.view.MotionEvent;

import com.pelvovik.model.ImageItem;

/**
 * Listener interface for image item editing
 */
public interface ImageItemEditListener {
    boolean isEditEnabled();

    boolean isDragEnabled();

    void onImageSelected(ImageItem selItem, boolean isEdit);

    void onImageTouch(ImageItem selItem, MotionEvent event, int[] location);

    void onEdit(int position);
}
