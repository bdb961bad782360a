package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.media.Image;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostCameras;

/** Job 10: ATop with "Camera2" opens AmainTow: preview, aspect, shutter, save, review. */
@RunWith(RobolectricTestRunner.class)
public class AmainTowTest {
	@Test
	public void camera2Screen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HostCameras.install(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Camera2", true).commit();

		ATop top = Robolectric.buildActivity(ATop.class).setup().visible().get();
		top.findViewById(R.id.top_img_to_camera).performClick();
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(AmainTow.class.getName(), next.getComponent().getClassName());
		AmainTow tow = Robolectric.buildActivity(AmainTow.class, next).setup().visible().get();

		// The host's part: the texture a first hardware draw gives the view.
		SurfaceTexture texture = new SurfaceTexture(false);
		tow.textureView.setSurfaceTexture(texture);
		tow.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture,
				tow.textureView.getWidth(), tow.textureView.getHeight());
		idle(tow);
		assertNotNull(tow.captureSession);
		assertNotNull(tow.previewRequest);
		assertEquals(tow.textureView.getWidth() * 4 / 3, tow.textureView.getHeight());

		// The aspect dialog: 9:16, OK, and focus back reopens the camera at 16:9.
		tow.findViewById(R.id.img_size).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tow.onWindowFocusChanged(true);
		idle(tow);
		assertFalse(tow.useAspect34);
		assertEquals(tow.textureView.getHeight() * 9 / 16, tow.textureView.getWidth(), 1);

		// Shutter: flash overlay, then focus lock, precapture and still capture as results arrive.
		tow.findViewById(R.id.img_cam).performClick();
		assertEquals(View.VISIBLE, tow.flashLayout.getVisibility());
		assertEquals(1, tow.captureState);
		result(tow, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_SEARCHING);
		assertEquals(2, tow.captureState);
		result(tow, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_PRECAPTURE);
		assertEquals(3, tow.captureState);
		result(tow, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_CONVERGED);
		assertEquals(4, tow.captureState);
		new CaptureCompletedLogger(tow).onCaptureCompleted(tow.captureSession, tow.previewRequest, null);
		assertEquals(0, tow.captureState);

		// Robolectric's ImageReader images have no planes: ImageAvailableListener's calls, stand-in JPEG.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		tow.saveImage(image(jpeg.toByteArray()));
		tow.onPictureSaved();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(AmainTow.photoPath).length() > 0);
		assertEquals(480, AmainTow.capturedBitmap.getWidth());
		assertEquals(View.VISIBLE, tow.findViewById(R.id.layout_edit).getVisibility());

		tow.findViewById(R.id.img_back).performClick();
		assertEquals(View.VISIBLE, tow.findViewById(R.id.layout_camerasbtn_bottom).getVisibility());
	}

	private static void idle(AmainTow tow) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tow.backgroundHandler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric's result metadata holds no values, so get is overridden. */
	private static void result(AmainTow tow, final int af, final int ae) {
		tow.captureCallback.onCaptureProgressed(tow.captureSession, tow.previewRequest,
				new CaptureResult(new CameraMetadataNative(), 0) {
					@SuppressWarnings("unchecked")
					public <T> T get(CaptureResult.Key<T> key) {
						return (T) Integer.valueOf(key == CONTROL_AF_STATE ? af : ae);
					}
				});
	}

	private static Image image(final byte[] bytes) {
		final Image.Plane plane = new Image.Plane() {
			public int getRowStride() { return 0; }
			public int getPixelStride() { return 0; }
			public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
		};
		return new Image() {
			public int getFormat() { return ImageFormat.JPEG; }
			public int getWidth() { return 0; }
			public int getHeight() { return 0; }
			public long getTimestamp() { return 0; }
			public int getTransform() { return 0; }
			public int getScalingMode() { return 0; }
			public Image.Plane[] getPlanes() { return new Image.Plane[] { plane }; }
			public void close() {}
		};
	}
}
