package jp.co.telnolio.android.app.quick;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders the preview's preview sizes by area, largest first, so the largest match wins.
 */
class PreviewSizeComparator implements Comparator<Camera.Size> {
	final CameraPreview preview;

	PreviewSizeComparator(CameraPreview preview) {
		this.preview = preview;
	}

	@Override
	public int compare(Camera.Size lhs, Camera.Size rhs) {
		return Long.signum((long) rhs.width * rhs.height - (long) lhs.width * lhs.height);
	}
}
