/*
 * Checks GraffitiView's blur, BitmapLoader's downsampling, and GraffitiView's colour matrices and
 * flips against computed values. It uses AEditTest's helpers for the editor, the JPEG source and
 * the draw recorder.
 */
package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.widget.SeekBar;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The rules under jobs 11-12: native blur, BitmapLoader's sample size, GraffitiView's colours and flips. */
@RunWith(RobolectricTestRunner.class)
public class AEditRulesTest {
	@Before
	public void runLoadsInline() {
		// Runs AsyncTask work on the calling thread, so bitmaps are loaded before the asserts that
		// read them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static final int DARK = 0xff204060, LIGHT = 0xffe0c0a0;

	@Test
	public void nativeBlurSoftensEdgesKeepsFlatAreasAndQualityOneSmoothsMore() throws Exception {
		GraffitiView view = AEditTest.fromCamera().graffitiView;
		int[] px = new int[40 * 40];
		for (int i = 0; i < px.length; i++)
			px[i] = i % 40 >= 10 && i % 40 < 30 && i / 40 >= 10 && i / 40 < 30 ? LIGHT : DARK;
		Bitmap src = Bitmap.createBitmap(px, 40, 40, Bitmap.Config.ARGB_8888);
		Bitmap[] out = new Bitmap[2];
		for (int q = 0; q <= 1; q++) {
			out[q] = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			// Radius 2 with quality 0 and then 1; the corner and the square's centre are far from
			// any edge and must keep their exact colour.
			view.nativeBlur(src, out[q], 2, q);
			assertEquals(DARK, out[q].getPixel(0, 0));
			assertEquals(LIGHT, out[q].getPixel(20, 20));
		}
		// Columns and rows 9 and 30 are the dark pixels touching the square, so the blur must mix
		// them: red between DARK's 0x20 and LIGHT's 0xe0, blue between 0x60 and 0xa0, alpha
		// untouched.
		for (int e : new int[] { 9, 30 }) {
			for (int c : new int[] { out[0].getPixel(e, 20), out[0].getPixel(20, e) }) {
				assertTrue(Integer.toHexString(c), Color.alpha(c) == 255 && Color.red(c) > 0x40 && Color.red(c) < 0xc0);
				assertTrue(Integer.toHexString(c), Color.blue(c) > 0x70 && Color.blue(c) < 0x90);
			}
		}
		// Four pixels out from the square, radius 2 at quality 0 leaves the colour alone while
		// quality 1 still reaches it.
		for (int e : new int[] { 6, 33 }) {
			assertEquals(DARK, out[0].getPixel(e, 20));
			assertEquals(DARK, out[0].getPixel(20, e));
			assertNotEquals(DARK, out[1].getPixel(e, 20));
			assertNotEquals(DARK, out[1].getPixel(20, e));
		}
	}

	/**
	 * Serves a w x h JPEG at a URI unique to its size, so calls do not clash, and returns the
	 * loaded bitmap's size as WxH.
	 */
	static String loaded(int w, int h, int dstW, int dstH) throws Exception {
		Uri uri = Uri.parse("content://rules/" + w + "x" + h);
		byte[] data = AEditTest.jpeg(w, h);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
		Bitmap b = new BitmapLoader(RuntimeEnvironment.getApplication()).loadBitmap(uri, uri, dstW, dstH);
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void bitmapLoaderSampleSizeIsThePowerOfTwoUnderTheRatioCappedAtTwoForMidSizes() throws Exception {
		// Samples read off the results are 2, 2, 8, 4, 1 and 4: 3400x1000 into 200x200 follows the
		// smaller ratio 1000/200 = 5 down to 4, and a zero width leaves 480/120 = 4 from height
		// alone.
		assertEquals("320x240", loaded(640, 480, 160, 160));
		assertEquals("800x600", loaded(1600, 1200, 200, 200));
		assertEquals("200x150", loaded(1600, 1200, 100, 100));
		assertEquals("850x250", loaded(3400, 1000, 200, 200));
		assertEquals("640x480", loaded(640, 480, 0, 0));
		assertEquals("160x120", loaded(640, 480, 0, 120));
	}

	@Test
	public void colourMatricesPerFilterWithBrightnessAndBlurAlpha() throws Exception {
		AEdit edit = AEditTest.fromCamera();
		// Red, green and blue gains, the diagonal entries 0, 6 and 12 of the row-major 4x5 colour
		// matrix, for filter types 0 to 10.
		float[][] gains = { { 1, 1, 1 }, { 1.1f, 1.1f, 1.1f }, { 1.1f, 1.1f, 1 }, { 1.176f, 1.044f, 1 },
				{ 1.11f, 1, 1.11f }, { 1, 1, 1.22f }, { 1, 1.11f, 1.11f }, { 1, 1.22f, 1 },
				{ 1.098f, 0.854f, 0.488f }, { 0.3647f, 0.586611f, 0.114478f }, { 1, 1, 1 } };
		for (int i = 0; i <= 10; i++) {
			float[] m = matrix(edit.graffitiView.getFilterForType(i));
			assertArrayEquals("type " + i, gains[i], new float[] { m[0], m[6], m[12] }, 0.001f);
			// Only type 9 mixes channels, with every row taking red at m[0] and green at m[6]; the
			// other types have zero cross terms.
			assertArrayEquals("type " + i, i == 9 ? new float[] { m[0], m[6], m[0], m[6] } : new float[4],
					new float[] { m[5], m[1], m[10], m[11] }, 0.001f);
			// Red and blue offsets are 20 for types 0 to 9 and 0 for type 10; alpha gain stays 1.
			assertArrayEquals("type " + i, new float[] { i < 10 ? 20 : 0, i < 10 ? 20 : 0, 1 },
					new float[] { m[4], m[14], m[18] }, 0.001f);
		}
		AEditTest.click(edit, R.id.filter_03);
		((SeekBar) edit.findViewById(R.id.seekbar_blur_alpha)).setProgress(51);
		((SeekBar) edit.findViewById(R.id.seekbar_bright)).setProgress(102);
		// The brightness offset scales as progress*40/255: 102 gives 16, as 127 gives 20 in the
		// editor flow.
		assertEquals(16, matrix(edit.graffitiView.getFilterForType(3))[4], 0.001);
		float[] base = new AEditTest.Drawn(edit).colors(0), overlay = new AEditTest.Drawn(edit).colors(1);
		assertEquals(16, base[4], 0.001);
		// Blur alpha 51 gives 51/255 = 0.2 on the overlay's alpha gain; with that reset, the
		// overlay and base matrices must match.
		assertEquals(0.2, overlay[18], 0.001);
		overlay[18] = 1;
		assertArrayEquals(base, overlay, 0.001f);
	}

	static float[] matrix(ColorFilter filter) {
		ColorMatrix m = new ColorMatrix();
		((ColorMatrixColorFilter) filter).getColorMatrix(m);
		return m.getArray();
	}

	@Test
	public void flipsMirrorTheScreenImageInEveryQuarterTurn() throws Exception {
		AEdit edit = AEditTest.fromCamera();
		// Quadrant strings after 0 to 3 quarter turns; each digit is r4+g2+b1 at a quadrant
		// centre.
		String[] turns = { "4127", "2471", "7214", "1742" };
		for (String q : turns) {
			assertEquals(q, AEditTest.quadrants(edit));
			edit.graffitiView.setFlip(1);
			// Flip 1 swaps left and right within each row; a second call undoes it before flip 2.
			assertEquals("" + q.charAt(1) + q.charAt(0) + q.charAt(3) + q.charAt(2), AEditTest.quadrants(edit));
			edit.graffitiView.setFlip(1);
			edit.graffitiView.setFlip(2);
			// Flip 2 swaps the top and bottom rows.
			assertEquals(q.substring(2) + q.substring(0, 2), AEditTest.quadrants(edit));
			edit.graffitiView.setFlip(2);
			AEditTest.click(edit, R.id.move_btn_angle);
		}
		assertEquals(turns[0], AEditTest.quadrants(edit));
	}
}
