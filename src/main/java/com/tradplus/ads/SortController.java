package com.tradplus.ads;

import com.pelvovik.model.ISortApi;

/**
 * 排序管理器,管理排序项
 */
public interface SortController {
    /**
     * 设置排序项
     *
     * @param postion
     * @param item
     */
    void setSortItem(int postion,ISortApi item);

    /**
     * 取消当前排序
     */
    void cancel();

    /**
     * 获取当前选择项(未选为null)
     *
     * @return
     */
    ISortApi getCurrent();
}
