/*
 * Hands the preview straight to PictureSizeComparator's constructor and adds nothing, so all
 * ordering comes from the superclass.
 */
package jp.co.telnolio.android.app.quick;

/**
 * Orders the preview's preview sizes by area, largest first, so the largest match wins.
 */
class PreviewSizeComparator extends PictureSizeComparator {
	PreviewSizeComparator(CameraPreview preview) {
		super(preview);
	}
}
