/*
 * Keeps an item's area as a centre point plus a size and converts it to and from Android
 * rectangles and template json. getShowRectF puts each edge half the width or height away from the
 * centre, setShowRectF goes back the other way, and getShowRect rounds each edge to whole pixels.
 * The two hide flags leave the centre or size pairs out of the written json. readJson keeps the
 * current value of any key the json lacks.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An area of a template item: its centre (x, y) and size, as a template's json keeps it.
 */
public class SizeInfo {
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public float x;
    public float y;
    public float width;
    public float height;
    private boolean hideXY;
    private boolean hideWH;

    public SizeInfo() {
    }

    /**
     * The json leaves the centre out.
     */
    public void setHideXY() {
        hideXY = true;
    }

    /**
     * The json leaves the size out.
     */
    public void setHideWH() {
        hideWH = true;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public PointF getPintF() {
        return new PointF(x, y);
    }

    public void setPintF(PointF point) {
        x = point.x;
        y = point.y;
    }

    public RectF getShowRectF() {
        // For example, centre (100, 50) and size 40 by 20 give left 80, top 40, right 120 and
        // bottom 60.
        return new RectF(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
    }

    public Rect getShowRect() {
        RectF r = getShowRectF();
        // Each edge is rounded on its own, so the Rect's width can differ by one from the width
        // field.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public void setShowRectF(RectF rect) {
        x = rect.centerX();
        y = rect.centerY();
        width = rect.width();
        height = rect.height();
    }

    public void setShowRectF(Rect rect) {
        setShowRectF(new RectF(rect));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!hideXY) {
                json.put(KEY_X, x);
                json.put(KEY_Y, y);
            }
            if (!hideWH) {
                json.put(KEY_WIDTH, width);
                json.put(KEY_HEIGHT, height);
            }
        } catch (JSONException e) {
            // A NaN or infinite value makes put throw, and the json then holds only the keys put
            // before it.
            return json;
        }
        return json;
    }

    /**
     * @return false when there is no json
     */
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Each fallback is the field's current value, so a json naming only width and height
        // leaves the centre as it was.
        x = (float) json.optDouble(KEY_X, x);
        y = (float) json.optDouble(KEY_Y, y);
        width = (float) json.optDouble(KEY_WIDTH, width);
        height = (float) json.optDouble(KEY_HEIGHT, height);
        return true;
    }
}
