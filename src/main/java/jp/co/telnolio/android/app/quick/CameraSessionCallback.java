/*
 * Starts the camera preview once the capture session is configured. It stores the session on the
 * activity and sets continuous-picture autofocus and auto-flash exposure on the shared preview
 * builder. It then repeats the built request with the activity's capture callback on its
 * background handler; a failed configuration only shows a toast.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

class CameraSessionCallback extends CameraCaptureSession.StateCallback {
	final AmainTow tow;

	CameraSessionCallback(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onConfigured(CameraCaptureSession session) {
		// If the camera was already closed by this point, the session is not stored or used.
		if (tow.cameraDevice == null) {
			return;
		}
		tow.captureSession = session;
		try {
			tow.previewRequestBuilder.set(
					CaptureRequest.CONTROL_AF_MODE,
					CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			tow.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
					CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			tow.previewRequest = tow.previewRequestBuilder.build();
			tow.captureSession.setRepeatingRequest(tow.previewRequest,
					tow.captureCallback, tow.backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
		tow.showToast("Failed");
	}
}
