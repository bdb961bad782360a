/*
 * Drives the Camera1 screen Amain through Robolectric with the HostCameras and HostBitmaps
 * shadows, and supplies helpers that AmainRulesTest and AmainTowTest reuse. The helpers launch the
 * screen, make its preview surface ready, work the aspect dialog, feed sensor events for a roll,
 * press the shutter into an emptied folder and sample a bitmap's colours. Most steps post work to
 * the main looper, so each helper idles it before the test reads state. The tests check the
 * preview fit and pinch zoom, the flash colour round trip, the saved and reviewed JPEG, and the
 * review screen's buttons.
 */
package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;

import standin.HostBitmaps;
import standin.HostCameras;

/** Jobs 6 to 9: the Camera1 screen Amain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostCameras.class, HostCameras.Parameters.class, HostCameras.Surfaces.class, HostBitmaps.class})
public class AmainTest {
	// Runs before every test here and, through AmainRulesTest, before its tests too.
	@Before
	public void host() {
		HostCameras.install(RuntimeEnvironment.getApplication());
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// Adds the accelerometer and magnetometer that send later looks up by type.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	static Amain start() {
		return launch().get();
	}

	static ActivityController<Amain> launch() {
		// setup() takes the activity through create, start and resume, and visible() attaches its
		// window; the controller is returned so a test can pause and resume the screen.
		ActivityController<Amain> c = Robolectric.buildActivity(Amain.class,
				new Intent(RuntimeEnvironment.getApplication(), Amain.class)).setup().visible();
		// Runs what the launch queued on the main looper, so the screen's posted work is done
		// before the test looks.
		idle();
		return c;
	}

	static void idle() {
		// Runs the tasks due now on the main looper; delayed tasks wait until the clock moves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window system makes the preview's surface; returns "picture preview" sizes as the camera got them. */
	static String surface(Amain a) {
		// Calls the surface callbacks the window system would, then idles so the screen's response
		// is finished before the parameters are read.
		HostCameras.Surfaces.surfaceReady((SurfaceView) preview(a));
		idle();
		// a.camera must be open here; a null camera throws NullPointerException.
		Camera.Parameters p = a.camera.getParameters();
		return p.getPictureSize().width + "x" + p.getPictureSize().height + " " + p.getPreviewSize().width + "x"
				+ p.getPreviewSize().height;
	}

	static View preview(Amain a) {
		// The preview is the first child of layout_preview; surface casts it to SurfaceView.
		return ((ViewGroup) a.findViewById(R.id.layout_preview)).getChildAt(0);
	}

	static String label(Amain a) {
		return ((TextView) a.findViewById(R.id.txt_size)).getText().toString();
	}

	/** The aspect dialog: choose item (or -1 for none), then OK or Cancel. */
	static void aspect(Amain a, int item, boolean ok) {
		a.findViewById(R.id.txt_size).performClick();
		// Takes the newest dialog to be the one this click opened; if the click opened none, an
		// older dialog is worked instead.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With -1 no item is clicked, so OK keeps whichever item the dialog preselected.
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so the camera reopened after OK is in place before the caller reads a.camera.
		idle();
	}

	/** The phone upright, turned by roll degrees about the screen's normal. */
	static void tilt(double roll) {
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// The angle is negated, so roll 90 sends x = 9.81·sin(-90°) = -9.81 and y ≈ 0, while roll
		// 0 sends (0, 9.81, 0), the phone upright.
		double r = Math.toRadians(-roll);
		// The field points straight along -z and goes first, then the accelerometer reading.
		send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
		send(sm, Sensor.TYPE_ACCELEROMETER, (float) (9.81 * Math.sin(r)), (float) (9.81 * Math.cos(r)), 0);
	}

	private static void send(SensorManager sm, int type, float... values) {
		// The event goes straight to the registered listeners at high accuracy, without passing
		// through the looper.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(type), values)
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
	}

	/** Shutter, into an emptied folder; returns the one saved file. */
	static File shoot(Amain a) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Quick");
		// listFiles on a missing folder gives null, so an absent folder counts as empty; clearing
		// the folder lets the one-file check prove that this shot saved exactly one file.
		for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
			old.delete();
		}
		a.findViewById(R.id.img_cam).performClick();
		// Idles so the capture and save finish before the folder is listed.
		idle();
		File[] files = dir.listFiles();
		// Fails if the shutter saved nothing or more than one file.
		assertEquals(1, files.length);
		return files[0];
	}

	/** Size, then the colours at the upper-left and lower-right quarters: R red, B blue. */
	static String look(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		// Samples at a quarter and three quarters of each side: for 1200x1600 that is (300, 400)
		// and (900, 1200).
		return w + "x" + h + " " + rb(b.getPixel(w / 4, h / 4)) + rb(b.getPixel(3 * w / 4, 3 * h / 4));
	}

	private static String rb(int c) {
		// A pixel is R only if red > 200 and blue < 60, and B for the reverse; anything else gives
		// ?, so blended colours never pass as R or B.
		return Color.red(c) > 200 && Color.blue(c) < 60 ? "R" : Color.blue(c) > 200 && Color.red(c) < 60 ? "B" : "?";
	}

	private static Bitmap shown(Activity a, int id) {
		// Returns null only for a BitmapDrawable that has no bitmap; a view with no drawable
		// throws NullPointerException, and any other drawable throws ClassCastException.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private static void pinch(Amain a, int action, float spread) {
		// Two pointers with ids 0 and 1 sit level at y = 200, centred on x = 160, so their
		// distance is twice spread: spread 50 puts them at 110 and 210.
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pp[1].id = 1;
		pc[0].x = 160 - spread;
		pc[1].x = 160 + spread;
		pc[0].y = pc[1].y = 200;
		// Pointer count is 2; meta and button state are 0, both precisions 1, and device, edge
		// flags, source and flags all 0.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void job6_frontCameraPreviewFittedAspectDialogAndPinch() {
		ActivityController<Amain> screen = launch();
		Amain a = screen.get();
		// The screen opens camera id 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("1600x1200 1600x1200", surface(a));
		// The preview keeps the picture's aspect to within a pixel: 315x419 at 3:4, and 236x420
		// after 9:16, where 420 × 9/16 = 236.25 is cut to 236.
		assertEquals(315, preview(a).getLayoutParams().width);
		assertEquals(419, preview(a).getLayoutParams().height);
		assertEquals("3:4", label(a));

		Camera before = a.camera;
		aspect(a, 1, true);
		// Changing the aspect releases the old camera and opens a new camera object.
		assertTrue(((ShadowCamera) Shadow.extract(before)).isReleased());
		assertNotSame(before, a.camera);
		assertEquals("9:16", label(a));
		assertEquals("1920x1080 1920x1080", surface(a));
		assertEquals(236, preview(a).getLayoutParams().width);
		assertEquals(420, preview(a).getLayoutParams().height);

		// The second finger (pointer index 1 in the action bits) goes down 100 px from the first;
		// spreading to 200 and then 240 apart gives zoom 2, and closing to 40 apart brings it back
		// to 1.
		pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		pinch(a, MotionEvent.ACTION_MOVE, 100);
		pinch(a, MotionEvent.ACTION_MOVE, 120);
		assertEquals(2, a.camera.getParameters().getZoom());
		pinch(a, MotionEvent.ACTION_MOVE, 20);
		assertEquals(1, a.camera.getParameters().getZoom());

		// back from a pause while another app holds the camera: no camera, and a pinch does nothing
		HostCameras.busy = true;
		// With the camera busy, pause and resume leave a.camera null, and the pinch below must
		// still run without throwing.
		screen.pause().resume();
		pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		pinch(a, MotionEvent.ACTION_MOVE, 100);
		assertNull(a.camera);
	}

	@Test
	public void job7_flashColourFromASelectColor() {
		Amain a = start();
		a.findViewById(R.id.img_color).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(ASelectColor.class.getName(), request.getComponent().getClassName());
		// The request carries the current flash colour, white by default.
		assertEquals(Color.WHITE, request.getIntExtra("key_current_color", 0));

		int green = 0xff33cc66;
		// The extra keys must match exactly, including the spelling key_FlahsOn.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("Key_FlashColor", green).putExtra("key_FlahsOn", true));
		ImageView button = a.findViewById(R.id.img_color);
		// One OK result updates four places: the button's colour filter, the ON/OFF label, the
		// flash view's background and the set_flash_color preference.
		assertEquals(green, ((PorterDuffColorFilter) button.getColorFilter()).getColor());
		assertEquals("Color ON", ((TextView) a.findViewById(R.id.txt_color)).getText().toString());
		assertEquals(green, ((ColorDrawable) a.flashView.getBackground()).getColor());
		assertEquals(green, PreferenceManager.getDefaultSharedPreferences(a).getInt("set_flash_color", 0));

		int red = 0xffff0000;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("Key_FlashColor", red).putExtra("key_FlahsOn", false));
		assertEquals("Color OFF", ((TextView) a.findViewById(R.id.txt_color)).getText().toString());
		assertEquals(red, ((ColorDrawable) a.flashView.getBackground()).getColor());
		assertEquals(red, PreferenceManager.getDefaultSharedPreferences(a).getInt("set_flash_color", 0));
		// With the flash off, the shutter never shows the flash view; a default shot shows it
		// until idle.
		surface(a);
		a.findViewById(R.id.img_cam).performClick();
		assertEquals(View.GONE, a.flashView.getVisibility());

		// A cancelled result changes neither the colour nor the label.
		shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("key.canceledData", "x"));
		assertEquals(red, ((ColorDrawable) a.flashView.getBackground()).getColor());
		assertEquals("Color OFF", ((TextView) a.findViewById(R.id.txt_color)).getText().toString());
	}

	@Test
	public void job8_shutterSavesMirroredTurnedJpegAndReviews() {
		Amain a = start();
		surface(a);
		a.findViewById(R.id.img_cam).performClick();
		// The flash view is up at the click, before idling lets the capture and save run.
		assertEquals(View.VISIBLE, a.flashView.getVisibility());
		idle();
		File saved = new File(Environment.getExternalStorageDirectory(), "Quick").listFiles()[0];
		assertEquals(View.GONE, a.flashView.getVisibility());
		assertTrue(saved.getName().matches("Quick_.*\\.jpg"));
		// The 1600x1200 picture is saved turned to 1200x1600, blue upper-left and red lower-right.
		assertEquals("1200x1600 BR", look(BitmapFactory.decodeFile(saved.getPath())));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		assertEquals("1200x1600 BR", look(shown(a, R.id.iv_picture)));
		Bitmap thumb = shown(a, R.id.img_gallery);
		// The thumbnail is square, as wide as the gallery button, and shows the same colours.
		assertEquals(a.findViewById(R.id.img_gallery).getWidth(), thumb.getWidth());
		assertEquals(thumb.getWidth() + "x" + thumb.getWidth() + " BR", look(thumb));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_camerasbtn_bottom).getVisibility());
	}

	@Test
	public void job9_reviewShareBackGalleryEditAndToTop() {
		Amain a = start();
		surface(a);
		String path = shoot(a).getPath();
		a.findViewById(R.id.txt_sns).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("file://" + path, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		a.findViewById(R.id.img_back).performClick();
		// Back leaves the review picture's drawable without a bitmap, restores the camera buttons
		// and restarts the preview.
		assertNull(shown(a, R.id.iv_picture));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_camerasbtn_bottom).getVisibility());
		assertTrue(((ShadowCamera) Shadow.extract(a.camera)).isPreviewing());
		a.findViewById(R.id.img_gallery).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		assertEquals("file://" + path, gallery.getData().toString());

		path = shoot(a).getPath();
		a.findViewById(R.id.img_edit).performClick();
		assertEquals(AEdit.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Edit stores the plain file path under set_img_uri, starts AEdit and finishes this
		// screen.
		assertEquals(path, PreferenceManager.getDefaultSharedPreferences(a).getString("set_img_uri", null));
		assertTrue(a.isFinishing());

		// A fresh screen is started each time because the previous one is finishing; both the
		// to-top button and the back key start ATop and finish.
		Amain b = start();
		b.findViewById(R.id.img_to_top).performClick();
		assertEquals(ATop.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
		Amain c = start();
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ATop.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
	}
}
