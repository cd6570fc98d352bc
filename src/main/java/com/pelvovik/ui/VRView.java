package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The panorama panel's control layer over the preview: a drag turns the view (across the width
 * half a turn about the vertical axis, across the height a quarter turn about the horizontal axis,
 * in degrees), a pinch zooms (zoom 1 as shot, down to 0 fully out), and the gyroscope, when
 * opened, turns it with the device. Every change goes to the listener with the picture's aspect.
 */
public class VRView extends View implements SensorEventListener {

    public interface OnVRListener {
        void onChange(float zoom, float aspect, float rotateX, float rotateY);

        void onTouchStart();

        void onTouchUp();
    }

    private OnVRListener listener;
    private boolean control;
    private float zoom = 1;
    private float aspect = 1;
    private float rotateX, rotateY;
    private float lastX, lastY;
    private long lastSensorTime;
    private final ScaleGestureDetector scaleDetector;
    private SensorManager sensorManager;

    public VRView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = (1 + (1 - zoom) * 5f) / detector.getScaleFactor();
                zoom = Math.max(0, Math.min(1, 1 - (scale - 1) / 5f));
                notifyChange();
                return true;
            }
        });
    }

    public void setListener(OnVRListener listener) {
        this.listener = listener;
    }

    /** Whether touches turn and zoom the view; without control they pass through. */
    public void setControl(boolean control) {
        this.control = control;
    }

    /**
     * The panorama's values as kept: scale 1 (as shot) to 6 (fully out) is zoom 1 to 0; rotations
     * in degrees.
     */
    public void initValue(float scale, float rotateX, float rotateY, float aspect) {
        this.zoom = Math.max(0, Math.min(1, 1 - (scale - 1) / 5f));
        this.rotateX = rotateX;
        this.rotateY = rotateY;
        this.aspect = aspect;
    }

    public void openSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor gyroscope = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            lastSensorTime = 0;
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void closeSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void release() {
        closeSensor();
        listener = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!control) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && getWidth() > 0 && getHeight() > 0) {
                    rotateY = (rotateY + (event.getX() - lastX) / getWidth() * 180) % 360;
                    rotateX = Math.max(-90, Math.min(90, rotateX + (event.getY() - lastY) / getHeight() * 90));
                    notifyChange();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastSensorTime != 0) {
            // rad/s over the time since the last reading, in degrees
            float seconds = (event.timestamp - lastSensorTime) / 1e9f;
            rotateX = Math.max(-90, Math.min(90, rotateX + (float) Math.toDegrees(event.values[0] * seconds)));
            rotateY = (rotateY + (float) Math.toDegrees(event.values[1] * seconds)) % 360;
            notifyChange();
        }
        lastSensorTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeSensor();
    }

    private void notifyChange() {
        if (listener != null) {
            listener.onChange(zoom, aspect, rotateX, rotateY);
        }
    }
}
