/*
 * Declares view updates for loading, errors, a received backup list and a refresh.
 */
package com.pelvovik.demo.draft;

import com.dalrivio.api.IShortVideoInfo;

import java.util.ArrayList;

public interface DraftListView {

    void showLoading(boolean active);

    void showError(String error);

    void onBackupList(ArrayList<IShortVideoInfo> mListAll);

    void onRefresh();
}
