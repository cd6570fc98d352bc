/*
 * Screen contract that receives media grouped by directory as DirInfo.
 */
package com.dalrivio.publik.view;

import com.dalrivio.publik.base.BaseView;
import com.dalrivio.publik.model.DirInfo;

import java.util.List;

public interface GroupListView extends BaseView {
    void showGroups(List<DirInfo> list);
}
