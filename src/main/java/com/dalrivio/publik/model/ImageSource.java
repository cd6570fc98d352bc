/*
 * Supplies a list of image items together with a title for them.
 */
package com.dalrivio.publik.model;

import java.util.List;

public interface ImageSource {

    List<ImageItem2> getImageItems();

    String getTitle();
}
