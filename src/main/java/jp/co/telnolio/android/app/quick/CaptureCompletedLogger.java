/*
 * Once a capture completes, logs the shared static photo path and then calls unlockFocus on the
 * activity. photoPath must be non-null by then, because toString is called on it.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

class CaptureCompletedLogger extends CameraCaptureSession.CaptureCallback {
	final AmainTow tow;

	CaptureCompletedLogger(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onCaptureCompleted(CameraCaptureSession session,
			CaptureRequest request, TotalCaptureResult result) {
		Log.d("Camera2BasicFragment", AmainTow.photoPath.toString());
		tow.unlockFocus();
	}
}
