/*
 * Exposes a SurfaceTexture; ExSurfaceTexture implements it and is handed to native code through
 * this type.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureProvider {
    SurfaceTexture getSurfaceTexture();
}
