/*
 * Holds ruler settings: two visibility flags, a lock flag, horizontal and vertical segment counts
 * (9 and 12 by default) and a list of DottedInfo guides. copy builds a new ruler and setRuler
 * overwrites this one. Both copy each guide, so the two rulers share no guide objects.
 * setDottedList keeps the caller's guide objects. writeToParcel and readFromParcel use one fixed
 * field order, which both must keep.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 标尺信息
 */

public class RulerInfo implements Parcelable {
    //标尺显示
    private boolean visible = false;
    //锁定标尺
    private boolean locking = false;
    //水平方向段数
    private int horizontalNum = 9;
    //垂直方向段数
    private int verticalNum = 12;
    //标尺列表
    private ArrayList<DottedInfo> dottedList = new ArrayList<>();
    //是否可视
    private boolean visibleArea = true;

    public RulerInfo() {
    }

    public void addDottedInfo(DottedInfo dotted) {
        this.dottedList.add(dotted);
    }

    public RulerInfo copy() {
        // A new ruler starts with an empty list, so the loop below only appends the guide copies.
        RulerInfo obj = new RulerInfo();
        obj.setVisible(this.visible);
        obj.setLocking(this.locking);
        obj.setHorizontalNum(this.horizontalNum);
        obj.setVerticalNum(this.verticalNum);
        obj.setVisibleArea(this.visibleArea);
        if (this.dottedList != null && this.dottedList.size() > 0) {
            for (DottedInfo dotted : this.dottedList) {
                obj.getDottedList().add(dotted.copy());
            }
        }
        return obj;
    }

    /**
     * Returns the live list, so adding to it or removing from it changes this ruler.
     */
    public ArrayList<DottedInfo> getDottedList() {
        return dottedList;
    }

    public int getHorizontalNum() {
        return horizontalNum;
    }

    public int getVerticalNum() {
        return verticalNum;
    }

    public boolean isLocking() {
        return locking;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isVisibleArea() {
        return visibleArea;
    }

    public void readFromParcel(Parcel in) {
        this.visibleArea = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.locking = in.readByte() != 0;
        this.horizontalNum = in.readInt();
        this.verticalNum = in.readInt();
        // Replaces the list with a new one built from the parcel. Lists obtained earlier from
        // getDottedList are no longer this ruler's list.
        this.dottedList = in.createTypedArrayList(DottedInfo.CREATOR);
    }

    public void removeDottedInfo(DottedInfo dotted) {
        // DottedInfo does not override equals, so this removes only that same instance and does
        // nothing if it is absent.
        this.dottedList.remove(dotted);
    }

    /**
     * Keeps the same list object and adds the caller's guide objects, not copies. A null argument
     * leaves the list empty.
     */
    public void setDottedList(ArrayList<DottedInfo> dottedList) {
        this.dottedList.clear();
        if (dottedList != null) {
            this.dottedList.addAll(dottedList);
        }
    }

    public void setHorizontalNum(int horizontalNum) {
        this.horizontalNum = horizontalNum;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    /**
     * Overwrites fields in place and keeps the same list object, so references from getDottedList
     * remain valid. A null argument changes nothing.
     */
    public void setRuler(RulerInfo ruler) {
        if (ruler != null) {
            this.setVisible(ruler.visible);
            this.setLocking(ruler.locking);
            this.setVisibleArea(ruler.visibleArea);
            this.setHorizontalNum(ruler.horizontalNum);
            this.setVerticalNum(ruler.verticalNum);
            // Clearing first stops this ruler's earlier guides from staying next to the copied
            // ones.
            this.dottedList.clear();
            if (ruler.dottedList != null && ruler.dottedList.size() > 0) {
                for (DottedInfo item : ruler.dottedList) {
                    this.dottedList.add(item.copy());
                }
            }
        }
    }

    public void setVerticalNum(int verticalNum) {
        this.verticalNum = verticalNum;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisibleArea(boolean visibleArea) {
        this.visibleArea = visibleArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match readFromParcel: visibleArea, visible, locking, the two
        // counts, then the list.
        dest.writeByte(this.visibleArea ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.horizontalNum);
        dest.writeInt(this.verticalNum);
        dest.writeTypedList(this.dottedList);
    }

    protected RulerInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<RulerInfo> CREATOR = new Creator<RulerInfo>() {
        public RulerInfo createFromParcel(Parcel source) {
            return new RulerInfo(source);
        }

        public RulerInfo[] newArray(int size) {
            return new RulerInfo[size];
        }
    };
}
