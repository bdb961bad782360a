/*
 * Drives the still-capture state machine held in the activity's captureState, fed from both
 * partial and complete results so that whichever arrives first can advance it. Depending on the
 * autofocus and exposure states reported, it takes the picture, starts the precapture sequence, or
 * moves to the next waiting state. States other than 1 to 3 are ignored.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
	final AmainTow tow;

	CaptureResultCallback(AmainTow tow) {
		this.tow = tow;
	}

	// Capture states: 1 waiting for focus lock, 2 waiting for precapture,
	// 3 waiting for precapture to end, 4 still picture taken
	private void processCaptureResult(CaptureResult result) {
		switch (tow.captureState) {
		case 1: {
			Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
			// With no autofocus state reported, the picture is taken right away and captureState
			// is left unchanged.
			if (afState == null) {
				tow.captureStillPicture();
			} else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
					|| CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
				Integer aeState = result
						.get(CaptureResult.CONTROL_AE_STATE);
				// A missing exposure state is treated the same as converged.
				if (aeState == null
						|| aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
					tow.captureState = 4;
					tow.captureStillPicture();
				} else {
					tow.runPrecaptureSequence();
				}
			}
			break;
		}
		case 2: {
			Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
			if (aeState == null
					|| aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
					|| aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
				tow.captureState = 3;
			}
			break;
		}
		case 3: {
			Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
			// Any exposure state other than precapture, including none at all, ends the wait.
			if (aeState == null
					|| aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
				tow.captureState = 4;
				tow.captureStillPicture();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCaptureProgressed(CameraCaptureSession session,
			CaptureRequest request, CaptureResult partialResult) {
		processCaptureResult(partialResult);
	}

	@Override
	public void onCaptureCompleted(CameraCaptureSession session,
			CaptureRequest request, TotalCaptureResult result) {
		processCaptureResult(result);
	}
}
