/*
 * Checks three rules of the Camera1 screen: which picture and preview sizes the camera gets for
 * each aspect, how the aspect dialog's OK, Cancel and preselection behave, and how device roll
 * turns the saved picture. Each test sets the size lists HostCameras offers and opens the screen
 * through AmainTest's helpers. It then reads back the camera's parameters, the size label or the
 * decoded JPEG.
 */
package jp.co.telnolio.android.app.quick;

import static jp.co.telnolio.android.app.quick.AmainTest.aspect;
import static jp.co.telnolio.android.app.quick.AmainTest.label;
import static jp.co.telnolio.android.app.quick.AmainTest.start;
import static jp.co.telnolio.android.app.quick.AmainTest.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostBitmaps;
import standin.HostCameras;

/** The rules under jobs 6 and 8: CameraPreview's size choice, the aspect dialog, the tilt compensation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostCameras.class, HostCameras.Parameters.class, HostCameras.Surfaces.class, HostBitmaps.class})
public class AmainRulesTest {
	@Before
	public void host() {
		// Runs AmainTest's setup so the camera host and both sensors exist before each test here.
		new AmainTest().host();
	}

	@Test
	public void sizeChoiceLargestOfTheAspectAndFallbacks() {
		HostCameras.pictureSizes = "640x480,1280x720,1600x1200,1920x1080,1280x960";
		HostCameras.previewSizes = "640x360,640x480,1280x720,1280x960";
		Amain a = start();
		// At 3:4 the largest 4:3 picture wins, 1600x1200 over 1280x960, and the preview takes the
		// largest 4:3 size offered, 1280x960 over 640x480.
		assertEquals("1600x1200 1280x960", surface(a));
		aspect(a, 1, true);
		// Choosing 9:16 picks the largest 16:9 sizes: 1920x1080 for the picture and 1280x720 over
		// 640x360 for the preview.
		assertEquals("1920x1080 1280x720", surface(a));

		// no picture size of either aspect: the largest, and no size dialog
		HostCameras.pictureSizes = "1280x800,1920x1200,960x600";
		HostCameras.previewSizes = "640x400,1280x800,960x600";
		a = start();
		// Every size offered is 16:10, so the largest picture (1920x1200) and the largest preview
		// (1280x800) are used, and the label reads 9:16.
		assertEquals("1920x1200 1280x800", surface(a));
		assertEquals("9:16", label(a));
		assertNoSizeDialog(a);

		// no preview size of the picture's aspect: the first offered; no 16:9 picture: no size dialog
		HostCameras.pictureSizes = "1600x1200";
		HostCameras.previewSizes = "1280x720,1920x1080,640x360";
		a = start();
		// The preview is 1280x720, the first in the list, not the larger 1920x1080.
		assertEquals("1600x1200 1280x720", surface(a));
		assertEquals("3:4", label(a));
		assertNoSizeDialog(a);
	}

	private static void assertNoSizeDialog(Amain a) {
		// Compares dialog identity: a click that opens no new dialog leaves the latest one
		// unchanged, even when earlier dialogs exist.
		Dialog before = ShadowAlertDialog.getLatestDialog();
		a.findViewById(R.id.txt_size).performClick();
		assertSame(before, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aspectDialogOkCancelAndPreselection() {
		Amain a = start();
		Camera camera = a.camera;
		aspect(a, 1, false);
		// Cancel after choosing 9:16 keeps the same camera object and the 3:4 label.
		assertSame(camera, a.camera);
		assertEquals("3:4", label(a));
		aspect(a, -1, true);
		assertEquals("3:4", label(a));
		assertEquals("1600x1200 1600x1200", surface(a));
		aspect(a, 1, true);
		assertEquals("9:16", label(a));
		// OK with no item touched keeps the current aspect, so once 9:16 is chosen the dialog
		// preselects it.
		aspect(a, -1, true);
		assertEquals("9:16", label(a));
		assertEquals("1920x1080 1920x1080", surface(a));
		aspect(a, 0, true);
		assertEquals("3:4", label(a));
		assertEquals("1600x1200 1600x1200", surface(a));
	}

	@Test
	public void tiltTurnsTheMirroredPicture() {
		// Both lists hold one size, so every roll shoots the same 640x480 picture and only the
		// turn differs.
		HostCameras.pictureSizes = HostCameras.previewSizes = "640x480";
		Amain a = start();
		surface(a);
		// roll in degrees, then the saved picture: size, upper-left and lower-right colours
		String[][] cases = {{"0", "480x640 BR"}, {"45.5", "480x640 BR"}, {"46.5", "640x480 RB"},
				{"135.5", "640x480 RB"}, {"136.5", "480x640 RB"}, {"-134.5", "480x640 RB"},
				{"-133.5", "640x480 BR"}, {"-44.5", "640x480 BR"}, {"-43.5", "480x640 BR"}};
		// Each pair of rolls one degree apart straddles a boundary near ±45 or ±135 degrees, which
		// pins where the turn switches; BR means blue upper-left and red lower-right.
		for (String[] c : cases) {
			AmainTest.tilt(Double.parseDouble(c[0]));
			File saved = AmainTest.shoot(a);
			assertEquals("roll " + c[0], c[1], AmainTest.look(BitmapFactory.decodeFile(saved.getPath())));
			// Leaves review mode so the next shutter click takes a new picture.
			a.findViewById(R.id.img_back).performClick();
		}
	}
}
