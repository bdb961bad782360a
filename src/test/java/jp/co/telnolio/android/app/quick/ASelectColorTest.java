/*
 * Exercises ASelectColor through its views. The preview colour is the background of color_ok,
 * swatch clicks set it, and other_color opens a dialog whose first content view is the colour
 * wheel. Wheel gestures are fed as raw touch events; pick touches a point and then the OK box at
 * (200, 470), which applies the choice and closes the dialog. Results are read from the activity's
 * finishing state, result code and extras.
 */
package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 7 (ASelectColor side): swatches, the colour wheel dialog, OK/back/menu/Back, and the wheel's touch mapping. */
@RunWith(RobolectricTestRunner.class)
public class ASelectColorTest {
	private static ASelectColor open(int color) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASelectColor.class);
		// The starting colour arrives in the key_current_color extra and is shown in the preview
		// at once.
		return Robolectric.buildActivity(ASelectColor.class, intent.putExtra("key_current_color", color)).setup().get();
	}

	private static int preview(Activity a) {
		return ((ColorDrawable) a.findViewById(R.id.color_ok).getBackground()).getColor();
	}

	private static View openWheel(Activity a) {
		a.findViewById(R.id.other_color).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Touches are sent to the first child of the dialog's content frame, the wheel.
		return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Touches (x, y) on the wheel, then taps its OK box; returns the screen's preview colour. */
	private static int pick(Activity a, View wheel, float x, float y) {
		touch(wheel, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, MotionEvent.ACTION_UP, x, y);
		touch(wheel, MotionEvent.ACTION_DOWN, 200, 470);
		touch(wheel, MotionEvent.ACTION_UP, 200, 470);
		return preview(a);
	}

	@Test
	public void swatchesAndWheelPickColourAndOkReturnsItWithFlashOn() {
		ASelectColor a = open(0xFF123456);
		assertEquals(0xFF123456, preview(a));
		// Eleven swatches, each setting its own fixed colour in the order listed.
		int[] ids = {R.id.color_l_pink, R.id.color_l_red, R.id.color_l_orange, R.id.color_v_perple,
				R.id.color_v_pink, R.id.color_v_red, R.id.color_v_orange, R.id.color_v_green, R.id.color_v_lblue,
				R.id.color_v_blue, R.id.color_whitea};
		int[] colors = {0xFFFFD0E0, 0xFFFFA0A0, 0xFFFFD0A0, 0xFF9C27B0, 0xFFE91E63, 0xFFF44336, 0xFFFF9800,
				0xFF4CAF50, 0xFF03A9F4, 0xFF2196F3, 0xFFFFFFFF};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals("swatch " + i, colors[i], preview(a));
		}
		View wheel = openWheel(a);
		// The point 190 px left of (200, 200) is hue 180, cyan; the OK tap applies it and closes
		// the dialog.
		assertEquals(0xFF00FFFF, pick(a, wheel, 10, 200));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.color_ok).performClick();
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// OK finishes with the picked colour under Key_FlashColor and key_FlahsOn true.
		assertEquals(0xFF00FFFF, s.getResultIntent().getIntExtra("Key_FlashColor", 0));
		assertTrue(s.getResultIntent().getBooleanExtra("key_FlahsOn", false));
	}

	@Test
	public void backReturnsColourWithFlashOffMenuAndBackKeyCancel() {
		ASelectColor a = open(Color.WHITE);
		a.findViewById(R.id.color_v_red).performClick();
		// The back button also returns RESULT_OK with the chosen colour, but with key_FlahsOn
		// false.
		a.findViewById(R.id.color_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(0xFFF44336, shadowOf(a).getResultIntent().getIntExtra("Key_FlashColor", 0));
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("key_FlahsOn", true));

		a = open(Color.WHITE);
		a.findViewById(R.id.color_v_red).performClick();
		// The menu button finishes with RESULT_CANCELED.
		a.findViewById(R.id.color_menu).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		a = open(Color.WHITE);
		// Keys other than Back are ignored; Back cancels.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void wheelTouchMapsAngleToHueAndSquareToSaturationBrightness() {
		ASelectColor a = open(Color.WHITE);
		View wheel = openWheel(a);
		// Hue runs counterclockwise on screen from the right: 190 px right is 0, below is 270
		// (0xFF8000FF), above is 90 (0xFF80FF00), left is 180.
		assertEquals(0xFFFF0000, pick(a, wheel, 390, 200));
		assertEquals(0xFF8000FF, pick(a, wheel, 200, 390));
		assertEquals(0xFF80FF00, pick(a, wheel, 200, 10));
		assertEquals(0xFF00FFFF, pick(a, wheel, 10, 200));
		int hsv = Color.HSVToColor(new float[] {180, .5f, .75f});
		// 50 px below centre, in the inner square, keeps hue 180 and gives saturation 0.5 and
		// value 0.75.
		assertEquals(hsv, pick(a, wheel, 200, 250));
		// outside the wheel, and inside the ring but off the square: no change
		assertEquals(hsv, pick(a, wheel, 0, 0));
		assertEquals(hsv, pick(a, wheel, 200, 350));
		// a press begun on the OK box owns the gesture; released off the box it cancels
		a.findViewById(R.id.color_v_green).performClick();
		touch(wheel, MotionEvent.ACTION_DOWN, 200, 470);
		touch(wheel, MotionEvent.ACTION_MOVE, 390, 200);
		touch(wheel, MotionEvent.ACTION_UP, 390, 200);
		assertEquals(0xFF4CAF50, preview(a));
		touch(wheel, MotionEvent.ACTION_DOWN, 200, 470);
		touch(wheel, MotionEvent.ACTION_UP, 200, 470);
		assertEquals(hsv, preview(a));
	}
}
