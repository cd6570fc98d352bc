/*
 * Wraps a list of RecordAudioInfo so the whole list can travel in one Parcel, with each element
 * written and read through RecordAudioInfo's own parcel methods. The constructor and setter store
 * the given list reference.
 */
package com.pelvovik.demo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RecordList implements Parcelable {

    private List<RecordAudioInfo> mList = null;

    public RecordList(List<RecordAudioInfo> list) {
        mList = list;
    }

    public List<RecordAudioInfo> getList() {
        return mList;
    }

    public void setList(List<RecordAudioInfo> list) {
        mList = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 length, which createTypedArrayList reads back as null.
        dest.writeTypedList(mList);
    }

    protected RecordList(Parcel in) {
        // Reads back an ArrayList built with RecordAudioInfo.CREATOR, matching the writeTypedList
        // call above.
        this.mList = in.createTypedArrayList(RecordAudioInfo.CREATOR);
    }

    public static final Parcelable.Creator<RecordList> CREATOR = new Parcelable.Creator<RecordList>() {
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
