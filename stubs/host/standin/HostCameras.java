// Host stand-in: the phone's cameras, which Robolectric does not have. For android.hardware.Camera,
// a back camera 0 and a front camera 1 whose takePicture hands back a real JPEG frame of the picture
// size the app set; for camera2, a front camera "1" registered through Robolectric's own camera2 support.
// With it: HostCameras.Parameters (the sizes and zoom range a camera reports) and HostCameras.Surfaces (the
// window system's surface for a SurfaceView; surfaceReady makes it and calls the holder's callbacks).
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@Implements(Camera.class)
public class HostCameras extends ShadowCamera {
	/** The sizes both cameras offer, 4:3 and 16:9, landscape as a sensor gives them. */
	static final String SIZES = "1600x1200,1280x960,640x480,1920x1080,1280x720,640x360";

	/** What the cameras offer now; install() sets both to SIZES, a test may offer others. */
	public static String pictureSizes, previewSizes;

	@RealObject
	private Camera camera;

	/** Puts the cameras in place; with @Config(shadows = HostCameras.class) on the caller. */
	public static void install(Context context) {
		pictureSizes = previewSizes = SIZES;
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

	/** Like a device: the preview stops, then the shutter and the JPEG come on the main looper. */
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		stopPreview();
		final byte[] frame = frame(getParameters().getPictureSize());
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
	static byte[] frame(Camera.Size size) {
		int[] pixels = new int[size.width * size.height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % size.width < size.width / 2 ? Color.RED : Color.BLUE;
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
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
}
