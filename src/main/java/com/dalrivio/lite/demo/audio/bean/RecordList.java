/*
 * Wraps a list of RecordAudioInfo as one Parcelable so the whole list can be marshalled at once.
 * AudioDbManager stores it as a preference string and unwraps it with getList.
 */
package com.dalrivio.lite.demo.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecordList implements Parcelable {
    private List<RecordAudioInfo> mList = null;

    protected RecordList(Parcel in) {
        // createTypedArrayList builds a new ArrayList and fills it through
        // RecordAudioInfo.CREATOR. A list written as null reads back as null, and
        // AudioDbManager.load replaces that with an empty list.
        mList = in.createTypedArrayList(RecordAudioInfo.CREATOR);
    }

    /**
     * Keeps the caller's list by reference, so AudioDbManager's live list is what gets written.
     */
    public RecordList(List<RecordAudioInfo> mList) {
        this.mList = mList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mList);
    }

    public void setList(List<RecordAudioInfo> mList) {
        this.mList = mList;
    }

    public List<RecordAudioInfo> getList() {
        return mList;
    }

    public static final Creator<RecordList> CREATOR = new Creator<RecordList>() {
        @Override
        public RecordList createFromParcel(Parcel source) {
            return new RecordList(source);
        }

        @Override
        public RecordList[] newArray(int size) {
            return new RecordList[size];
        }
    };

    @Override
    public String toString() {
        return "RecordList{" +
                "mList=" + mList +
                '}';
    }
}
