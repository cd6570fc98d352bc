/*
 * Reads and changes white balance and exposure settings on the current Camera. Every method first
 * checks that a camera has been set and that the CameraSupport reports it open. When that check
 * fails, setters and boolean queries return false and list or string getters return null. Setters
 * follow a get, modify, setParameters sequence, and a RuntimeException on that path is printed and
 * turned into the same false or null. isAutoExposureLockSupported has no catch, so an exception
 * from getParameters() reaches the caller.
 */
package com.alvaza.recorder;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.tradplus.ads.CameraUtils;

import java.util.List;

public class CameraParamsController {

	private Camera camera;
	private CameraSupport cameraSupport;

	public CameraParamsController(CameraSupport cameraSupport) {
		this.cameraSupport = cameraSupport;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	/**
	 * Returns true only when setParameters() completed without throwing.
	 */
	public boolean setAutoWhiteBalanceLock(boolean locked) {
		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				Parameters parameters = camera.getParameters();
				parameters.setAutoWhiteBalanceLock(locked);
				camera.setParameters(parameters);
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();

			}

		}
		return false;
	}

	/**
	 * A null result means either that no open camera is available or that reading failed.
	 */
	public List<String> getSupportedWhiteBalance() {
		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				Parameters parameters = camera.getParameters();
				return parameters.getSupportedWhiteBalance();
			} catch (RuntimeException e) {
				e.printStackTrace();

			}

		}

		return null;

	}

	public String getWhiteBalance() {

		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				Parameters parameters = camera.getParameters();
				return parameters.getWhiteBalance();
			} catch (RuntimeException e) {
				e.printStackTrace();

			}

		}

		return null;

	}

	public boolean isAutoExposureLockSupported() {
		if (camera != null && cameraSupport.isCameraOpened()) {
			Parameters parameters = camera.getParameters();
			return parameters != null && parameters.isAutoExposureLockSupported();
		}
		return false;
	}

	public boolean setAutoExposureLock(boolean locked) {
		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				Parameters parameters = camera.getParameters();
				parameters.setAutoExposureLock(locked);
				camera.setParameters(parameters);
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();

			}

		}

		return false;

	}

	public boolean isAutoWhiteBalanceLocked() {
		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				return camera.getParameters().getAutoWhiteBalanceLock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean setWhiteBalance(String value) {
		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				Parameters parameters = camera.getParameters();
				parameters.setWhiteBalance(value);
				camera.setParameters(parameters);
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();

			}
		}

		return false;
	}

	public boolean isAutoExposureLocked() {

		if (camera != null && cameraSupport.isCameraOpened()) {
			try {
				Parameters parameters = camera.getParameters();
				return parameters.getAutoExposureLock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}

		return false;

	}

	/**
	 * statusCamera is handed unchanged to CameraUtils.setExposureCompensation, and its result is
	 * returned.
	 */
	public boolean setCameraFeature(int statusCamera) {
		if (camera != null && cameraSupport.isCameraOpened()) {
			return CameraUtils.setExposureCompensation(camera, statusCamera);
		}
		return false;
	}

}
