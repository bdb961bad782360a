/*
 * Walks the Camera2 screen AmainTow from end to end. ATop routes to it when the Camera2 preference
 * is set, and a hand-made SurfaceTexture starts the preview. The aspect dialog and a focus change
 * then reopen it at 16:9, and the shutter runs the capture through to a saved, scanned and
 * reviewed JPEG. The screen splits its work between the main looper and its backgroundHandler's
 * looper, so the local idle drains both in turn. Last, Amain with Camera2_save set is shown to
 * start AmainTow and release the Camera1 camera it opened.
 */
package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;

import standin.HostBitmaps;
import standin.HostCameras;

/** Job 10: ATop with "Camera2" opens AmainTow: preview, aspect, shutter, save, review. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostCameras.Sessions.class, HostCameras.Images.class, HostBitmaps.class})
public class AmainTowTest {
	@Test
	public void camera2Screen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HostCameras.install(app);
		// commit writes the preference at once, so ATop reads it when it decides which screen the
		// camera button starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Camera2", true).commit();

		ATop top = Robolectric.buildActivity(ATop.class).setup().visible().get();
		top.findViewById(R.id.top_img_to_camera).performClick();
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(AmainTow.class.getName(), next.getComponent().getClassName());
		AmainTow tow = Robolectric.buildActivity(AmainTow.class, next).setup().visible().get();

		// The host's part: the texture a first hardware draw gives the view.
		SurfaceTexture texture = new SurfaceTexture(false);
		tow.textureView.setSurfaceTexture(texture);
		// Calling the listener by hand, with the view's measured size, is what starts the preview.
		tow.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture,
				tow.textureView.getWidth(), tow.textureView.getHeight());
		idle(tow);
		assertNotNull(tow.captureSession);
		assertNotNull(tow.previewRequest);
		// The default 3:4 fit sets height to width × 4/3 in integer arithmetic; for example, 315
		// wide gives 420.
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
		// The delta of 1 allows for height × 9/16 not being whole; for example, 420 high gives
		// 236.25, cut to 236.
		assertEquals(tow.textureView.getHeight() * 9 / 16, tow.textureView.getWidth(), 1);

		// The promo pages answer only in review mode, where the picture goes along.
		tow.findViewById(R.id.addapp_icon01).performClick();
		// The same dialog stays newest: outside review mode the promo click opens nothing.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// Shutter: the flash overlay; the device's results lock focus and start the precapture,
		// whose end the next preview frame reports; then the still is saved, scanned and reviewed.
		File dir = new File(Environment.getExternalStorageDirectory(), "Quick");
		tow.findViewById(R.id.img_cam).performClick();
		assertEquals(View.VISIBLE, tow.flashLayout.getVisibility());
		idle(tow);
		// After one idle, captureState is left at 3 and nothing is saved, because the frame that
		// ends the precapture arrives only once the clock moves.
		assertEquals(3, tow.captureState);
		// listFiles gives null while the Quick folder does not exist.
		assertNull(dir.listFiles());
		// Moving the clock 33 ms lets the delayed frame come due; idle then runs the capture and
		// save.
		ShadowSystemClock.advanceBy(Duration.ofMillis(33));
		idle(tow);
		assertEquals(1, dir.listFiles().length);
		String saved = dir.listFiles()[0].getPath();
		assertEquals(saved, AmainTow.photoPath);
		// After 9:16 was chosen, the still is saved 1080x1920, blue upper-left and red
		// lower-right, and capturedBitmap holds the same picture.
		assertEquals("1080x1920 BR", AmainTest.look(BitmapFactory.decodeFile(saved)));
		assertEquals("1080x1920 BR", AmainTest.look(AmainTow.capturedBitmap));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
		assertEquals(View.VISIBLE, tow.findViewById(R.id.layout_edit).getVisibility());
		// captureState returns to 0 once the picture is saved.
		assertEquals(0, tow.captureState);
		tow.findViewById(R.id.addapp_icon01).performClick();
		// In review mode the promo click does open a dialog, showing the start_google message.
		assertEquals(app.getString(R.string.start_google),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		tow.findViewById(R.id.img_back).performClick();
		assertEquals(View.VISIBLE, tow.findViewById(R.id.layout_camerasbtn_bottom).getVisibility());
		assertEquals(View.GONE, tow.flashLayout.getVisibility());

		// Amain with "Camera2_save" stored hands on to this screen and frees the camera it opened.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Camera2_save", true).commit();
		// Only create() runs: Amain hands on from its onCreate after already opening a camera,
		// which destroy must release.
		ActivityController<Amain> amain = Robolectric.buildActivity(Amain.class).create();
		assertEquals(AmainTow.class.getName(), shadowOf(amain.get()).getNextStartedActivity().getComponent().getClassName());
		Camera held = amain.get().camera;
		amain.destroy();
		assertTrue(((ShadowCamera) Shadow.extract(held)).isReleased());
	}

	private static void idle(AmainTow tow) {
		// Drains main, then the background looper, then main again, so work either side posts for
		// the other is run.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tow.backgroundHandler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
