/*
 * Shows a live camera picture in a TextureView placed into a caller's layout, with one shared
 * instance for the whole app. attachPreview stores the parent and the size listener, then builds
 * the view. The camera opens once the view's surface exists and is released when that surface goes
 * away or before any reopen. openCamera picks the largest preview size, records its upright aspect
 * ratio and then tells the listener, which can size the window from getAspectRatio.
 */
package com.sr.uisdk.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * The camera picture in the floating camera window: a texture view in the window's layout showing
 * the front camera (the back one after a switch). The window takes its height from
 * getAspectRatio once the camera is open.
 */
public class CameraPreview {
    private static final String TAG = "CameraPreview";
    private static CameraPreview instance;

    private Context context;
    private ViewGroup parent;
    private OnSizeChangedListener sizeListener;
    private AutoFitTextureView textureView;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Width over height of the picture as shown (portrait): 9/16 until a camera says otherwise.
     */
    private float aspectRatio = 9f / 16f;

    public static CameraPreview getInstance() {
        if (instance == null) {
            instance = new CameraPreview();
        }
        return instance;
    }

    private CameraPreview() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Puts a new texture view into the parent; the camera opens once its surface is there.
     */
    public void attachPreview(ViewGroup parent, OnSizeChangedListener listener) {
        this.parent = parent;
        this.sizeListener = listener;
        rebuildTextureView();
    }

    /**
     * Replaces any earlier texture view, so the parent holds only one. Does nothing until
     * attachPreview has set a parent.
     */
    public void rebuildTextureView() {
        if (parent == null) {
            return;
        }
        if (textureView != null) {
            parent.removeView(textureView);
        }
        // Uses the parent's context when setContext was never called.
        textureView = new AutoFitTextureView(context != null ? context : parent.getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the view release the surface texture itself, so the camera
                // is stopped first.
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        parent.addView(textureView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A surface that already exists brings no onSurfaceTextureAvailable call, so the camera is
        // opened here in that case.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    /**
     * Switches between the front and the back camera.
     */
    public void reopenCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The old camera is released before the other one opens. With no available surface, the
        // new facing waits for the next onSurfaceTextureAvailable.
        release();
        if (textureView != null && textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    public void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    private void openCamera(SurfaceTexture surface) {
        // Releasing first keeps at most one Camera open when this runs again for the same surface.
        release();
        int id = findCamera(facing);
        if (id < 0) {
            Log.e(TAG, "openCamera: no camera facing " + facing);
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = largestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
                // Preview sizes are landscape; the window shows them upright.
                int shortSide = Math.min(size.width, size.height);
                int longSide = Math.max(size.width, size.height);
                // For a 1920x1080 preview, shortSide is 1080, longSide is 1920 and aspectRatio is
                // 0.5625. With no preview sizes the previous ratio stays.
                aspectRatio = shortSide / (float) longSide;
                textureView.setAspectRatio(shortSide, longSide);
            }
            // A fixed quarter turn shows the landscape picture upright; the device's current
            // rotation is not read.
            camera.setDisplayOrientation(90);
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera: " + e);
            release();
            return;
        }
        if (sizeListener != null) {
            // Passes the parent's current orientation, a Configuration ORIENTATION_ value, only
            // after the preview has started.
            sizeListener.onSizeChanged(parent.getResources().getConfiguration().orientation);
        }
    }

    /**
     * Returns the first camera with the given facing. With none, it returns camera 0 if any camera
     * exists, else -1, so a back-only device opens its back camera while facing is front.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /**
     * Picks the largest by pixel area, keeping the earlier entry on equal areas. Returns null for
     * a null or empty list.
     */
    private static Camera.Size largestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }
}
