/*
 * Screen contract for a downloadable list: shows items, a failed download's error, or a finished
 * TransitionInfo by position.
 */
package com.dalrivio.publik.view;

import com.dalrivio.publik.base.BaseView;
import com.pelvovik.model.TransitionInfo;

import java.util.List;

public interface DownloadView<E> extends BaseView {

    void showItems(List<E> list);

    void showDownloadError(int position, int resId);

    void showDownloaded(int position,TransitionInfo t);
}
