/*
 * Supplies a list of ImageItem together with a title for it.
 */
package com.pelvovik.listener;

import com.pelvovik.model.ImageItem;

import java.util.List;

public interface ImageListProvider {
	List<ImageItem> getImages();
	String getImageTitle();
}
