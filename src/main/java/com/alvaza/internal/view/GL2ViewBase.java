package com.alvaza.internal.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A surface view with its own render thread, on which its GlSurfaceCallback is told about the
 * surface (created, changed, destroyed) and asked for frames: on request in render mode 0, and
 * again and again in render mode 1. The native renderer makes its own GL
 * context, so the callback gets no GL handle. Subclasses set themselves up in initGl, once,
 * when the view is first attached.
 */
public abstract class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {

    public interface GlSurfaceCallback {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceDestroyed(GL10 gl);

        /**
         * Returns whether a frame was drawn.
         */
        boolean onDrawFrame(GL10 gl);
    }

    private static final long FRAME_MS = 16;

    private HandlerThread renderThread;
    private Handler renderHandler;
    private GlSurfaceCallback callback;
    private int renderMode;
    private int clientVersion = 2;
    private boolean initialized;
    private boolean surfaceReady;
    private boolean framePending;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            if (callback == null || !surfaceReady) {
                return;
            }
            callback.onDrawFrame(null);
            // Render mode 1 draws again and again, also through the frames the callback only
            // sets itself up in (not drawn), as a GL view's continuous mode does.
            if (renderMode == 1) {
                scheduleFrame(FRAME_MS);
            }
        }
    };

    public GL2ViewBase(Context context) {
        this(context, null);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Sets the view up (context version, renderer); runs once, when the view is first attached.
     */
    protected abstract void initGl(boolean supportsEs2, int version, boolean isGLES30);

    /**
     * Surface format and context version: a translucent surface lets the views below show.
     */
    protected void initView(boolean translucent, int version, boolean isGLES30) {
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        if (isGLES30) {
            clientVersion = 3;
        } else if (version > 0) {
            clientVersion = version;
        }
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
            initGl(true, clientVersion, clientVersion >= 3);
        } else if (callback != null) {
            startRenderThread();
        }
    }

    public void setRenderer(GlSurfaceCallback renderer) {
        this.callback = renderer;
        startRenderThread();
    }

    private synchronized void startRenderThread() {
        if (renderThread == null) {
            renderThread = new HandlerThread("GL2ViewBase");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
        if (mode == 1) {
            refresh();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Asks for one frame.
     */
    public void refresh() {
        scheduleFrame(0);
    }

    public synchronized void runOnRenderThread(Runnable runnable) {
        if (renderHandler != null) {
            renderHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    private synchronized void scheduleFrame(long delay) {
        if (renderHandler != null && !framePending) {
            framePending = true;
            renderHandler.postDelayed(drawFrame, delay);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                surfaceReady = true;
                if (callback != null) {
                    callback.onSurfaceCreated(null, null);
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSurfaceChanged(null, width, height);
                }
            }
        });
        refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                surfaceReady = false;
                if (callback != null) {
                    callback.onSurfaceDestroyed(null);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            if (renderThread != null) {
                renderThread.quitSafely();
                renderThread = null;
                renderHandler = null;
                framePending = false;
            }
        }
        super.onDetachedFromWindow();
    }
}
