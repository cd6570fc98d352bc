/*
 * Base for paged lists that always end in one footer row: the item count is the data size plus
 * one, and the last position reports view type 1 while data rows report 0.
 */
package com.pelvovik.adapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAdapter<T> extends BaseRVAdapter {
    //页脚item显示默认为 加载中
    FootLoading footState = FootLoading.LOADING;

    public enum FootLoading {
        LOADING,        //加载中
        LOADING_ING,    //正在加载中
        LOADING_NO,     //无数据
    }

    List<T> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        if (position + 1 >= getItemCount())//总是显示最后一条
            return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        //有0 个数据时仍要显示脚布局
        return items.size() + 1;
    }

}
