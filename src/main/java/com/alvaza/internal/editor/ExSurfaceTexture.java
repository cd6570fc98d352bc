/*
 * Wraps an Android SurfaceTexture bound to a GL texture id and exposes it to a native peer, which
 * drives it through postEventFromNative by numeric event type. On API 21 and above,
 * frame-available callbacks arrive on the shared SurfaceThread handler and set a flag under lock.
 * A native wait request (type 1) blocks on that lock until the flag is set or the timeout passes.
 * It then latches the frame with updateTexImage and forwards the transform matrix to native code.
 * The native peer holds only a weak reference, so events for a collected object return null.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.alvaza.internal.editor.utils.EditorLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;

final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener, SurfaceTextureProvider {
    private int height;
    private final Object lock = new Object();
    private int width;
    // Native peer pointer, managed by the native side
    private long m_lNativeContext;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    /**
     * Set by onFrameAvailable and cleared when waitForFrame latches a frame; guarded by lock.
     */
    private boolean frameAvailable;
    private SurfaceTexture surfaceTexture;
    /**
     * Sixteen floats (a 4x4 matrix), all ones until the first latched frame overwrites them via
     * getTransformMatrix.
     */
    private float[] transformMatrix;
    private int textureId;
    private Surface surface;

    public ExSurfaceTexture(int textureId) {
        setupNative();
        Arrays.fill(this.transformMatrix = new float[16], 1.0f);
        this.textureId = textureId;
        this.surfaceTexture = new SurfaceTexture(textureId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The handler overload needs API 21 and delivers callbacks on the shared
            // SurfaceThread; the older overload uses the creating thread's looper, or the main
            // looper if that thread has none.
            this.surfaceTexture.setOnFrameAvailableListener(this, SurfaceThread.getInstance().getHandler());
        } else {
            this.surfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    /**
     * Only calls setDefaultBufferSize when the size differs from the last one set; both sides
     * start at 0, so the first positive size always applies.
     */
    private void setBufferSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.surfaceTexture.setDefaultBufferSize(width, height);
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Waits up to the given time for a new frame, then latches it and passes its
     * transform matrix to native code.
     */
    private boolean waitForFrame(int timeoutMs) {
        System.currentTimeMillis();
        synchronized (this.lock) {
            // If the flag is already set this returns at once; otherwise it waits once for up to
            // timeoutMs, and a timeout or a wakeup without a frame returns false instead of
            // waiting again. A timeout of 0 or less never waits, so an unset flag returns false
            // immediately.
            while (!this.frameAvailable) {
                boolean available;
                try {
                    if (timeoutMs > 0) {
                        this.lock.wait(timeoutMs);
                    }
                    available = this.frameAvailable;
                } catch (InterruptedException e) {
                    EditorLog.logInfo("AlvaZa(RendererTex)",
                            "updateTexImage called," + e.toString());
                    return false;
                }
                if (!available) {
                    return false;
                }
            }
            // updateTexImage latches only the newest buffer, so several frames signalled between
            // two waits are consumed as one.
            this.frameAvailable = false;
            try {
                // updateTexImage needs the GL context that owns the texture to be current on the
                // calling thread, which here is the native thread that posted the event.
                this.surfaceTexture.updateTexImage();
                this.surfaceTexture.getTransformMatrix(this.transformMatrix);
                native_setTransformMatrix(this.transformMatrix);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    private void setupNative() {
        native_setup(new WeakReference<>(this));
    }

    /**
     * Releases the Surface before its SurfaceTexture and unhooks the listener so no more callbacks
     * reach this object; on a second call the nulled fields make those steps no-ops.
     */
    public void release() {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        if (this.m_lNativeContext != 0) {
            this.native_release();
        }
        this.transformMatrix = null;
        this.frameListener = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (this.lock) {
            if (this.frameListener != null) {
                this.frameListener.onFrameAvailable(texture);
            }
            if (this.frameAvailable) {
                EditorLog.logWarning("AlvaZa(RendererTex)", " frame could be dropped");
            }
            this.frameAvailable = true;
            this.lock.notifyAll();
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Created lazily and cached; later type-2 events reuse it until a type-3 event or release
     * drops it.
     */
    protected Surface getSurface() {
        if (this.surface == null) {
            this.surface = new Surface(this.surfaceTexture);
        }
        return this.surface;
    }

    static native void native_init();

    private native void native_release();

    private native void native_finalize();

    private native void native_setup(Object texture);

    private native void native_setTransformMatrix(float[] matrix);

    // Called from native code
    private static Object postEventFromNative(Object thisReference, int type, int arg1, int arg2, Object object) {
        ExSurfaceTexture texture = ((WeakReference<ExSurfaceTexture>) thisReference).get();
        if (texture == null) {
            return null;
        }
        if (type == 1) {
            // Success boxes to Boolean.TRUE; failure is reported to native code as null, not
            // Boolean.FALSE.
            return texture.waitForFrame(arg1) ? true : null;
        }

        if (type == 2) {
            return texture.getSurface();
        }

        if (type == 3) {
            // Only the Surface wrapper goes; the SurfaceTexture stays usable, and the next type-2
            // event builds a new Surface.
            if (texture.surface != null) {
                texture.surface.release();
                texture.surface = null;
            }
        } else if (type == 4) {
            texture.release();
        } else if (type == 5 && arg1 > 0 && arg2 > 0) {
            texture.setBufferSize(arg1, arg2);
        } else if (type == 6) {
            return texture.getSurfaceTexture();
        }

        return null;
    }
}
