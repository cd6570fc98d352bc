/*
 * Keeps an ordered list of CollageInfo items matched by getId(). It offers linear lookup,
 * replace-or-append, and a position-by-position comparison against another list.
 */
package com.tradplus.ads;

import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

public class CollageList {
    private List<CollageInfo> items = new ArrayList<>();

    /**
     * A null or empty argument leaves the list empty; otherwise the items are copied into this
     * object's own list, so later adds don't change the caller's list.
     */
    public CollageList(List<CollageInfo> infoS) {
        if (infoS != null && infoS.size() > 0) {
            items.addAll(infoS);
        }
    }

    public void add(CollageInfo info) {
        items.add(info);
    }

    public List<CollageInfo> getItems() {
        return items;
    }

    /**
     * Returns the first matching position, or -1; with duplicate ids the earliest one wins.
     */
    public int indexOfId(int id) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public CollageInfo findById(int id) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            CollageInfo item = items.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public boolean isSameAs(List<CollageInfo> that) {
        if (that == null) {
            return false;
        }
        if (that.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < that.size(); i++) {
            CollageInfo info = that.get(i), currentInfo = items.get(i);
            // Comparison is by position, so lists holding the same items in a different order
            // count as different.
            boolean isSame = info.getId() == currentInfo.getId()
                    && info.getStart() == currentInfo.getStart()
                    && info.getEnd() == currentInfo.getEnd()
                    && info.getDisf() == currentInfo.getDisf()
                    && info.getSubInfo() == currentInfo.getSubInfo()
                    && info.getMediaObject().getDuration() == currentInfo.getMediaObject().getDuration();
            if (!isSame) {
                return false;
            }
        }
        return true;
    }

    public void release() {
        items.clear();
        items = null;
    }

    public boolean remove(CollageInfo info) {
        return items.remove(info);
    }

    /**
     * Replaces the first item with the same id. If the loop finishes without a match, i equals the
     * size and newInfo is appended. For example, with ids [3,5] and a new id of 7, i ends at 2, so
     * 7 is added at the end.
     */
    public void replace(CollageInfo newInfo) {
        int i = 0;
        for (; i < items.size(); i++) {
            CollageInfo info = items.get(i);
            if (info.getId() == newInfo.getId()) {
                items.set(i, newInfo);
                break;
            }
        }
        if (i >= items.size()) {
            add(newInfo);
        }
    }
}
