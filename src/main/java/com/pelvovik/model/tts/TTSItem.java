/*
 * A parcelable settings record for one text-to-speech choice: type, sort id, short name, locale,
 * speed and pitch. It is sent through a Parcel by writing and reading the fields in one fixed
 * order. copy() reuses that same write and read path to build a separate item with equal values.
 * Type defaults to "none", speed to 1.0 and pitch to 0.5 until they are set.
 */
package com.pelvovik.model.tts;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * TTS配置项
 */
@Keep
public class TTSItem implements Parcelable {
	private static final String TAG = "TTSItem";

	/**
	 * TTS 类型
	 */
	private String mTtsType = "none";
	/**
	 * TTS 排序id
	 */
	private String mSortId;
	/**
	 * TTS 简称
	 */
	private String mShortName;
	/**
	 * TTS 对应的语言
	 */
	private String mLocale;
	/**
	 * 音色语速
	 */
	private float mSpeed = 1.0f;
	/**
	 * 音色音调
	 */
	private float mPitch = 0.5f;

	public TTSItem() {
	}

	public TTSItem(String ttsType, String sortId, String shortName, String locale, float speed,float pitch) {
		mTtsType = ttsType;
		mSortId = sortId;
		mShortName = shortName;
		mLocale = locale;
		mSpeed = speed;
		mPitch = pitch;
	}

	/**
	 * Used by CREATOR; it fills the fields from a parcel that writeToParcel produced.
	 */
	protected TTSItem(Parcel in) {
		readFromParcel(in);
	}

	public static final Creator<TTSItem> CREATOR = new Creator<TTSItem>() {
		@Override
		public TTSItem createFromParcel(Parcel in) {
			return new TTSItem(in);
		}

		@Override
		public TTSItem[] newArray(int size) {
			return new TTSItem[size];
		}
	};

	/**
	 * The order must match writeToParcel exactly: four strings, then speed and pitch. A mismatch
	 * would shift values into the wrong fields without any error.
	 */
	private void readFromParcel(Parcel in) {
		mTtsType = in.readString();
		mSortId = in.readString();
		mShortName = in.readString();
		mLocale = in.readString();
		mSpeed = in.readFloat();
		mPitch = in.readFloat();
	}

	/**
	 * Writes this item into a pooled Parcel and reads it back into a fresh item, so the result is
	 * a distinct object with the same field values.
	 */
	public TTSItem copy(){
		Parcel obtain  = Parcel.obtain();
		writeToParcel(obtain, 0);
		// The read must start at the first written string, so the parcel is rewound after writing.
		obtain.setDataPosition(0);
		TTSItem item = new TTSItem();
		item.readFromParcel(obtain);
		obtain.recycle();
		return item;
	}

	public String getLocale() {
		return mLocale;
	}

	public float getPitch() {
		return mPitch;
	}

	public String getShortName() {
		return mShortName;
	}

	public String getSortId() {
		return mSortId;
	}

	public float getSpeed() {
		return mSpeed;
	}


	public String getTtsType() {
		return mTtsType;
	}



	public void setLocale(String locale) {
		mLocale = locale;
	}

	public void setPitch(float pitch) {
		mPitch = pitch;
	}

	public void setShortName(String shortName) {
		mShortName = shortName;
	}

	public void setSortId(String sortId) {
		mSortId = sortId;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}


	/**
	 * Only the sort id, short name and locale change; type, speed and pitch keep their values.
	 */
	public void setTTS(String sortId, String shortName, String locale) {
		mSortId = sortId;
		mShortName = shortName;
		mLocale = locale;
	}

	public void setTtsType(String ttsType) {
		mTtsType = ttsType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Leaves out sort id and pitch. The hash shown is the inherited Object hashCode, so it tells
	 * instances apart rather than field contents.
	 */
	@Override
	public String toString() {
		return "TTSItem{" +
				" hash='" + hashCode() + '\'' +
				", mTtsType='" + mTtsType + '\'' +
				", mTtsShortName='" + mShortName + '\'' +
				", mTTSLocale='" + mLocale + '\'' +
				", mSpeed=" + mSpeed +
				"}";
	}

	/**
	 * The flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTtsType);
		dest.writeString(mSortId);
		dest.writeString(mShortName);
		dest.writeString(mLocale);
		dest.writeFloat(mSpeed);
		dest.writeFloat(mPitch);
	}
}
