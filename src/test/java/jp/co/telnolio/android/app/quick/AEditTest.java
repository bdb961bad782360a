/*
 * Drives the AEdit photo editor end to end: opening it, adjusting filters, bars, flips, zoom,
 * rotation and pinch, and saving. fromCamera writes a 64x48 quadrant JPEG and the preferences
 * AEdit reads, builds the activity and drains the main looper. Robolectric's canvas draws no
 * pixels, so Drawn records each drawBitmap call. at and quadrants then map screen points back
 * through the recorded matrix into the source bitmap to read which colour lands where.
 */
package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 11-13: the photo editor AEdit opened, adjusted and saved. */
@RunWith(RobolectricTestRunner.class)
public class AEditTest {
	@Before
	public void runLoadsInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A JPEG with quadrants red, blue (top), green, white (bottom). */
	static byte[] jpeg(int w, int h) {
		int[] q = { Color.RED, Color.BLUE, Color.GREEN, Color.WHITE }, px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = q[i % w * 2 / w + i / w * 2 / h * 2];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Starts AEdit as Amain's edit button does: a photo path and sizes in the preferences. */
	static AEdit fromCamera() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File photo = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg(64, 48));
		}
		// Stored as floats under the keys AEdit reads, with the image preference holding a plain
		// file path rather than a content URI.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putFloat(app.getString(R.string.set_disp_width), 320)
				.putFloat(app.getString(R.string.set_disp_edit_height), 300)
				.putString(app.getString(R.string.set_img_uri), photo.getPath()).commit();
		AEdit edit = Robolectric.buildActivity(AEdit.class, new Intent(app, AEdit.class)).setup().get();
		// Drains work AEdit posted during setup, so it has run before callers inspect the editor.
		shadowOf(Looper.getMainLooper()).idle();
		return edit;
	}

	/** The view's drawBitmap calls (Robolectric's canvas draws no pixels): bitmap, matrix, paint. */
	static class Drawn extends Canvas {
		final List<Bitmap> bitmaps = new ArrayList<>();
		final List<Matrix> matrices = new ArrayList<>();
		final List<Paint> paints = new ArrayList<>();

		Drawn(AEdit edit) {
			edit.graffitiView.draw(this);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			bitmaps.add(bitmap);
			// Copied so the record keeps the matrix as drawn even if the caller changes its object
			// afterwards.
			matrices.add(new Matrix(matrix));
			paints.add(paint);
		}

		float[] colors(int layer) {
			ColorMatrix m = new ColorMatrix();
			((ColorMatrixColorFilter) paints.get(layer).getColorFilter()).getColorMatrix(m);
			return m.getArray();
		}

		/** The base layer at screen point x, y as a digit r4+g2+b1, or "-" where nothing is drawn. */
		String at(float x, float y) {
			float[] p = { x, y };
			Matrix inverse = new Matrix();
			// Only the first call, the base layer, is inverted, taking a screen point back into
			// that bitmap's pixels.
			matrices.get(0).invert(inverse);
			inverse.mapPoints(p);
			Bitmap b = bitmaps.get(0);
			if (p[0] < 0 || p[1] < 0 || p[0] >= b.getWidth() || p[1] >= b.getHeight())
				return "-";
			int c = b.getPixel((int) p[0], (int) p[1]);
			// Each channel is thresholded at 128, so JPEG noise still gives red 4, blue 1, green 2
			// and white 7.
			return "" + ((Color.red(c) > 128 ? 4 : 0) + (Color.green(c) > 128 ? 2 : 0) + (Color.blue(c) > 128 ? 1 : 0));
		}
	}

	/** The drawn quadrant centres: "4127" is the source as it is. */
	static String quadrants(AEdit edit) {
		Drawn d = new Drawn(edit);
		// The quarter and three-quarter points of the view are the centres of its four quadrants,
		// read row by row.
		float w = edit.graffitiView.getViewW() / 4, h = edit.graffitiView.getViewH() / 4;
		return d.at(w, h) + d.at(3 * w, h) + d.at(w, 3 * h) + d.at(3 * w, 3 * h);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void touch(View v, int action, float... xy) {
		// The pointer count is xy.length / 2, with ids from 0 and x, y taken pairwise; an odd last
		// value is dropped.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// One event carries every pointer's position, as a multi-touch screen would deliver it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void job11_opensFromTopUnderProgressBlurredWithThumbnails() {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		byte[] data = jpeg(64, 48);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
		ATop top = Robolectric.buildActivity(ATop.class).setup().get();
		click(top, R.id.top_img_to_select);
		// Answers ATop's picker request with the registered URI, so ATop starts the editor from
		// it.
		shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(uri));
		AEdit edit = Robolectric.buildActivity(AEdit.class, shadowOf(top).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Fails while ATop stores set_disp_edit_height as an int that GraffitiView reads with getFloat.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The loading progress dialog was made and is already dismissed once the looper is
		// drained.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(edit.editLayout, edit.graffitiView.getParent());
		// The editor layout's height is the view height the editor computed.
		assertEquals((int) edit.graffitiView.getViewH(), edit.editLayout.getLayoutParams().height);
		assertEquals("4127", quadrants(edit));
		int side = (int) edit.getResources().getDimension(R.dimen.filter_size);
		// All eleven filter thumbnails, filter_00 to filter_10, are filter_size wide and carry a
		// colour-matrix filter.
		for (int i = 0; i <= 10; i++) {
			ImageView thumb = edit.findViewById(edit.getResources().getIdentifier(String.format("filter_%02d", i), "id", edit.getPackageName()));
			assertEquals(side, thumb.getDrawable().getIntrinsicWidth());
			assertTrue(thumb.getColorFilter() instanceof ColorMatrixColorFilter);
		}
		// an image that no longer loads when the view reads it leaves the view empty
		GraffitiView empty = new GraffitiView(edit, Uri.parse("content://media/external/images/media/404"), null);
		empty.rotateImage();
		empty.draw(new Canvas());

		// With filter 1, the second recorded bitmap is the blurred overlay; at 47% across the top
		// row, just left of the red-blue edge, the base has no blue while the blur has pulled some
		// in.
		click(edit, R.id.filter_01);
		Drawn drawn = new Drawn(edit);
		Bitmap base = drawn.bitmaps.get(0), blurred = drawn.bitmaps.get(1);
		assertEquals(0, Color.blue(base.getPixel(base.getWidth() * 47 / 100, base.getHeight() / 4)));
		assertTrue(Color.blue(blurred.getPixel(blurred.getWidth() * 47 / 100, blurred.getHeight() / 4)) > 0x20);
	}

	@Test
	public void job12_filtersBarsFlipsZoomRotateAndPinch() throws Exception {
		AEdit edit = fromCamera();
		SeekBar bright = edit.findViewById(R.id.seekbar_bright), alpha = edit.findViewById(R.id.seekbar_blur_alpha);
		// Offset entry 4 follows the brightness bar: 20 at the default 127, 40 at 255.
		assertEquals(20, new Drawn(edit).colors(0)[4], 0.01);
		bright.setProgress(255);
		assertEquals(40, new Drawn(edit).colors(0)[4], 0.01);
		// The cancel button toggles: the first press drops the offset to 0, the second restores
		// progress 127 and offset 20.
		click(edit, R.id.img_cancel_bright);
		assertEquals(0, new Drawn(edit).colors(0)[4], 0.01);
		click(edit, R.id.img_cancel_bright);
		assertEquals(127, bright.getProgress());
		assertEquals(20, new Drawn(edit).colors(0)[4], 0.01);

		Set<String> looks = new HashSet<>();
		// Running filters 10 down to 0, only filter 0 hides the blur bar and draws its base bitmap
		// again as the overlay, and all eleven matrices differ.
		for (int i = 10; i >= 0; i--) {
			click(edit, edit.getResources().getIdentifier(String.format("filter_%02d", i), "id", edit.getPackageName()));
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, edit.findViewById(R.id.layout_seek_blur).getVisibility());
			Drawn d = new Drawn(edit);
			assertEquals(i == 0, d.bitmaps.get(1) == d.bitmaps.get(0));
			looks.add(Arrays.toString(d.colors(0)));
		}
		assertEquals(11, looks.size());

		// The overlay's alpha gain follows the blur bar as progress/255, 0.5 at 127, with the same
		// cancel toggle as brightness.
		click(edit, R.id.filter_05);
		assertEquals(0.5, new Drawn(edit).colors(1)[18], 0.01);
		alpha.setProgress(255);
		assertEquals(1, new Drawn(edit).colors(1)[18], 0.01);
		click(edit, R.id.img_cancel_blur);
		assertEquals(0, new Drawn(edit).colors(1)[18], 0.01);
		click(edit, R.id.img_cancel_blur);
		assertEquals(127, alpha.getProgress());
		assertEquals(0.5, new Drawn(edit).colors(1)[18], 0.01);

		// The horizontal flip swaps the columns of 4127 to 1472; the vertical flip then swaps the
		// rows to 7214.
		click(edit, R.id.move_btn_flip_h);
		assertEquals("1472", quadrants(edit));
		click(edit, R.id.move_txt_flip_v);
		assertEquals("7214", quadrants(edit));

		// Zooming out uncovers the corner at (10, 10); zooming back in, or moving the zoomed-out
		// image up, covers it again.
		click(edit, R.id.move_btn_zoom_out);
		assertEquals("-", new Drawn(edit).at(10, 10));
		click(edit, R.id.move_btn_zoom_in);
		assertNotEquals("-", new Drawn(edit).at(10, 10));
		click(edit, R.id.move_btn_zoom_out);
		click(edit, R.id.move_btn_center_up);
		assertNotEquals("-", new Drawn(edit).at(10, 10));

		View seek = edit.findViewById(R.id.layout_seek);
		// The settings bar hides while a finger is down; the second pointer starts 40 px away and
		// moves to 80, doubling the spread, and the bar returns after it lifts.
		touch(edit.graffitiView, MotionEvent.ACTION_DOWN, 100, 60);
		assertEquals(View.GONE, seek.getVisibility());
		touch(edit.graffitiView, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 60, 140, 60);
		touch(edit.graffitiView, MotionEvent.ACTION_MOVE, 100, 60, 180, 60);
		touch(edit.graffitiView, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 60, 180, 60);
		assertEquals(View.VISIBLE, seek.getVisibility());
		Drawn d = new Drawn(edit);
		// The pinched bitmap's top-centre point must land at x 220, within a pixel.
		float[] edge = { d.bitmaps.get(0).getWidth() / 2f, 0 };
		d.matrices.get(0).mapPoints(edge);
		assertEquals(220, edge[0], 1);

		// A quarter turn of 7214 reads 1742, and the layout becomes 224 wide at height 300.
		click(edit, R.id.move_btn_angle);
		assertEquals("1742", quadrants(edit));
		assertEquals(224, edit.editLayout.getLayoutParams().width);
		assertEquals(300, edit.editLayout.getLayoutParams().height);
	}

	@Test
	public void job13_savesSharesAndLeaves() throws Exception {
		AEdit edit = fromCamera();
		// Back brings up a dialog with the really_tfinish message.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(edit.getString(R.string.really_tfinish), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(edit, R.id.m_img_save);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_sns).getVisibility());
		// The save is handed to the media scanner; its path holds a JPEG, starting with marker
		// 0xffd8, 486 pixels wide.
		String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		byte[] file = Files.readAllBytes(new File(saved).toPath());
		assertEquals(0xffd8, (file[0] & 0xff) << 8 | file[1] & 0xff);
		assertEquals(486, BitmapFactory.decodeByteArray(file, 0, file.length).getWidth());
		// Saving also sets the EditSaved preference.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(edit).getBoolean("EditSaved", false));
		click(edit, R.id.save_more_txt);
		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("file://" + saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
		click(edit, R.id.save_back);
		assertEquals(View.GONE, edit.findViewById(R.id.edit_sns).getVisibility());
		// The text save button followed by save_to_camera starts Amain and finishes the editor.
		click(edit, R.id.m_txt_save);
		click(edit, R.id.save_to_camera);
		assertEquals(Amain.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());

		// A fresh editor's save panel can instead go to ATop.
		edit = fromCamera();
		click(edit, R.id.m_img_save);
		click(edit, R.id.save_to_top_txt);
		assertEquals(ATop.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(edit.isFinishing());
	}
}
