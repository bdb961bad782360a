/*
 * Tracks the camera device for the activity, and every callback first releases the activity's
 * camera lock. Opening stores the device and starts the preview session. Disconnection or an error
 * closes the device and clears the reference, and an error also returns to the top screen.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.camera2.CameraDevice;

class CameraStateCallback extends CameraDevice.StateCallback {
	final AmainTow tow;

	CameraStateCallback(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onOpened(CameraDevice cameraDevice) {
		tow.cameraLock.release();
		tow.cameraDevice = cameraDevice;
		tow.createCameraPreviewSession();
	}

	@Override
	public void onDisconnected(CameraDevice cameraDevice) {
		tow.cameraLock.release();
		cameraDevice.close();
		tow.cameraDevice = null;
	}

	@Override
	public void onError(CameraDevice cameraDevice, int error) {
		tow.cameraLock.release();
		cameraDevice.close();
		tow.cameraDevice = null;
		tow.goToTopActivity();
	}
}
