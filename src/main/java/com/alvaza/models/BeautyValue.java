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
        float[] values = {beauty, whitening, ruddy, thin_face, small_face, narrow_face, eye_size, eye_height,
                binocular_spacing, eyetail_elevation, eyebrow_thickness, eyebrow_height, eyebrow_spacing,
                eyebrow_tail_elevation, nose_width, nose_height, small_mouth};
        for (float value : values) {
            if (value != 0f) {
                return true;
            }
        }
        return false;
    }
}
