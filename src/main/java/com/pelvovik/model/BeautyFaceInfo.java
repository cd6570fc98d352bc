/*
 * Keeps fourteen face-shape settings and hands them to the engine as a face adjustment through
 * getFiveSensesConfig. The private values() and set() pair fixes one index order for the fourteen
 * fields. Parcel writing and reading, copy, reset and isAdjust all go through that pair. A field
 * added to the class must go into both at the same index, and the array size 14 in the Parcel
 * constructor and in reset must grow with it.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;

/**
 * The face shape settings of a clip, each from -1 to 1 with 0 for unchanged.
 */
public class BeautyFaceInfo implements Parcelable {
    private float faceLift;
    private float forehead;
    private float chinWidth;
    private float chinHeight;
    private float noseWidth;
    private float noseHeight;
    private float eyeTilt;
    private float eyeDistance;
    private float eyeWidth;
    private float eyeHeight;
    private float mouthUpper;
    private float mouthLower;
    private float mouthWidth;
    private float smile;

    public BeautyFaceInfo() {
    }

    protected BeautyFaceInfo(Parcel in) {
        // The array is sized before readFloatArray, which fills a given array rather than making
        // one. Its size must equal the count writeToParcel wrote, or the read fails.
        float[] v = new float[14];
        in.readFloatArray(v);
        set(v);
    }

    /**
     * Returns a new array on each call, so callers may change it without touching the fields. Its
     * index order must mirror set().
     */
    private float[] values() {
        return new float[]{faceLift, forehead, chinWidth, chinHeight, noseWidth, noseHeight, eyeTilt,
                eyeDistance, eyeWidth, eyeHeight, mouthUpper, mouthLower, mouthWidth, smile};
    }

    /**
     * Reads indices 0 to 13 of v, so v needs at least 14 elements or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private void set(float[] v) {
        faceLift = v[0];
        forehead = v[1];
        chinWidth = v[2];
        chinHeight = v[3];
        noseWidth = v[4];
        noseHeight = v[5];
        eyeTilt = v[6];
        eyeDistance = v[7];
        eyeWidth = v[8];
        eyeHeight = v[9];
        mouthUpper = v[10];
        mouthLower = v[11];
        mouthWidth = v[12];
        smile = v[13];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the array length and then the 14 floats, which is the layout the Parcel
        // constructor reads back.
        dest.writeFloatArray(values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeautyFaceInfo> CREATOR = new Creator<BeautyFaceInfo>() {
        @Override
        public BeautyFaceInfo createFromParcel(Parcel in) {
            return new BeautyFaceInfo(in);
        }

        @Override
        public BeautyFaceInfo[] newArray(int size) {
            return new BeautyFaceInfo[size];
        }
    };

    public BeautyFaceInfo copy() {
        BeautyFaceInfo info = new BeautyFaceInfo();
        // Copies through the fresh array from values(), so the copy shares no fields with this
        // object.
        info.set(values());
        return info;
    }

    /**
     * Back to the unchanged face.
     */
    public void reset() {
        set(new float[14]);
    }

    /**
     * @return whether any setting changes the face
     */
    public boolean isAdjust() {
        // Any single nonzero setting makes the result true, for example a smile of 0.01. The exact
        // comparison with 0 also counts tiny float leftovers.
        for (float v : values()) {
            if (v != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The engine filter that applies these settings to the face found at the points.
     *
     * @param faceRatio  width to height of the picture the points are in
     * @param facePoints the face's points
     */
    public VisualFilterConfig.FaceAdjustmentExtra getFiveSensesConfig(float faceRatio, PointF[] facePoints) {
        VisualFilterConfig.FaceAdjustmentExtra extra = new VisualFilterConfig.FaceAdjustmentExtra();
        // The engine's names differ from the fields', so faceLift goes in as face width, eyeTilt
        // as eye slant, and mouthUpper and mouthLower as the upper and lower lip. The values are
        // passed unchanged.
        extra.setFaceWidth(faceLift);
        extra.setForehead(forehead);
        extra.setChinWidth(chinWidth);
        extra.setChinHeight(chinHeight);
        extra.setNoseWidth(noseWidth);
        extra.setNoseHeight(noseHeight);
        extra.setEyeSlant(eyeTilt);
        extra.setEyeDistance(eyeDistance);
        extra.setEyeWidth(eyeWidth);
        extra.setEyeHeight(eyeHeight);
        extra.setLipUpper(mouthUpper);
        extra.setLipLower(mouthLower);
        extra.setMouthWidth(mouthWidth);
        extra.setSmile(smile);
        // The ratio and the points are passed as given, with no null check here.
        extra.setFaceRatio(faceRatio);
        extra.setFacePoints(facePoints);
        return extra;
    }

    public float getFaceLift() {
        return faceLift;
    }

    public void setFaceLift(float faceLift) {
        this.faceLift = faceLift;
    }

    public float getForehead() {
        return forehead;
    }

    public void setForehead(float forehead) {
        this.forehead = forehead;
    }

    public float getChinWidth() {
        return chinWidth;
    }

    public void setChinWidth(float chinWidth) {
        this.chinWidth = chinWidth;
    }

    public float getChinHeight() {
        return chinHeight;
    }

    public void setChinHeight(float chinHeight) {
        this.chinHeight = chinHeight;
    }

    public float getNoseWidth() {
        return noseWidth;
    }

    public void setNoseWidth(float noseWidth) {
        this.noseWidth = noseWidth;
    }

    public float getNoseHeight() {
        return noseHeight;
    }

    public void setNoseHeight(float noseHeight) {
        this.noseHeight = noseHeight;
    }

    public float getEyeTilt() {
        return eyeTilt;
    }

    public void setEyeTilt(float eyeTilt) {
        this.eyeTilt = eyeTilt;
    }

    public float getEyeDistance() {
        return eyeDistance;
    }

    public void setEyeDistance(float eyeDistance) {
        this.eyeDistance = eyeDistance;
    }

    public float getEyeWidth() {
        return eyeWidth;
    }

    public void setEyeWidth(float eyeWidth) {
        this.eyeWidth = eyeWidth;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public void setEyeHeight(float eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    public float getMouthUpper() {
        return mouthUpper;
    }

    public void setMouthUpper(float mouthUpper) {
        this.mouthUpper = mouthUpper;
    }

    public float getMouthLower() {
        return mouthLower;
    }

    public void setMouthLower(float mouthLower) {
        this.mouthLower = mouthLower;
    }

    public float getMouthWidth() {
        return mouthWidth;
    }

    public void setMouthWidth(float mouthWidth) {
        this.mouthWidth = mouthWidth;
    }

    public float getSmile() {
        return smile;
    }

    public void setSmile(float smile) {
        this.smile = smile;
    }

    @Override
    public String toString() {
        // Groups the chin, nose, eye and mouth values with slashes in field order. For example,
        // "chin=0.2/-0.1" means a chin width of 0.2 and a chin height of -0.1.
        return "BeautyFaceInfo{faceLift=" + faceLift + ", forehead=" + forehead + ", chin=" + chinWidth + "/"
                + chinHeight + ", nose=" + noseWidth + "/" + noseHeight + ", eye=" + eyeTilt + "/" + eyeDistance
                + "/" + eyeWidth + "/" + eyeHeight + ", mouth=" + mouthUpper + "/" + mouthLower + "/"
                + mouthWidth + ", smile=" + smile + "}";
    }
}
