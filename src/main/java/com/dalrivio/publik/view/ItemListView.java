/*
 * Screen contract that receives one flat list of MediaItem.
 */
package com.dalrivio.publik.view;

import com.dalrivio.publik.base.BaseView;
import com.dalrivio.publik.model.MediaItem;

import java.util.List;

public interface ItemListView extends BaseView {
    void showItems(List<MediaItem> list);
}
