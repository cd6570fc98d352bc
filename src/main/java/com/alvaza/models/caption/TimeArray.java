/*
 * Holds a begin and an end time as two ints, with the span between them, and parcels them as two
 * ints, begin first, read back in that same order.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间戳:包含开始时间和结束时间
 * <b/> <b/>
 * {@link #getDuration()} 相差的时长 <b/> {@link #getBegin()} 开始时间 <b/> {@link #getEnd()} 结束时间
 *
 */
public class TimeArray implements Parcelable {

	private int begin;

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	private int end;

	/**
	 * 构造函数
	 *
	 * @param begin
	 *        开始时间
	 * @param end
	 *        结束时间
	 */
	public TimeArray(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

	public int getDuration() {
		// A plain difference: begin 200 and end 700 give 500. Nothing checks the order, so the
		// result is negative when end comes before begin.
		return end - begin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.begin);
		dest.writeInt(this.end);
	}

	/**
	 * Must read in writeToParcel's order, begin then end, or the two values swap.
	 */
	protected TimeArray(Parcel in) {
		this.begin = in.readInt();
		this.end = in.readInt();
	}

	public static final Parcelable.Creator<TimeArray> CREATOR = new Parcelable.Creator<TimeArray>() {
		@Override
		public TimeArray createFromParcel(Parcel source) {
			return new TimeArray(source);
		}

		@Override
		public TimeArray[] newArray(int size) {
			return new TimeArray[size];
		}
	};

	@Override
	public String toString() {
		return "TimeArray{" +
				"begin=" + begin +
				", end=" + end +
				'}';
	}
}
