// Host stand-in: the phone's cameras, which Robolectric does not have. For android.hardware.Camera,
// a back camera 0 and a front camera 1 whose takePicture hands back a real JPEG frame of the picture
// size the app set, and which fail to open while busy is set; for camera2, a front camera "1"
// registered through Robolectric's own camera2 support.
// With it: HostCameras.Parameters (the sizes and zoom range a camera reports), HostCameras.Surfaces (the
// window system's surface for a SurfaceView; surfaceReady makes it and calls the holder's callbacks), and
// for camera2 HostCameras.Sessions (the device's answers to a capture session's requests) and
// HostCameras.Images (the JPEG in an ImageReader's image).
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@Implements(Camera.class)
public class HostCameras extends ShadowCamera {
	/** The sizes both cameras offer, 4:3 and 16:9, landscape as a sensor gives them. */
	static final String SIZES = "1600x1200,1280x960,640x480,1920x1080,1280x720,640x360";

	/** What the cameras offer now; install() sets both to SIZES, a test may offer others. */
	public static String pictureSizes, previewSizes;

	/** While another app holds the cameras, opening one fails as on a device; install() clears it. */
	public static boolean busy;

	@RealObject
	private Camera camera;

	/** Puts the cameras in place; with @Config(shadows = HostCameras.class) on the caller. */
	public static void install(Context context) {
		pictureSizes = previewSizes = SIZES;
		busy = false;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);

		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
		shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
		StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
		for (String size : SIZES.split(",")) {
			// the HAL formats behind ImageFormat.JPEG (BLOB) and SurfaceTexture (IMPLEMENTATION_DEFINED)
			sizes.addOutputSize(0x21, Size.parseSize(size));
			sizes.addOutputSize(0x22, Size.parseSize(size));
		}
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
		ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
		manager.addCamera("1", characteristics);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	/** Like a device: the preview stops, then the shutter and the JPEG come on the main looper. */
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		stopPreview();
		Camera.Size size = getParameters().getPictureSize();
		final byte[] frame = frame(size.width, size.height);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(frame, camera);
				}
			}
		});
	}

	/** What the sensor sees: its left half red, its right half blue, as a JPEG of that size. */
	static byte[] frame(int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % width < width / 2 ? Color.RED : Color.BLUE;
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** What a camera's parameters report: the sizes offered and a zoom range of 0 to 10. */
	@Implements(Camera.Parameters.class)
	public static class Parameters extends ShadowCamera.ShadowParameters {
		@Implementation
		protected List<Camera.Size> getSupportedPictureSizes() {
			return sizes(pictureSizes);
		}

		@Implementation
		protected List<Camera.Size> getSupportedPreviewSizes() {
			return sizes(previewSizes);
		}

		private static List<Camera.Size> sizes(String list) {
			List<Camera.Size> sizes = new ArrayList<>();
			for (String size : list.split(",")) {
				Size s = Size.parseSize(size);
				sizes.add(Shadow.newInstanceOf(Camera.class).new Size(s.getWidth(), s.getHeight()));
			}
			return sizes;
		}

		@Implementation
		protected int getMaxZoom() {
			// Always 10, whereas a device reports its own largest zoom step.
			return 10;
		}
	}

	/** A SurfaceView whose holder has a surface once the window system has made one. */
	@Implements(SurfaceView.class)
	public static class Surfaces extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface();

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/** As the window system does after layout: the surface is created, then sized to the view. */
		public static void surfaceReady(SurfaceView view) {
			FakeSurfaceHolder holder = (FakeSurfaceHolder) view.getHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
			}
		}
	}

	/**
	 * A camera2 session as the device runs it. Each capture, and each frame of the repeating request (one
	 * every 33 ms of the host's clock), is answered on the handler given with onCaptureCompleted. Focus
	 * locks on an AF trigger START and unlocks on CANCEL; an AE precapture trigger START meters
	 * (PRECAPTURE), converged on the next result. A request that targets an ImageReader's surface puts a
	 * frame into that reader.
	 */
	@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
	public static class Sessions extends ShadowCameraCaptureSessionImpl {
		@RealObject
		private CameraCaptureSessionImpl session;
		private int afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
		private int aeState = CaptureResult.CONTROL_AE_STATE_SEARCHING;
		private Handler streamHandler;
		private Runnable stream;

		@Implementation
		protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
				Handler handler) {
			answer(request, callback, handler);
			// Always 1, whereas Android returns a new sequence id for each request;
			// onCaptureStarted is never called here, though a device calls it before
			// onCaptureCompleted.
			return 1;
		}

		@Implementation
		protected synchronized int setRepeatingRequest(final CaptureRequest request,
				final CameraCaptureSession.CaptureCallback callback, final Handler handler) {
			stopRepeating();
			streamHandler = handler;
			stream = new Runnable() {
				public void run() {
					answer(request, callback, handler);
					synchronized (Sessions.this) {
						if (stream == this) {
							handler.postDelayed(this, 33);
						}
					}
				}
			};
			handler.post(stream);
			// Also always 1, and stopping this stream never reports onCaptureSequenceCompleted or
			// onCaptureSequenceAborted, which a device sends when a repeating request ends.
			return 1;
		}

		@Implementation
		protected synchronized void stopRepeating() {
			if (stream != null) {
				streamHandler.removeCallbacks(stream);
				stream = null;
			}
		}

		@Implementation
		protected void close() {
			stopRepeating();
			super.close();
		}

		private void answer(final CaptureRequest request, final CameraCaptureSession.CaptureCallback callback,
				Handler handler) {
			final TotalCaptureResult result = result(request);
			for (Surface target : request.getTargets()) {
				if (target.getClass().getEnclosingClass() == ShadowImageReader.class) {
					target.unlockCanvasAndPost(target.lockCanvas(null));
				}
			}
			handler.post(new Runnable() {
				public void run() {
					callback.onCaptureCompleted(session, request, result);
				}
			});
		}

		private synchronized TotalCaptureResult result(CaptureRequest request) {
			Integer af = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
			if (af != null && af == CaptureRequest.CONTROL_AF_TRIGGER_START) {
				afState = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
			} else if (af != null && af == CaptureRequest.CONTROL_AF_TRIGGER_CANCEL) {
				afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
			}
			Integer ae = request.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER);
			if (ae != null && ae == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
				aeState = CaptureResult.CONTROL_AE_STATE_PRECAPTURE;
			} else if (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
				aeState = CaptureResult.CONTROL_AE_STATE_CONVERGED;
			}
			// Only the AF and AE states are set, whereas a device's result carries many other keys
			// as well.
			return TotalCaptureResultBuilder.newBuilder().set(CaptureResult.CONTROL_AF_STATE, afState)
					.set(CaptureResult.CONTROL_AE_STATE, aeState).build();
		}
	}

	/** An ImageReader's image: its one plane holds the JPEG of what the sensor sees, at the reader's size. */
	@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
	public static class Images extends ShadowImageReader.ShadowSurfaceImage {
		@Implementation
		protected Image.Plane[] getPlanes() {
			// A new JPEG is encoded on every call and always shows the red and blue frame, not
			// what the request captured.
			final ByteBuffer jpeg = ByteBuffer.wrap(frame(getWidth(), getHeight()));
			return new Image.Plane[] { new Image.Plane() {
				public int getRowStride() {
					return 0;
				}

				public int getPixelStride() {
					return 0;
				}

				public ByteBuffer getBuffer() {
					return jpeg;
				}
			} };
		}
	}
}
