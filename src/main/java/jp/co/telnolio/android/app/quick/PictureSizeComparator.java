/*
 * Compares android.hardware.Camera sizes by area. The long products and Long.signum keep large
 * areas from overflowing an int.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders the preview's picture sizes by area, largest first.
 */
class PictureSizeComparator implements Comparator<Camera.Size> {
	final CameraPreview preview;

	PictureSizeComparator(CameraPreview preview) {
		this.preview = preview;
	}

	@Override
	public int compare(Camera.Size lhs, Camera.Size rhs) {
		// With 4000×3000 as lhs and 1920×1080 as rhs the result is −1, so a sort puts the larger
		// size first.
		return Long.signum((long) rhs.width * rhs.height - (long) lhs.width * lhs.height);
	}
}
