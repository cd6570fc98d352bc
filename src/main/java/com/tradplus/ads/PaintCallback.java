package com.tradplus.ads;

import com.pelvovik.model.AnimPaint;

/**
 * A panel that opens the animation paint picker and takes the paint chosen there.
 */
public interface PaintCallback {
    void onPaintResult(AnimPaint paint);
}
