/*
 * Extends CloudEffectInfo with what a filter list needs: an id, a group id, flags marking a
 * category's first and last item, and a colour used for sorting. The six-argument constructor sets
 * the id, while the five-argument one leaves it at -1.
 */
package com.dalrivio.camera.model;

public class WebFilterInfo extends CloudEffectInfo {

    private int id = -1;

    private int resId;

    private String groupId;

    /**
     * SortModel.buildFilterList sets these flags. In a one-item group, both are true.
     */
    private boolean startItem;
    private boolean endItem;

    /**
     * 滤镜排序所用的颜色
     */
    public int sortColor;

    public WebFilterInfo(int id, String url, String cover, String name, String description, long updatetime) {
        super(name, url, cover, description, updatetime);
        this.id = id;
    }

    public WebFilterInfo(String url, String cover, String name, String description, long updatetime) {
        super(name, url, cover, description, updatetime);
    }

    public int getResId() {
        return resId;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isStartItem() {
        return startItem;
    }

    public void setStartItem(boolean startItem) {
        this.startItem = startItem;
    }

    public void setEndItem(boolean endItem) {
        this.endItem = endItem;
    }

    @Override
    public String toString() {
        return "WebFilterInfo{" +
                "id=" + id +
                ", resId=" + resId +
                ", groupId='" + groupId + '\'' +
                ", startItem=" + startItem +
                ", endItem=" + endItem +
                ", nSortColor=" + sortColor +
                '}';
    }
}
