/*
 * Ties the camera to the preview surface. When the texture becomes available, openCamera receives
 * its size, later size changes go to configureTransform, and frame updates are ignored.
 */
package jp.co.telnolio.android.app.quick;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class TowSurfaceTextureListener implements TextureView.SurfaceTextureListener {
	final AmainTow tow;

	TowSurfaceTextureListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		tow.openCamera(width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int width, int height) {
		tow.configureTransform(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
