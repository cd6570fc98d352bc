/*
 * Parcelable holder for a named media path plus its pixel width and height; the constructor sets
 * only name and path, so width and height stay 0 until their setters run.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class AEDefaultMedia implements Parcelable {
	private String name;
	private String path;

	private int width;
	private int height;

	public AEDefaultMedia(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AEDefaultMedia> CREATOR = new Creator<AEDefaultMedia>() {
		@Override
		public AEDefaultMedia createFromParcel(Parcel in) {
			return new AEDefaultMedia(in);
		}

		@Override
		public AEDefaultMedia[] newArray(int size) {
			return new AEDefaultMedia[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them (name, path, width, height);
	 * changing one side without the other misreads every later field.
	 */
	protected AEDefaultMedia(Parcel in) {
		name = in.readString();
		path = in.readString();
		width = in.readInt();
		height = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeInt(width);
		dest.writeInt(height);
	}
}
