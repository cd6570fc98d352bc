/*
 * Drives rendering of a GL2ViewBase through a native renderer, acting as the view's GL surface
 * callback. onDrawFrame runs a state machine held in state: 1 configures the native renderer and
 * colors after a new surface, 2 computes the viewport, 3 resends a resize, 4 resets, and 5 renders
 * frames. Setters and native events push state back down to force the matching step on the next
 * frame. Native code calls postEventFromNative with numbered events to create ExSurfaceTexture
 * inputs, request redraws, deliver bitmaps and reach the owner's callbacks. Render state is
 * guarded by synchronizing on viewport, and nothing is drawn until scale is above 0.
 */
package com.alvaza.internal.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SurfaceRenderer implements GL2ViewBase.GlSurfaceCallback {
    private ArrayList<ExSurfaceTexture> textures;
    private RendererHandler handler;
    private GL2ViewBase view;
    private MessageCallback messageCallback;
    private RenderListener renderListener;
    private BitmapCallback bitmapCallback;
    private EventHandler eventHandler;
    /**
     * 1 uses M.fitRectByRatio, 2 uses M.fitRectByAspect, and any other value makes the viewport
     * cover the whole view.
     */
    private int fitMode;
    /**
     * Starts at 0; onDrawFrame stays in state 2 without drawing until this is set above 0.
     */
    private float scale;
    /**
     * Marks a type-2 resize that is still owed; state 2 sends it after computing the viewport and
     * then clears it.
     */
    private boolean pendingResize;
    /**
     * Set on a real size change; state 2 then returns once without drawing, and the next rendered
     * frame passes flag 4 and clears it.
     */
    private boolean sizeChanged;
    private boolean paused;
    private int state;
    private int viewWidth;
    private int viewHeight;

    private int borderColor;
    private int gapColor;
    /**
     * Passed as flag 2 on every frame until native_renderFrame returns 2.
     */
    private boolean forceFrame;
    /**
     * Cap on the longer side of the size sent as configureRenderer type 1; see setMaxSize.
     */
    private int maxSize;
    // Native peer pointer, managed by the native side
    private long m_lNativeContext;
    /**
     * Current GL viewport rectangle; also the lock for the render state fields.
     */
    private final Rect viewport;

    public SurfaceRenderer(GL2ViewBase view) {
        if (view == null) {
            throw new NullPointerException("GL2View is null");
        }

        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }

        this.fitMode = 1;
        this.borderColor = Color.BLACK;
        this.gapColor = Color.BLACK;
        this.viewport = new Rect();
        this.state = 0;
        this.scale = 0;
        this.view = view;
        initHandler();
        this.setMaxSize(0);
    }

    /**
     * Binds RendererHandler to the calling thread's looper, or to the main looper if there is
     * none, so type-6 native messages reach messageCallback there. Native code gets only a weak
     * reference, so it does not keep this renderer alive.
     */
    private void initHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new RendererHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.handler = new RendererHandler(this, looper);
            } else {
                this.handler = null;
            }
        }
        this.native_setup(new WeakReference(this));
    }

    /**
     * Example: on a 1080x2340 display at API 28, mx is 960, so size 0 gives min(2340, 960) = 960
     * and size 1280 gives 1280. A display 720 px wide or less, or API below 21, uses 720, and the
     * result never exceeds the longer display side.
     */
    public SurfaceRenderer setMaxSize(int size) {
        int mx = (android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels > 720 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 960 : 720);

        this.maxSize = Math.min(Math.max(android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels,
                android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels), Math.max(
                size, mx));

        return this;
    }

    public SurfaceRenderer setMessageCallback(MessageCallback callback) {
        this.messageCallback = callback;
        return this;
    }

    /**
     * The field is replayed in state 1 after a new surface; the runnable reads it when it runs, so
     * if several calls are queued, the last color wins. It is sent as configureRenderer type 3
     * with key 4, while the border color uses key 3.
     */
    public void setGapColor(int color) {
        this.gapColor = color;
        this.view.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                configureRenderer(3, 4, gapColor);
            }
        });
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        this.view.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                configureRenderer(3, 3, borderColor);
            }
        });
    }

    /**
     * A change drops state back to 2 through requestRender, so the viewport is recomputed on the
     * next frame; an equal value does nothing.
     */
    public void setFitMode(int mode) {
        synchronized (this.viewport) {
            if (this.fitMode != mode) {
                this.fitMode = mode;
                this.requestRender();
            }
        }
    }

    public void setScale(float scale) {
        synchronized (this.viewport) {
            if (this.scale != scale) {
                this.scale = scale;
                this.requestRender();
            }
        }
    }

    /**
     * Resuming also sets render mode 1 so drawing restarts; pausing only sets the flag that
     * onDrawFrame checks first.
     */
    public void setPaused(boolean pause) {
        synchronized (this.viewport) {
            this.paused = pause;
            if (!pause && this.view != null) {
                this.view.setRenderMode(1);
            }
        }
    }

    /**
     * Renders nothing until the surface is created again (state 0 until onSurfaceCreated).
     */
    public void stop() {
        synchronized (this.viewport) {
            this.state = 0;
        }
    }

    public void setEventHandler(EventHandler handler) {
        this.eventHandler = handler;
    }

    /**
     * Same teardown as release, but it calls native_finalize; both skip the native call when
     * m_lNativeContext is 0.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.m_lNativeContext != 0) {
                this.native_finalize();
            }

            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }

            this.view = null;
            this.messageCallback = null;
            this.renderListener = null;
            this.bitmapCallback = null;
            this.eventHandler = null;
        } finally {
            super.finalize();
        }
    }

    /**
     * After this, view is null, so setFitMode, setScale and other paths through requestRender
     * throw IllegalStateException.
     */
    public void release() {
        if (this.m_lNativeContext != 0) {
            this.native_release();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.view = null;
        this.messageCallback = null;
        this.renderListener = null;
        this.bitmapCallback = null;
        this.eventHandler = null;
    }

    /**
     * Every frame passes flag 2 until a render returns code 2.
     */
    public void forceFrame() {
        synchronized (this.viewport) {
            this.forceFrame = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;
            this.requestRender();
            this.sizeChanged = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.state = 1;
        // A new surface ends the pause that the view set when the old one was destroyed.
        this.setPaused(false);
        this.view.setRenderMode(1);
        this.invalidateSize();
        this.forceFrame();
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        this.releaseTextures();
        this.native_viewDestroyed();
        if (this.renderListener != null) {
            this.renderListener.onDetached(this);
        }
    }

    @Override
    public boolean onDrawFrame(GL10 gl) {
        synchronized (this.viewport) {
            // Frames are skipped while paused; setPaused(false) resumes rendering.
            if (this.view == null || this.paused) {
                return false;
            }
            byte flags;
            switch (this.state) {
                case 1: {
                    // Type 0 reaches native_initRenderer before both colors; returning here leaves
                    // state 2 for the next frame.
                    this.state = 2;
                    this.configureRenderer(0, 0, 0);
                    this.configureRenderer(3, 3, this.borderColor);
                    this.configureRenderer(3, 4, this.gapColor);
                    return false;
                }
                case 2: {
                    // With a side of 0 or no scale yet, it stays in state 2 and draws nothing.
                    if (this.viewWidth != 0 && this.viewHeight != 0 && this.scale > 0) {
                        switch (this.fitMode) {
                            case 1: {
                                M.fitRectByRatio(
                                        this.viewWidth, this.viewHeight, this.scale,
                                        this.viewport);
                                break;
                            }
                            case 2: {
                                M.fitRectByAspect(
                                        this.scale, this.viewWidth, this.viewHeight,
                                        this.viewport);
                                break;
                            }
                            default: {
                                this.viewport.set(0, 0, this.viewWidth, this.viewHeight);

                            }
                        }
                        // The viewport size, not the view size, is sent as type 1, so the native
                        // render size follows fit mode and scale before configureRenderer applies
                        // the maxSize cap.
                        GLES20.glViewport(this.viewport.left, this.viewport.top,
                                this.viewport.width(), this.viewport.height());
                        this.configureRenderer(1, this.viewport.width(), this.viewport.height());
                        if (this.pendingResize) {
                            this.configureRenderer(2, this.viewport.width(), this.viewport.height());
                            this.pendingResize = false;
                        }
                        this.state = 5;
                        // After a resize, one more frame is requested and this one is skipped, so
                        // the first drawn frame carries flag 4.
                        if (this.sizeChanged) {
                            this.view.setRenderMode(1);
                            return false;
                        }
                        break;
                    }
                    return false;

                }
                // Entered from native event 3: sends type 2 with the existing viewport size
                // without recomputing it.
                case 3: {
                    this.configureRenderer(2, this.viewport.width(), this.viewport.height());
                    this.pendingResize = false;
                    this.state = 5;
                    break;
                }
                // Entered from native event 4: resets native state and returns to 5 without
                // drawing this pass.
                case 4: {
                    this.native_reset();
                    this.state = 5;
                    return false;
                }
                case 5: {
                    GLES20.glViewport(this.viewport.left, this.viewport.top, this.viewport.width(),
                            this.viewport.height());
                    // Bit 1 means onPrepareFrame returned 1, bit 2 means a forced frame, and bit 4
                    // means a size change; for example, a forced frame right after a resize with
                    // no listener gives 6.
                    flags = 0;
                    // Render mode 0 means later frames need native event 1 or a state change to be
                    // requested.
                    this.view.setRenderMode(0);
                    int on;
                    if (this.renderListener != null) {
                        on = this.renderListener.onPrepareFrame(this);
                        // -1 skips the frame before native code runs; sizeChanged and forceFrame
                        // stay set for the next attempt.
                        if (on == -1) {
                            return false;
                        }
                    } else {
                        on = 0;
                    }
                    if (on == 1) {
                        flags = (byte) (flags | 1);
                    }
                    if (this.forceFrame) {
                        flags = (byte) (flags | 2);
                    }
                    if (this.sizeChanged) {
                        flags = (byte) (flags | 4);
                        this.sizeChanged = false;
                    }
                    // A negative code makes this return false and code 2 ends forced framing; the
                    // code is passed unchanged to onFrameRendered.
                    long code = this.native_renderFrame(flags);
                    boolean result = true;
                    if (code < 0) {
                        result = false;
                    }
                    if (code == 2) {
                        this.forceFrame = false;
                    }
                    if (this.renderListener != null) {
                        this.renderListener.onFrameRendered(this, code);
                    }
                    return result;
                }
                default: {
                    return false;
                }
            }
            // States 2 and 3 end here with state already 5: render mode 0 and nothing drawn this
            // pass.
            this.view.setRenderMode(0);
            return false;
        }
    }

    /**
     * Handles native event 2 with a GL texture id; the wrapper is kept so onSurfaceDestroyed can
     * release it, and native code receives it as a SurfaceTextureProvider.
     */
    private com.alvaza.internal.editor.SurfaceTextureProvider createTexture(int textureId) {
        ExSurfaceTexture texture = new ExSurfaceTexture(textureId);
        if (this.textures == null) {
            this.textures = new ArrayList<>();
        }

        this.textures.add(texture);
        return texture;
    }

    /**
     * The list is dropped entirely; the next createTexture starts a new one.
     */
    private void releaseTextures() {
        if (this.textures != null) {
            for (ExSurfaceTexture texture : this.textures) {
                texture.release();
            }

            this.textures.clear();
            this.textures = null;
        }
    }

    /**
     * Lowers any state above 2 to 2 so the viewport is recomputed; a queued type-3 resize is kept
     * in pendingResize. States 0 and 1 are left alone, and a released renderer throws.
     */
    private void requestRender() {
        if (this.state > 2) {
            if (this.state == 3) {
                this.pendingResize = true;
            }

            this.state = 2;
        }
        if (this.view != null) {
            this.view.setRenderMode(1);
        } else {
            throw new IllegalStateException("GLView is null.");
        }
    }

    /**
     * 0xffffffff is -1 as an int, which no real surface size matches.
     */
    public void invalidateSize() {
        this.viewHeight = 0xffffffff;
        this.viewWidth = 0xffffffff;
    }

    /**
     * For type 1, a longer side above maxSize is scaled down and the short side is rounded up to
     * even. Example: 1920x1080 with maxSize 960 gives (int)540 + 1 & ~1 = 540, so 960x540. A
     * square 1200x1200 gives 960 * 540 = 518400, whose root 720 is kept even, so 720x720.
     * onSizeChanging sees the capped size before native code does.
     */
    private void configureRenderer(int type, int arg1, int arg2) {
        if (type == 1 && arg1 > 0 && arg2 > 0) {
            int max = Math.max(arg1, arg2);
            if (max > this.maxSize) {
                float ratio = (float) arg1 / arg2;
                if (ratio == 1.0f) {
                    int size = this.maxSize * ((int) (this.maxSize / 1.7777778f) + 1 & 0xfffffffe);
                    arg1 = arg2 = ((int) Math.floor(Math.pow(size, 0.5f)) + 1 & 0xfffffffe);
                } else if (arg1 >= arg2) {
                    arg2 = (int) (this.maxSize * (float) arg2 / arg1) + 1 & 0xfffffffe;
                    arg1 = this.maxSize;
                } else {
                    arg1 = (int) (this.maxSize * (float) arg1 / arg2) + 1 & 0xfffffffe;
                    arg2 = this.maxSize;
                }
            }
        }

        if (type == 1 && this.renderListener != null) {
            this.renderListener.onSizeChanging(this, arg1, arg2);
        }

        this.native_initRenderer(type, arg1, arg2);
        if (type == 1 && this.renderListener != null) {
            this.renderListener.onRendererConfigured(this);
        }

    }

    private void refreshView() {
        this.view.refresh();
    }

    protected static void initNativeLibs() {
        Canvas.nativeInit();

        native_init();

        ExSurfaceTexture.native_init();
    }

    private static native void native_init();
    private native void native_release();
    private native void native_viewDestroyed();

    private native void native_reset();


    private native void native_finalize();

    private native void native_setup(Object renderer);

    private native void native_initRenderer(int type, int arg1, int arg2);

    private native long native_renderFrame(int flags);

    // Called from native code
    private static Object postEventFromNative(Object thisReference, int type, final int arg1,
                                              final int arg2, Object object) {
        final SurfaceRenderer renderer = ((WeakReference<SurfaceRenderer>) thisReference).get();
        if (renderer == null) {
            return null;
        }
        if (type == 2) {
            return renderer.createTexture(arg1);
        }
        if (type == 8) {
            if (renderer.bitmapCallback != null && object instanceof ByteBuffer) {
                ByteBuffer buffer = (ByteBuffer) object;
                ((Buffer) buffer).rewind();
                Bitmap bitmap;
                bitmap = Bitmap.createBitmap(arg1, arg2, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                renderer.bitmapCallback.onBitmap(renderer, bitmap);
            }
        } else {
            if (renderer.m_lNativeContext == 0) {
                EditorLog.logWarning("AlvaZa(EditorRenderer)",
                        "Surface renderer went away with unhandled events");
                return null;
            }
            switch (type) {
                case 1: {
                    // If it is already rendering, the view refreshes at once; otherwise the check
                    // is repeated on the render thread, and a refresh that arrives during setup is
                    // dropped.
                    if (renderer.state == 5) {
                        renderer.refreshView();
                    } else {
                        renderer.view.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                if (renderer.state == 5) {
                                    renderer.refreshView();
                                }
                            }
                        });
                    }
                    break;
                }
                case 3: {
                    synchronized (renderer.viewport) {
                        // States 4 and 5 drop to 3 so the next frame resends type 2; in earlier
                        // states it only sets pendingResize, which state 2 applies.
                        if (renderer.state > 3) {
                            renderer.state = 3;
                            renderer.view.setRenderMode(1);
                        } else {
                            renderer.pendingResize = true;
                        }
                    }
                    break;
                }
                case 4: {
                    synchronized (renderer.viewport) {
                        // Only state 5 drops to 4, but a frame is requested in every state.
                        if (renderer.state > 4) {
                            renderer.state = 4;
                        }
                        renderer.view.setRenderMode(1);
                    }
                    break;
                }
                case 5: {
                    renderer.view.runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            renderer.configureRenderer(3, arg1, arg2);
                        }
                    });
                    break;
                }
                case 6: {
                    RendererHandler handler = renderer.handler;
                    if (handler != null) {
                        handler.obtainMessage(6, arg1, arg2).sendToTarget();
                    }
                    break;
                }
                case 7: {
                    if (renderer.eventHandler != null) {
                        return renderer.eventHandler.handleEvent(renderer, arg1, arg2, object);
                    }
                    break;
                }
                default: {
                    EditorLog.logError("AlvaZa(EditorRenderer)",
                            "Unknown message type " + type);
                }
            }
        }

        return null;
    }


    public void setBitmapCallback(BitmapCallback callback) {
        this.bitmapCallback = callback;
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    /**
     * Holds the renderer weakly so queued messages don't keep it alive; only what 6 is acted on.
     */
    private static class RendererHandler extends Handler {
        private WeakReference<SurfaceRenderer> rendererRef;

        public RendererHandler(SurfaceRenderer renderer, Looper looper) {
            super(looper);
            rendererRef = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(Message message) {
            if (rendererRef == null || rendererRef.get() == null) {
                EditorLog.logWarning("AlvaZa(EditorRenderer)",
                        "Renderer went away with unhandled events");
                return;
            }
            SurfaceRenderer renderer = rendererRef.get();
            if (renderer != null) {
                if (message.what == 6 && renderer.messageCallback != null) {
                    renderer.messageCallback.onMessage(renderer, message.arg1, message.arg2, null);
                }

            }
        }
    }

    /**
     * onPrepareFrame returns -1 to skip a frame, 1 to set flag 1, and anything else for neither;
     * onRendererConfigured follows the type-1 native call.
     */
    public interface RenderListener {
        void onRendererConfigured(SurfaceRenderer renderer);

        void onSizeChanging(SurfaceRenderer renderer, int width, int height);

        void onFrameRendered(SurfaceRenderer renderer, long timeMs);

        int onPrepareFrame(SurfaceRenderer renderer);

        void onDetached(SurfaceRenderer renderer);
    }

    /**
     * Called on the thread that posted native event 8, with a newly created bitmap.
     */
    public interface BitmapCallback {
        void onBitmap(SurfaceRenderer renderer, Bitmap bitmap);
    }

    /**
     * The long result goes back to native code for event 7; with no handler, native code gets
     * null.
     */
    public interface EventHandler {
        long handleEvent(SurfaceRenderer renderer, int what, int extra, Object object);
    }

    /**
     * Runs on RendererHandler's looper; object is null in the only call shown.
     */
    public interface MessageCallback {
        void onMessage(SurfaceRenderer renderer, int what, int extra, Object object);

    }
}
