package com.alvaza.models;

/**
 * The face beauty and reshape amounts of a camera preview or a media (0 = unchanged). The skin
 * amounts (beauty, whitening, ruddy) run 0..1; the reshape amounts may go both ways.
 */
public class BeautyValue {

    /** Skin smoothing. */
    public float beauty;
    public float whitening;
    public float ruddy;
    public float thin_face;
    public float small_face;
    public float narrow_face;
    public float eye_size;
    public float eye_height;
    public float binocular_spacing;
    public float eyetail_elevation;
    public float eyebrow_thickness;
    public float eyebrow_height;
    public float eyebrow_spacing;
    public float eyebrow_tail_elevation;
    public float nose_width;
    public float nose_height;
    public float small_mouth;

    /** @return true when any amount differs from 0, i.e. the face has to be processed */
    public boolean isModify() {
        for (float value : toArray()) {
            if (value != 0f) {
                return true;
            }
        }
        return false;
    }

    /** The amounts in the order of the fields (what a media's parcel keeps). */
    float[] toArray() {
        return new float[]{beauty, whitening, ruddy, thin_face, small_face, narrow_face, eye_size, eye_height,
                binocular_spacing, eyetail_elevation, eyebrow_thickness, eyebrow_height, eyebrow_spacing,
                eyebrow_tail_elevation, nose_width, nose_height, small_mouth};
    }

    /** The value {@link #toArray()} gave; null for null. */
    static BeautyValue fromArray(float[] a) {
        if (a == null) {
            return null;
        }
        BeautyValue v = new BeautyValue();
        v.beauty = a[0];
        v.whitening = a[1];
        v.ruddy = a[2];
        v.thin_face = a[3];
        v.small_face = a[4];
        v.narrow_face = a[5];
        v.eye_size = a[6];
        v.eye_height = a[7];
        v.binocular_spacing = a[8];
        v.eyetail_elevation = a[9];
        v.eyebrow_thickness = a[10];
        v.eyebrow_height = a[11];
        v.eyebrow_spacing = a[12];
        v.eyebrow_tail_elevation = a[13];
        v.nose_width = a[14];
        v.nose_height = a[15];
        v.small_mouth = a[16];
        return v;
    }
}
