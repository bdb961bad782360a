/*
 * When the image reader has a frame, takes the next image, hands it to saveImage, and then calls
 * onPictureSaved, in that order.
 */
package jp.co.telnolio.android.app.quick;

import android.media.ImageReader;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
	final AmainTow tow;

	ImageAvailableListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onImageAvailable(ImageReader reader) {
		tow.saveImage(reader.acquireNextImage());
		tow.onPictureSaved();
	}
}
