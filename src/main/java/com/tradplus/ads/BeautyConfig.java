package com.tradplus.ads;

import java.util.ArrayList;

/**
 * What the picture beauty screen has set: the skin levels (beauty, ruddy, whitening; 0..1) for
 * the whole picture and, per face, the face's own values (found by the face's id).
 */
public class BeautyConfig {
    private final ArrayList<BeautyFace> faces = new ArrayList<>();
    private float beauty;
    private float ruddy;
    private float whitening;

    /**
     * Keeps the face's values, in place of those kept for a face of the same id.
     */
    public void addFace(BeautyFace face) {
        BeautyFace old = findFace(face.getId());
        if (old != null) {
            faces.remove(old);
        }
        faces.add(face);
    }

    /**
     * @return the values kept for the face with this id, or null
     */
    public BeautyFace findFace(int id) {
        for (BeautyFace face : faces) {
            if (face.getId() == id) {
                return face;
            }
        }
        return null;
    }

    public ArrayList<BeautyFace> getFaces() {
        return faces;
    }

    public float getBeauty() {
        return beauty;
    }

    public float getRuddy() {
        return ruddy;
    }

    public float getWhitening() {
        return whitening;
    }

    public void setBeauty(float beauty) {
        this.beauty = beauty;
    }

    public void setRuddy(float ruddy) {
        this.ruddy = ruddy;
    }

    public void setWhitening(float whitening) {
        this.whitening = whitening;
    }
}
