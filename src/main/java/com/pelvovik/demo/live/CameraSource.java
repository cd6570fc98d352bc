/*
 * Wraps a legacy android.hardware.Camera that renders preview into a SurfaceTexture built on a
 * caller's GL texture id, and also copies each NV21 preview frame into a byte array. Callers first
 * open a camera with openCamera. They then call startPreview with a texture, which attaches the
 * output and allocates the byte buffer. After that, waitForFrame is called on the texture's GL
 * thread to latch frames. onFrameAvailable and waitForFrame share the frameReady flag under
 * frameLock. After switchCamera, startPreview must run again, because releaseCamera drops the
 * buffer and the preview output.
 */
package com.pelvovik.demo.live;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.alvaza.BaseVirtual;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览源：输出纹理帧与预览数据。
 */
public class CameraSource implements
        SurfaceTexture.OnFrameAvailableListener,
        Camera.PreviewCallback {
    private Camera camera;

    private SurfaceTexture surfaceTexture;
    private byte[] frameBuffer;
    /**
     * Set when the texture queues a new frame and cleared once waitForFrame latches it.
     */
    private volatile boolean frameReady;
    /**
     * Holds the requested size until a camera is configured, then the supported size chosen by
     * chooseBestPreviewSize; it also sizes the NV21 buffer.
     */
    private final BaseVirtual.Size previewSize = new BaseVirtual.Size(0, 0);
    /**
     * Degrees (0, 90, 180 or 270) to rotate camera images to match the display, computed in
     * openCamera.
     */
    private int orientation;
    private boolean frontFacing = true;
    private final Object frameLock = new Object();
    private final Context context;

    public CameraSource(Context context) {
        this.context = context;
        // Field initializers run before this body, so handlerThread already exists here even
        // though it is declared further down; starting it now gives startPreview a looper for
        // frame callbacks.
        handlerThread.start();
    }

    /**
     * Picks the first supported size whose area does not exceed the requested area and whose
     * width/height ratio is within 0.01 of the requested height/width, falling back to the
     * preferred video size. Example: a 720x1280 request gives inputRatio 1.778, so a supported
     * 1280x720 (ratio 1.778, equal area) is taken. With no match and no preferred size,
     * previewSize keeps the values openCamera set.
     */
    private void chooseBestPreviewSize(Camera.Parameters parameters, int inputWidth, int inputHeight) {
        Camera.Size bestSize = parameters.getPreferredPreviewSizeForVideo();
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        float inputRatio = 1.0f * inputHeight / inputWidth;
        for (Camera.Size size : supportedSizes) {
            int currentWidth = size.width;
            int currentHeight = size.height;
            if ((currentWidth * currentHeight <= inputWidth * inputHeight)) {
                float ratio = 1.0f * currentWidth / currentHeight;
                if (Math.abs(ratio - inputRatio) < 0.01) {
                    bestSize = size;
                    break;
                }
            }
        }
        if (bestSize != null) {
            previewSize.set(bestSize.width, bestSize.height);
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }
    }

    /**
     * An unrecognized rotation constant counts as 0 degrees.
     */
    private static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    public static boolean supportsValue(String value, List<String> supportedValues) {
        return ((supportedValues != null) && supportedValues.contains(value));
    }

    /**
     * Callbacks and the preview texture are detached before stopping and releasing, so no callback
     * runs against a released camera; the IOException from clearing the texture is ignored. With
     * no camera open, it only clears the buffer.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.setPreviewCallback(null);
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        frameBuffer = null;
    }

    /**
     * Latest NV21 preview frame, overwritten in place by onPreviewFrame; it is null until
     * startPreview runs with an open camera, and null again after releaseCamera.
     */
    public byte[] getFrameBuffer() {
        return frameBuffer;
    }

    public BaseVirtual.Size getPreviewSize() {
        return previewSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Returns early if a camera is already open, which is why switchCamera releases first. Opens
     * the first camera whose facing matches and computes orientation only in that case. If none
     * matches, Camera.open() takes the default back camera and orientation keeps its previous
     * value. Preview does not start here; startPreview must follow.
     */
    public void openCamera(
            boolean frontFacing,
            int previewWidth,
            int previewHeight) {

        // Camera already open.
        if (camera != null) {
            return;
        }

        previewSize.set(previewWidth, previewHeight);
        this.frontFacing = frontFacing;
        boolean openSuccess = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras =
                Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if ((frontFacing &&
                    info.facing ==
                            Camera.CameraInfo.CAMERA_FACING_FRONT) ||
                    (!frontFacing &&
                            info.facing ==
                                    Camera.CameraInfo.CAMERA_FACING_BACK)) {
                camera = Camera
                        .open(i);
                openSuccess = true;
            }
            // Front cameras are mirrored, so display rotation adds to the sensor offset, while
            // back cameras subtract it. Example: a back sensor at 90 with the display at 90 gives
            // (90-90+360)%360 = 0; a front sensor at 270 with the display at 90 gives 360%360 = 0.
            if (openSuccess) {// Compute relative rotation
                int degrees = 0;
                int cameraRotationOffset = info.orientation;
                degrees = getDisplayRotation(context);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    orientation = (cameraRotationOffset + degrees) % 360;
                } else { // back-facing
                    orientation = (cameraRotationOffset - degrees + 360) % 360;
                }
                break;
            }
        }

        if (camera == null) {
            camera = Camera.open();
        }
        // Camera.open() with no argument returns null on a device without a back camera.
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = camera
                .getParameters();

        // Continuous video focus mode
        List<String> focusModes = parameters
                .getSupportedFocusModes();
        if (supportsValue(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                focusModes)) {
            parameters
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        chooseBestPreviewSize(parameters, previewWidth, previewHeight);
        parameters
                .setRecordingHint(true);
        camera.setParameters(parameters);
    }


    /**
     * Releases the camera, then the SurfaceTexture, then lets the handler thread finish pending
     * messages and quit; a quit HandlerThread cannot be started again.
     */
    public void destroy() {
        releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        handlerThread.quitSafely();
    }

    private final HandlerThread handlerThread = new HandlerThread("CameraHandler");


    /**
     * Replaces any earlier SurfaceTexture with one bound to the given GL texture; without an open
     * camera, only the texture is created and no preview starts.
     */
    public void startPreview(int texture) {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(texture);
        if (camera != null) {
            // NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1,382,400 bytes.
            int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            frameBuffer = new byte[bufferSize];
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Deliver frame callbacks on the camera handler thread.
                    surfaceTexture.setOnFrameAvailableListener(this, new Handler(handlerThread.getLooper()));
                } else {
                    surfaceTexture.setOnFrameAvailableListener(this);
                }
                camera.setPreviewTexture(surfaceTexture);
                // Uses the plain preview callback rather than the buffered form, so each frame
                // arrives in a camera-owned array that onPreviewFrame copies out.
                camera.setPreviewCallback(this);
            } catch (IOException exception) {
                // Clearing the reference makes waitForFrame skip updateTexImage.
                surfaceTexture = null;
                throw new RuntimeException(exception);
            }
            camera.startPreview();
        }
    }

    /**
     * Reopens with the opposite facing at the current previewSize, which may already be the size
     * picked for the previous camera.
     */
    public void switchCamera() {
        releaseCamera();
        openCamera(!frontFacing, previewSize.width, previewSize.height);
    }

    /**
     * updateTexImage must run on the thread that owns the texture's GL context. When no frame is
     * flagged, this yields once and returns if there is still none, so it does not block;
     * otherwise it clears the flag and latches the newest frame.
     */
    public void waitForFrame() {
        if (surfaceTexture != null) {
            synchronized (frameLock) {
                while (!frameReady) {
                    Thread.yield();
                    if (frameReady)break;
                    else return;
                }
                frameReady = false;
                surfaceTexture.updateTexImage();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            if (frameReady) {
                Log.w("Camera", " frame could be dropped");
            }
            frameReady = true;
            frameLock.notifyAll();
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Copies at most the buffer length, so a frame larger than the allocated buffer is
        // truncated.
        System.arraycopy(bytes, 0, frameBuffer, 0, Math.min(frameBuffer.length, bytes.length));
    }
}
