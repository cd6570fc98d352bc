/*
 * Immutable point on a playback speed curve, pairing a time factor with a speed, that travels
 * through a Parcel as two floats.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedCurvePoint implements Parcelable {

	public final float timeFactor, speed;

	public SpeedCurvePoint(float timeFactor, float speed) {
		this.timeFactor = timeFactor;
		// Speed is kept within 0.1..100, so 0 becomes 0.1 and 250 becomes 100; timeFactor is
		// stored as given.
		this.speed = Math.max(0.1F, Math.min(100.0f, speed));
	}

	protected SpeedCurvePoint(Parcel in) {
		// Reads in the order writeToParcel writes and takes both values as stored, without
		// clamping again.
		timeFactor = in.readFloat();
		speed = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(timeFactor);
		dest.writeFloat(speed);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SpeedCurvePoint> CREATOR = new Creator<SpeedCurvePoint>() {
		@Override
		public SpeedCurvePoint createFromParcel(Parcel in) {
			return new SpeedCurvePoint(in);
		}

		@Override
		public SpeedCurvePoint[] newArray(int size) {
			return new SpeedCurvePoint[size];
		}
	};

}
