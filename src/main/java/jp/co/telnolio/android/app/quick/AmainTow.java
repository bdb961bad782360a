/*
 * Runs a front-camera screen on Camera2. onResume starts a background HandlerThread and opens the
 * camera when the TextureView already has a surface; createCameraPreviewSession then builds a
 * session that feeds both the view and an ImageReader. A shutter tap sets reviewMode and calls
 * lockFocus, and captureState then moves through runPrecaptureSequence and captureStillPicture as
 * CaptureResultCallback follows the results. The ImageReader's JPEG is decoded and written by
 * saveImage, and onPictureSaved shows the review on the UI thread. cameraLock keeps openCamera and
 * closeCamera from overlapping, and onPause closes the camera before stopping the thread that its
 * callbacks run on. Flash colour and aspect persist in the default shared preferences.
 */
package jp.co.telnolio.android.app.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Amain's screen through Camera2: the front camera previews on an AutoFitTextureView, and the
 * shutter runs the focus and precapture state machine before the JPEG is saved and reviewed.
 */
public class AmainTow extends Activity implements View.OnClickListener {

	/** A plain Activity accepts this request code, as in Amain. */
	private final int REQUEST_COLOR = 112233;
	private final String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
	private final String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	/**
	 * Read once in onCreate. When true, toTop goes straight to ATop without the interstitial.
	 */
	private boolean editSaved;

	HorizontalScrollView appScrollView;
	/**
	 * The promo pager: currentAppIndex is the page shown, from 0 to appCount - 1, and scrollOffset
	 * is the x it last settled at, which is currentAppIndex × screenWidth; layoutAppPages sets
	 * both.
	 */
	int screenWidth, currentAppIndex, appCount = 4;
	float scrollOffset;
	/**
	 * Filled in onCreate from the display size, and handed to AEdit through preferences when the
	 * edit button is pressed.
	 */
	private int screenHeight, maxHeight;
	private float editHeight;

	/**
	 * Shown in flashColor from the shutter tap until resetCapture, but only when flashEnabled;
	 * onCreate also sets the window to full brightness.
	 */
	RelativeLayout flashLayout;
	ImageView pictureView;
	AutoFitTextureView textureView;
	/** The reviewed picture and the saved file, shared with the runnables and callbacks. */
	static Bitmap capturedBitmap;
	static String photoPath;
	private int flashColor = Color.WHITE;
	/**
	 * flashEnabled is never written to preferences, so each newly created screen starts with it
	 * on, whatever ASelectColor last returned.
	 */
	private boolean flashEnabled = true;
	/** useAspect34 is the aspect in use; pendingAspect34 holds the one ticked in the aspect dialog. */
	boolean useAspect34 = true, pendingAspect34;
	/**
	 * openedAspect34 is the aspect the camera was last opened with; onWindowFocusChanged reopens
	 * the camera when it differs from useAspect34. reviewMode picks which set of buttons onClick
	 * answers.
	 */
	private boolean openedAspect34, reviewMode;

	/**
	 * One permit. openCamera takes it before asking for the device and releases it itself only
	 * when that request throws, so otherwise the permit stays taken after openCamera returns.
	 * closeCamera waits for the permit and releases it after closing.
	 */
	Semaphore cameraLock = new Semaphore(1);
	private String cameraId;
	CameraDevice cameraDevice;
	CameraCaptureSession captureSession;
	/**
	 * previewRequestBuilder is built in createCameraPreviewSession and reused by lockFocus,
	 * runPrecaptureSequence and unlockFocus. previewRequest is the repeating preview request that
	 * unlockFocus restarts.
	 */
	CaptureRequest.Builder previewRequestBuilder;
	CaptureRequest previewRequest;
	/**
	 * One instance follows every preview, focus and precapture result, reading captureState to
	 * decide what comes next.
	 */
	CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback(this);
	/**
	 * Created in onResume and dropped in onPause. The camera callbacks and the ImageReader
	 * listener all run on this thread, off the UI thread, which is why showToast and
	 * onPictureSaved post their work to the UI thread.
	 */
	private HandlerThread backgroundThread;
	Handler backgroundHandler;
	private ImageReader imageReader;
	/**
	 * Chosen in openCamera in the sensor's landscape orientation, and null until then;
	 * configureTransform checks for that.
	 */
	private Size previewSize;
	/** 0 while previewing; CaptureResultCallback's states 1 to 4 while taking a picture. */
	int captureState;

	private SensorManager sensorManager;
	private final SensorEventListener sensorListener = new RotationSensorListener(this);
	/**
	 * The latest accelerometer and magnetic readings, for RotationSensorListener.
	 * orientationValues is static so that saveImage can read the roll at index 2, which is in
	 * radians.
	 */
	float[] gravityValues = new float[3];
	float[] geomagneticValues = new float[3];
	static float[] orientationValues = new float[3];

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// One listener serves both button sets. An id that belongs to the mode not currently shown
		// falls through its switch and does nothing.
		if (!reviewMode) {
			switch (id) {
			case R.id.txt_size:
			case R.id.img_size:
				showAspectDialog();
				break;
			case R.id.img_cam:
				// Review mode ignores further shutter taps until resetCapture; no session, no shot.
				if (captureSession != null) {
					reviewMode = true;
					if (flashEnabled) {
						flashLayout.setVisibility(View.VISIBLE);
					}
					lockFocus();
				}
				break;
			case R.id.img_color:
				// The answer comes back in onActivityResult under REQUEST_COLOR.
				startActivityForResult(new Intent(this, ASelectColor.class).putExtra(
						"key_current_color", flashColor), REQUEST_COLOR);
				break;
			case R.id.img_gallery:
				openGallery();
				break;
			case R.id.txt_to_top:
			case R.id.img_to_top:
				toTop();
				break;
			}
		} else {
			switch (id) {
			case R.id.img_back:
			case R.id.txt_back:
				resetCapture();
				break;
			case R.id.img_sns:
			case R.id.txt_sns:
				try {
					// The catch turns a failure to start the send, such as no app accepting
					// ACTION_SEND, into the sendError toast.
					startActivity(shareIntent());
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.sendError), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.img_edit:
			case R.id.txt_edit:
				// AEdit reads the same preferences as from Amain, ints stored as floats.
				float scale = editHeight / textureView.getHeight();
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putFloat(getString(R.string.set_disp_width), screenWidth)
						.putFloat(getString(R.string.set_disp_height), screenHeight)
						.putFloat(getString(R.string.set_max_height), maxHeight)
						.putString(getString(R.string.set_img_uri), photoPath)
						.putFloat(getString(R.string.set_view_width), scale * textureView.getWidth())
						.putFloat(getString(R.string.set_view_height), scale * textureView.getHeight())
						.putFloat(getString(R.string.set_disp_edit_height), editHeight).commit();
				startActivity(new Intent(this, AEdit.class));
				// finish closes this screen, so onPause closes the camera and onDestroy saves the
				// preferences.
				finish();
				break;
			// The promo pages answer here only, where the picture goes along, as in Amain.
			case R.id.addapp_img_start01:
			case R.id.addapp_icon01:
			case R.id.addapp_txt_name01:
			case R.id.addapp_txt_note01:
				offerApp(R.string.app_p_pointblur, R.string.app_cn_pointblur);
				break;
			case R.id.addapp_img_start02:
			case R.id.addapp_icon02:
			case R.id.addapp_txt_name02:
			case R.id.addapp_txt_note02:
				offerApp(R.string.app_p_roundphoto, R.string.app_cn_roundphoto);
				break;
			case R.id.addapp_img_start03:
			case R.id.addapp_icon03:
			case R.id.addapp_txt_name03:
			case R.id.addapp_txt_note03:
				offerApp(R.string.app_p_monocolor, R.string.app_cn_monocolor);
				break;
			case R.id.addapp_img_start04:
			case R.id.addapp_icon04:
			case R.id.addapp_txt_name04:
			case R.id.addapp_txt_note04:
				offerApp(R.string.app_p_photofluffy, R.string.app_cn_photofluffy);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amain);

		// EditSaved suppresses the interstitial until this screen is next created, as in Amain.
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		editSaved = data.getBoolean("EditSaved", false);
		data.edit().putBoolean("EditSaved", false).commit();
		flashColor = data.getInt(getString(R.string.set_flash_color), Color.WHITE);
		// useAspect34 must be known before openCamera runs, whether that happens from onResume or
		// from the surface listener.
		useAspect34 = data.getBoolean(getString(R.string.set_pic_size), true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);

		// Index 0 keeps the picture view and the controls above the preview.
		textureView = new AutoFitTextureView(this);
		textureView.setSurfaceTextureListener(new TowSurfaceTextureListener(this));
		((RelativeLayout) findViewById(R.id.layout_preview)).addView(textureView, 0);
		pictureView = (ImageView) findViewById(R.id.iv_picture);
		flashLayout = (RelativeLayout) findViewById(R.id.flash_view);
		flashLayout.setBackgroundColor(flashColor);
		((ImageView) findViewById(R.id.img_color)).setColorFilter(flashColor);
		// The buttons of both modes get this activity as their listener; onClick sorts them by
		// reviewMode.
		for (int id : new int[] { R.id.img_cam, R.id.img_color, R.id.img_size, R.id.txt_size,
				R.id.img_gallery, R.id.txt_to_top, R.id.img_to_top, R.id.img_back, R.id.img_sns,
				R.id.img_edit, R.id.txt_back, R.id.txt_sns, R.id.txt_edit, R.id.addapp_icon01,
				R.id.addapp_img_start01, R.id.addapp_txt_name01, R.id.addapp_txt_note01,
				R.id.addapp_icon02, R.id.addapp_img_start02, R.id.addapp_txt_name02,
				R.id.addapp_txt_note02, R.id.addapp_icon03, R.id.addapp_img_start03,
				R.id.addapp_txt_name03, R.id.addapp_txt_note03, R.id.addapp_icon04,
				R.id.addapp_img_start04, R.id.addapp_txt_name04, R.id.addapp_txt_note04 }) {
			findViewById(id).setOnClickListener(this);
		}

		bannerAd = new AdView(this);
		bannerAd.setAdUnitId(bannerUnitId);
		bannerAd.setAdSize(AdSize.BANNER);
		((FrameLayout) findViewById(R.id.camera_affili_layout)).addView(bannerAd);
		bannerAd.loadAd(new AdRequest.Builder().build());
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(interstitialUnitId);
		// Loaded now so that toTop can show the interstitial once it is ready.
		interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		interstitialAd.setAdListener(new TowAdClosedListener(this));

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Screen sizes as in Amain: maxHeight leaves the ad strip, editHeight also both menu bars.
		Resources res = getResources();
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		// The int cast truncates the ad strip's dimension. A display 1920 high with a 150-pixel
		// strip gives a maxHeight of 1770.
		maxHeight = size.y - (int) res.getDimension(R.dimen.affi);
		editHeight = size.y - (res.getDimension(R.dimen.sub_menu_height)
				+ res.getDimension(R.dimen.main_menu_height) + res.getDimension(R.dimen.affi));

		// Three buttons share the width, as in Amain's layoutButtons.
		for (int id : new int[] { R.id.img_gallery, R.id.img_color, R.id.img_back, R.id.img_sns,
				R.id.img_edit, R.id.txt_gallery, R.id.txt_color, R.id.txt_back, R.id.txt_sns,
				R.id.txt_edit }) {
			// Integer division: a width of 1080 gives 360 per button, and 1081 would leave one
			// pixel unused.
			setWidth(id, screenWidth / 3);
		}
		layoutAppPages(res);
		// An empty suffix sends the plain screen name.
		trackScreen("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread on each resume, because onPause quits and joins the previous one.
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
		// Otherwise TowSurfaceTextureListener opens the camera once the surface exists.
		if (textureView.isAvailable()) {
			openCamera(textureView.getWidth(), textureView.getHeight());
		}
		// One listener takes both sensors and tells their events apart.
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		bannerAd.resume();
	}

	@Override
	protected void onPause() {
		// The camera closes first, while the handler still runs. quitSafely then lets the queued
		// camera and image messages finish, and join waits for them to do so.
		closeCamera();
		backgroundThread.quitSafely();
		try {
			backgroundThread.join();
		} catch (InterruptedException e) {
		}
		backgroundThread = null;
		backgroundHandler = null;
		sensorManager.unregisterListener(sensorListener);
		bannerAd.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		bannerAd.destroy();
		// Saved here and in onActivityResult, so the flash colour and aspect survive the screen.
		savePreferences();
		try {
			Amain.cleanupView(findViewById(R.id.root_layout));
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/** Focus returns when the aspect dialog closes: a changed aspect reopens the camera. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The isAvailable guard: without a surface, the surface listener opens the camera later,
		// and it uses the new aspect then anyway.
		if (hasFocus && useAspect34 != openedAspect34 && textureView.isAvailable()) {
			closeCamera();
			openCamera(textureView.getWidth(), textureView.getHeight());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Other keys return false without reaching the Activity's own handling.
			return false;
		}
		// Back leaves the review first, then goes to the top screen.
		if (reviewMode) {
			resetCapture();
		} else {
			toTop();
		}
		return true;
	}

	/** ASelectColor's answer, with the extras Amain reads. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_COLOR && resultCode == RESULT_OK) {
			// Both values are read as ASelectColor returns them; a missing boolean reads as false.
			flashColor = intent.getExtras().getInt("Key_FlashColor");
			flashEnabled = intent.getExtras().getBoolean("key_FlahsOn");
			flashLayout.setBackgroundColor(flashColor);
			ImageView button = (ImageView) findViewById(R.id.img_color);
			button.setImageResource(flashEnabled ? R.drawable.btn_on : R.drawable.btn_off);
			button.setColorFilter(flashEnabled ? flashColor : getResources().getColor(R.color.whiteaa));
			((TextView) findViewById(R.id.txt_color)).setText(getString(R.string.color)
					+ getString(flashEnabled ? R.string.on : R.string.off));
			savePreferences();
		}
	}

	/** The last front camera, its JPEG and preview sizes for the aspect, opened on the background handler. */
	void openCamera(int width, int height) {
		// Recorded first, so that onWindowFocusChanged compares against the aspect these sizes
		// were chosen for.
		openedAspect34 = useAspect34;
		((TextView) findViewById(R.id.txt_size)).setText(
				getString(useAspect34 ? R.string.aspect_3_4 : R.string.aspect_9_16));
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			StreamConfigurationMap map = null;
			for (String id : manager.getCameraIdList()) {
				CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
				Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
					cameraId = id;
					map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				}
			}
			// Integer.MAX_VALUE removes the area cap, so the still uses the largest JPEG size of
			// the aspect.
			Size largest = chooseSize(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE);
			// At most two images can be held at once; saveImage closes each one after copying its
			// bytes.
			imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
			imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), backgroundHandler);
			// Camera2 promises preview sizes up to 1080p; the portrait view takes the landscape size turned.
			previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), 1920 * 1080);
			// Height is passed before width. A 1440×1080 preview asks the view for 1080 wide by
			// 1440 high, which is portrait 3:4.
			textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
			// Must come after previewSize is set, because configureTransform returns early while
			// it is null.
			configureTransform(width, height);
			// Waits up to 2.5 s for a close that is still running. The RuntimeException is caught
			// below and ends in the camera error toast.
			if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}
			try {
				manager.openCamera(cameraId, new CameraStateCallback(this), backgroundHandler);
			} catch (Exception e) {
				cameraLock.release();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.cameraErrorMess));
		}
	}

	/** The largest size within maxArea of the wanted aspect, or the largest of all when none has it. */
	private Size chooseSize(Size[] sizes, int maxArea) {
		List<Size> fitting = new ArrayList<Size>();
		for (Size s : sizes) {
			// Ratios within 0.05 of the target pass. 1440×1080 and 1280×960 both give 1.333 for
			// 4:3, and 1920×1080 gives 1.778 for 16:9.
			if (Math.abs((float) s.getWidth() / s.getHeight() - (useAspect34 ? 4 / 3f : 16 / 9f)) < 0.05f
					&& s.getWidth() * s.getHeight() <= maxArea) {
				fitting.add(s);
			}
		}
		// SizeAreaComparator orders sizes by area, so max returns the biggest. An empty sizes
		// array makes Collections.max throw NoSuchElementException, which openCamera's catch turns
		// into the error toast.
		return Collections.max(fitting.isEmpty() ? Arrays.asList(sizes) : fitting, new SizeAreaComparator());
	}

	private void closeCamera() {
		// Blocks without interruption until an open in progress gives the permit back.
		cameraLock.acquireUninterruptibly();
		try {
			// Closes in this order: the session, then the device, then the reader. Each field is
			// nulled so that a second call does nothing.
			if (captureSession != null) {
				captureSession.close();
				captureSession = null;
			}
			if (cameraDevice != null) {
				cameraDevice.close();
				cameraDevice = null;
			}
			if (imageReader != null) {
				imageReader.close();
				imageReader = null;
			}
		} finally {
			cameraLock.release();
		}
	}

	/** Turns the preview buffer for a landscape or upside-down display. */
	void configureTransform(int viewWidth, int viewHeight) {
		if (previewSize == null) {
			return;
		}
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		Matrix matrix = new Matrix();
		RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			// The buffer rect swaps the preview's width and height, so the landscape buffer is
			// seen upright.
			RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
			bufferRect.offset(viewRect.centerX() - bufferRect.centerX(), viewRect.centerY() - bufferRect.centerY());
			matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
			// Chosen so the buffer fills the view. With a 2400×1080 view and a 1440×1080 preview,
			// scale = max(1080/1080, 2400/1440) ≈ 1.667.
			float scale = Math.max((float) viewHeight / previewSize.getHeight(),
					(float) viewWidth / previewSize.getWidth());
			matrix.postScale(scale, scale, viewRect.centerX(), viewRect.centerY());
			// ROTATION_90 (1) gives −90°, and ROTATION_270 (3) gives 90°.
			matrix.postRotate(90 * (rotation - 2), viewRect.centerX(), viewRect.centerY());
		} else if (rotation == Surface.ROTATION_180) {
			matrix.postRotate(180, viewRect.centerX(), viewRect.centerY());
		}
		// For ROTATION_0 the identity matrix is set, which clears any earlier transform.
		textureView.setTransform(matrix);
	}

	/** The session feeds the texture and the ImageReader; CameraSessionCallback starts the preview. */
	void createCameraPreviewSession() {
		try {
			SurfaceTexture texture = textureView.getSurfaceTexture();
			// Set before the Surface is made, so that preview frames arrive at previewSize rather
			// than at the view's size.
			texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
			Surface surface = new Surface(texture);
			previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			// Only the preview surface is a target of the repeating request. The ImageReader
			// surface joins the session for the still that captureStillPicture sends.
			previewRequestBuilder.addTarget(surface);
			cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
					new CameraSessionCallback(this), backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	void showToast(String text) {
		// Works from any thread, because the toast is posted to the UI thread.
		runOnUiThread(new ShowToastRunnable(this, text));
	}

	/** The shutter's first step: the focus lock, whose results CaptureResultCallback follows. */
	private void lockFocus() {
		try {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
			// Set before the capture, so the first result of this request is already judged in
			// state 1.
			captureState = 1;
			captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * State 2 follows the precapture trigger's results. The preview builder is reused, so its only
	 * target stays the preview surface.
	 */
	void runPrecaptureSequence() {
		try {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
					CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
			captureState = 2;
			captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * State 4 first, so further results do not shoot again; photoPath is named before the shot
	 * because CaptureCompletedLogger logs it.
	 */
	void captureStillPicture() {
		captureState = 4;
		if (cameraDevice == null) {
			return;
		}
		try {
			// Named through Amain.createImageFilePath before the shot is sent.
			photoPath = Amain.createImageFilePath(this);
			CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			// The still targets only the ImageReader, so the preview surface does not get this
			// frame.
			builder.addTarget(imageReader.getSurface());
			builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			// The repeating preview stops before the still is taken; unlockFocus starts it again.
			captureSession.stopRepeating();
			captureSession.capture(builder.build(), new CaptureCompletedLogger(this), backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/** Cancels the focus trigger and repeats the preview again. */
	void unlockFocus() {
		try {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
			previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			// The cancel goes out once. captureState becomes 0 before the repeating preview
			// restarts, so its results are read as previewing.
			captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
			captureState = 0;
			captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the JPEG as Amain's PictureTakenCallback does: the review turned a quarter, the file
	 * at photoPath turned upright by the tilt (roll) from RotationSensorListener.
	 */
	void saveImage(Image image) {
		ByteBuffer buffer = image.getPlanes()[0].getBuffer();
		// The bytes are copied out so the Image can be closed at once, which frees one of the
		// reader's two slots.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		image.close();
		Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		int w = decoded.getWidth(), h = decoded.getHeight();
		Matrix matrix = new Matrix();
		// Mirrors the image left to right.
		matrix.preScale(-1, 1);
		Bitmap source = Bitmap.createBitmap(decoded, 0, 0, w, h, matrix, true);
		decoded.recycle();
		// setRotate replaces the mirror in the matrix, because source is already mirrored. The
		// review bitmap is source turned 90°.
		matrix.setRotate(90);
		capturedBitmap = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
		// The roll in degrees, floored. A roll of 100 gives 180, 0 gives 90, −60 gives 0, and 150
		// or −135 gives −90.
		int degrees = (int) Math.floor(Math.toDegrees(orientationValues[2]));
		matrix.setRotate(degrees > 135 || degrees <= -135 ? -90 : degrees > 45 ? 180 : degrees > -45 ? 90 : 0);
		Bitmap saved = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
		source.recycle();
		boolean success = true;
		try {
			// Quality 100. Any failure to write sets success to false, and that result is only
			// reported through trackScreen.
			FileOutputStream out = new FileOutputStream(photoPath);
			saved.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			success = false;
		}
		saved.recycle();
		trackScreen(" : saved is " + success);
	}

	/** On the UI thread ShowEditRunnable shows the review. */
	void onPictureSaved() {
		runOnUiThread(new ShowEditRunnable(this));
	}

	void scanPhoto(String path) {
		// Asks the media scanner to index the file as a JPEG, with no completion callback.
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { path },
				new String[] { "image/jpeg" }, null);
	}

	/** The camera bars in camera mode, the review bar in review mode. */
	void updateLayoutVisibility() {
		findViewById(R.id.layout_camerasbtn_bottom).setVisibility(reviewMode ? View.GONE : View.VISIBLE);
		findViewById(R.id.layout_camerasbtn_top).setVisibility(reviewMode ? View.GONE : View.VISIBLE);
		findViewById(R.id.layout_edit).setVisibility(reviewMode ? View.VISIBLE : View.GONE);
	}

	/** Back from the review to the preview, which unlockFocus has restarted. */
	private void resetCapture() {
		reviewMode = false;
		flashLayout.setVisibility(View.GONE);
		// Clearing the drawable lets the preview show through again.
		pictureView.setImageDrawable(null);
		updateLayoutVisibility();
	}

	private void showAspectDialog() {
		// Starts as the current aspect, so pressing OK without ticking anything keeps it.
		pendingAspect34 = useAspect34;
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
				.setTitle(getString(R.string.dialog_aspect_title))
				.setSingleChoiceItems(new String[] { getString(R.string.aspect_3_4), getString(R.string.aspect_9_16) },
						useAspect34 ? 0 : 1, new TowChoiceClickListener(this))
				.setPositiveButton(getString(R.string.ok), new TowAssignClickListener(this))
				.setNegativeButton(getString(R.string.cancel), new TowNoOpClickListener(this)).show();
	}

	/** The aspect dialog's choice: item 0 is 3:4. */
	void setPendingAspect34(boolean aspect34) {
		pendingAspect34 = aspect34;
	}

	/** Asks to start an installed app, or to open its store page. */
	private void offerApp(int packageRes, int classRes) {
		String packageName = getString(packageRes);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		try {
			// Throws NameNotFoundException when the package is not installed, which leads to the
			// store offer instead.
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			builder.setMessage(getString(R.string.start_app)).setPositiveButton(getString(R.string.yes),
					new TowStartAppClickListener(this, packageName, getString(classRes)));
		} catch (PackageManager.NameNotFoundException e) {
			builder.setMessage(getString(R.string.start_google)).setPositiveButton(getString(R.string.yes),
					new TowOpenStoreClickListener(this, packageName));
		}
		// No closes the dialog and does nothing else.
		builder.setNegativeButton(getString(R.string.no), null).show();
	}

	/** Sends the picture straight to the given app's activity. */
	void multipleOffer(String packageName, String className) {
		trackScreen(" : Intent " + packageName);
		// The same send intent as the share button, addressed to a single activity.
		startActivity(shareIntent().setClassName(packageName, className));
	}

	void openGooglePlay(String appId) {
		trackScreen(" : GooglePlay to " + appId);
		try {
			// When nothing can open the market link, the exception is logged and nothing opens.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Intent shareIntent() {
		return new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name_to_send))
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + photoPath))
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The last picture, or the app_name folder before any, as in Amain. */
	private void openGallery() {
		Uri uri = Uri.parse("file://" + (photoPath != null ? photoPath
				: Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name)));
		startActivity(new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(uri, "image/*").putExtra(Intent.EXTRA_STREAM, uri)
				.addCategory(Intent.CATEGORY_DEFAULT));
	}

	/** Through the interstitial when one has loaded and no edit was just saved. */
	private void toTop() {
		if (interstitialAd.isLoaded() && !editSaved) {
			interstitialAd.show();
		} else {
			goToTopActivity();
		}
	}

	void goToTopActivity() {
		// finish removes this screen, so Back from ATop does not return to it.
		startActivity(new Intent(this, ATop.class));
		finish();
	}

	/** The four promo pages, each a screen wide, as Amain lays them out, from a random one. */
	private void layoutAppPages(Resources res) {
		float standard = res.getDimension(R.dimen.standard);
		// With standard 2, a screen 1080 wide and banner_width 640: side = 20 + 440/2 = 240, and
		// the right padding is 240 − 32 = 208.
		float side = standard * 10 + (int) (screenWidth - res.getDimension(R.dimen.banner_width)) / 2.0f;
		int top = (int) res.getDimension(R.dimen.top_app_padding);
		for (int id : new int[] { R.id.addapp_layout01, R.id.addapp_layout02, R.id.addapp_layout03,
				R.id.addapp_layout04 }) {
			findViewById(id).setPadding((int) side, top, (int) (side - standard * 16), top);
			setWidth(id, screenWidth);
		}
		// Continuing that example with a top_app_icon of 100: 1080 − (480 − 32 + 200) = 432.
		int textWidth = (int) (screenWidth - (side * 2 - standard * 16 + res.getDimension(R.dimen.top_app_icon) * 2));
		for (int id : new int[] { R.id.addapp_txt_name01, R.id.addapp_txt_note01, R.id.addapp_txt_name02,
				R.id.addapp_txt_note02, R.id.addapp_txt_name03, R.id.addapp_txt_note03, R.id.addapp_txt_name04,
				R.id.addapp_txt_note04 }) {
			setWidth(id, textWidth);
		}
		currentAppIndex = new Random().nextInt(appCount);
		// nextInt(4) gives 0 to 3. On a screen 1080 wide, page 2 starts at x = 2160.
		scrollOffset = screenWidth * currentAppIndex;
		appScrollView = (HorizontalScrollView) findViewById(R.id.app_add_sc);
		// post runs the jump after the pending layout pass, when the pages have their widths.
		appScrollView.post(new PageScrollRunnable(this, currentAppIndex));
		appScrollView.setOnTouchListener(new PageSwipeTouchListener(this));
	}

	private void setWidth(int id, int width) {
		View view = findViewById(id);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Relies on the view already having layout params, as views inflated from the layout do.
		params.width = width;
		view.setLayoutParams(params);
	}

	private void savePreferences() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(getString(R.string.set_flash_color), flashColor)
				.putBoolean(getString(R.string.set_pic_size), useAspect34).commit();
	}

	private void trackScreen(String screenName) {
		// Called from saveImage on the camera thread as well as from the UI thread.
		Tracker tracker = ((AnalyticsSampleApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
		// The name is app_name_to_send, then " : " and the class's simple name, then the suffix,
		// such as " : saved is true".
		tracker.setScreenName(getString(R.string.app_name_to_send) + " : " + getClass().getSimpleName() + screenName);
		tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
