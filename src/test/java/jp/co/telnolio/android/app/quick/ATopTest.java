/*
 * Runs ATop under Robolectric against three media rows installed by MediaStoreRows, checking its
 * jobs and then the pager and grid rules. setUp resets ATop's static selection, makes async loads
 * run inline and stubs every thumbnail green. Grid cells therefore show green, while the chosen
 * full image shows its file's own colour. Helpers start the screen from a launcher intent and idle
 * the main looper two seconds after each action, so posted and delayed work such as smooth scrolls
 * has run before checks.
 */
package jp.co.telnolio.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.MediaStoreRows;

/** Jobs 1-5 on the top screen ATop, then its pager snapping and grid selection rules. */
@RunWith(RobolectricTestRunner.class)
public class ATopTest {
	/**
	 * Page marker views, one per pager page 0 to 4.
	 */
	private static final int[] MARKS = { R.id.view01, R.id.view02, R.id.view03, R.id.view04, R.id.view05 };
	private static final String MEDIA = "content://media/external/images/media/";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private int w;

	@Before
	public void setUp() throws Exception {
		// A static field outlives each activity, so it is reset before every case.
		ATop.selectedPosition = -100;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Thumbnails are green, unlike either file, so a cell's colour shows it came from the
		// thumbnail store.
		ShadowMediaStore.setStubBitmapForThumbnails(square(Color.GREEN));
		// grid order is reversed: position 0 = row 3 (no file), 1 = blue, 2 = red
		MediaStoreRows.install(image(Color.RED), image(Color.BLUE), new File(app.getFilesDir(), "gone.png"));
		// Each page is one screen wide; page k sits at scrollX k * w.
		w = app.getResources().getDisplayMetrics().widthPixels;
	}

	private static Bitmap square(int color) {
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private File image(int color) throws Exception {
		File f = new File(app.getFilesDir(), color + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			square(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private ATop start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ATop a = Robolectric.buildActivity(ATop.class, launcher).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		// Runs everything posted up to two seconds ahead on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static int pixel(View v) {
		Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void tap(ATop a, int pos) {
		GridView g = a.findViewById(R.id.gridview_image);
		// Clicks the grid's item at pos as a user tap would, then lets the result settle.
		g.performItemClick(g.getChildAt(pos), pos, g.getItemIdAtPosition(pos));
		idle();
	}

	private static void back(ATop a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static int panel(ATop a) {
		return a.findViewById(R.id.check_layout).getVisibility();
	}

	/** The page shown: the one white marker, and the pager scrolled to it. */
	private int page(ATop a) {
		int k = -1;
		for (int i = 0; i < 5; i++) {
			// Exactly one marker may be white; a second white one fails.
			if (((ColorDrawable) a.findViewById(MARKS[i]).getBackground()).getColor() == Color.WHITE) {
				assertEquals(-1, k);
				k = i;
			}
		}
		// The pager's scroll must match that page exactly, not sit between pages.
		assertEquals(k * w, a.findViewById(R.id.app_add_sc).getScrollX());
		return k;
	}

	private static void swipe(ATop a, int dx) {
		View sc = a.findViewById(R.id.app_add_sc);
		long t = SystemClock.uptimeMillis();
		// The drag is centred on the view: on a 720-wide view with dx 240 it presses at 240, moves
		// to 180, 120, 60 and 0 ten ms apart, and lifts at 0.
		int x = sc.getWidth() / 2 - dx / 2;
		sc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 4; i++) {
			sc.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * dx / 4, 10, 0));
		}
		sc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - dx, 10, 0));
		idle();
	}

	private static AlertDialog yes(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the latest alert's message, then accepts it.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	private Intent opened(ATop a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(new ComponentName(app, screen), i.getComponent());
		// Leaving for another screen must finish ATop.
		assertTrue(a.isFinishing());
		return i;
	}

	@Test
	public void job1TopOpens() {
		ATop a = start();
		// Each of the five promo pages is exactly one screen wide.
		for (int id : new int[] { R.id.addapp_layout01, R.id.addapp_layout02, R.id.addapp_layout03,
				R.id.addapp_layout04, R.id.addapp_layout05 }) {
			assertEquals(w, a.findViewById(id).getWidth());
		}
		page(a);
		// The affiliate area's first child is an AdView, and the first analytics hit names the
		// ATop screen.
		assertTrue(((ViewGroup) a.findViewById(R.id.top_affili_layout)).getChildAt(0) instanceof AdView);
		assertEquals("Quick : ATop", ((AnalyticsSampleApp) app).getTracker(TrackerType.APP_TRACKER).sentHits.get(0).get("&cd"));
	}

	@Test
	public void job2GalleryGrid() {
		ATop a = start();
		GridView g = a.findViewById(R.id.gridview_image);
		// One cell per media row, including the row whose file is gone, and each shows the green
		// thumbnail.
		assertEquals(3, g.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(Color.GREEN, pixel(g.getChildAt(i)));
		}
		// Tapping cell 2 opens the panel with the red file itself; tapping it again closes it.
		tap(a, 2);
		assertEquals(View.VISIBLE, panel(a));
		assertEquals(Color.RED, pixel(a.findViewById(R.id.top_select_img)));
		tap(a, 2);
		assertEquals(View.GONE, panel(a));
		// With a selection, Back only closes the panel; the next Back finishes.
		tap(a, 1);
		back(a);
		assertEquals(View.GONE, panel(a));
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());

		ATop b = start();
		// Cell 1 is media row 2, and entering the editor stores its URI and marks FROM_TOP.
		tap(b, 1);
		b.findViewById(R.id.top_img_enter).performClick();
		assertTrue(opened(b, AEdit.class).getBooleanExtra("FROM_TOP", false));
		assertEquals(MEDIA + 2, prefs.getString("set_img_uri", null));
	}

	@Test
	public void job3SelectPicture() {
		ATop a = start();
		ShadowActivity s = shadowOf(a);
		a.findViewById(R.id.top_img_to_select).performClick();
		ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
		assertEquals(100, picker.requestCode);
		assertEquals("image/*", picker.intent.getType());
		s.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(MEDIA + 3)));
		// Row 3's file is gone, so ATop asks for another picture and, on yes, reopens the picker
		// with code 100.
		yes(app.getString(R.string.message_select_other));
		assertEquals(100, s.getNextStartedActivityForResult().requestCode);
		s.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(MEDIA + 1)));
		// A readable pick goes straight to the editor with its URI stored.
		opened(a, AEdit.class);
		assertEquals(MEDIA + 1, prefs.getString("set_img_uri", null));
	}

	@Test
	public void job4CameraCloseAddquick() {
		ATop a = start();
		a.findViewById(R.id.top_img_to_camera).performClick();
		opened(a, Amain.class);
		// With the Camera2 preference set, the camera text opens AmainTow instead of Amain.
		prefs.edit().putBoolean("Camera2", true).commit();
		ATop b = start();
		b.findViewById(R.id.top_txt_to_camera).performClick();
		opened(b, AmainTow.class);
		ATop c = start();
		// The add-quick link opens a web URI and leaves ATop running; close finishes it.
		c.findViewById(R.id.top_to_addquick).performClick();
		assertEquals(Uri.parse("https://www.example.com/addquick"), shadowOf(c).getNextStartedActivity().getData());
		assertFalse(c.isFinishing());
		c.findViewById(R.id.top_img_to_close).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void job5PromoPages() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "jp.example.photofluffy";
		// The installed package is the one icon02 later starts.
		shadowOf(app.getPackageManager()).installPackage(installed);
		ATop a = start();
		int k = page(a);
		// Swipes a third of a screen toward a page that exists, forward unless already on the
		// last.
		int dir = k < 4 ? 1 : -1;
		swipe(a, dir * w / 3);
		assertEquals(k + dir, page(a));
		a.findViewById(R.id.addapp_icon02).performClick();
		// Accepting start_app sends ACTION_SEND straight to the installed app's MainActivity.
		yes(app.getString(R.string.start_app));
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new ComponentName(installed.packageName, "jp.example.photofluffy.MainActivity"), send.getComponent());
		// Accepting start_google opens the store page for jp.example.roundphoto.
		a.findViewById(R.id.addapp_txt_name01).performClick();
		yes(app.getString(R.string.start_google));
		assertEquals(Uri.parse("market://details?id=jp.example.roundphoto"), shadowOf(a).getNextStartedActivity().getData());
	}

	/**
	 * Pager: any drag moves one page at most, kept within 0-4; a release without drag stays; a swipe after a
	 * marker tap moves on from the marker's page.
	 */
	@Test
	public void pagerSnaps() {
		ATop a = start();
		// Five drags of 1.5 screens each move one page, so from any start they end on page 4.
		for (int i = 0; i < 5; i++) {
			swipe(a, w * 3 / 2);
		}
		assertEquals(4, page(a));
		// A 1.5-screen drag back still moves one page, to 3; four third-screen drags then stop at
		// 0, and a zero drag stays put.
		swipe(a, -w * 3 / 2);
		assertEquals(3, page(a));
		for (int i = 0; i < 4; i++) {
			swipe(a, -w / 3);
		}
		assertEquals(0, page(a));
		swipe(a, 0);
		assertEquals(0, page(a));
		// a marker's page is where the next swipe starts
		a.findViewById(R.id.view03).performClick();
		idle();
		// the host's part: a frame of the window, in which the pager's smooth scroll ends
		View root = a.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(2, page(a));
		// The next swipe moves on from marker 3's page, 2, to 3.
		swipe(a, w / 3);
		assertEquals(3, page(a));
	}

	/** Grid taps: another image switches the selection, the same one deselects, an unreadable one asks. */
	@Test
	public void gridSelection() {
		ATop a = start();
		GridView g = a.findViewById(R.id.gridview_image);
		// Tapping cell 2 after cell 1 moves the check to 2 and stores row 1's URI.
		tap(a, 1);
		tap(a, 2);
		assertEquals(View.VISIBLE, panel(a));
		assertEquals(2, g.getCheckedItemPosition());
		assertEquals(MEDIA + 1, prefs.getString("set_img_uri", null));
		// Deselecting clears the check to -1 and stores no_uri.
		tap(a, 2);
		assertEquals(View.GONE, panel(a));
		assertEquals(-1, g.getCheckedItemPosition());
		assertEquals("no_uri", prefs.getString("set_img_uri", null));
		// Cell 0's missing file brings the select-other dialog with no negative button, and yes
		// starts no picker here.
		tap(a, 0);
		AlertDialog d = yes(app.getString(R.string.message_select_other));
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(View.GONE, panel(a));

		// no thumbnails in the store: the cell still chosen on leaving for the camera shows plain on return
		ShadowMediaStore.setStubBitmapForThumbnails(null);
		ATop b = start();
		tap(b, 2);
		b.findViewById(R.id.top_img_to_camera).performClick();
		opened(b, Amain.class);
		// With null thumbnails and a cell chosen before leaving, a fresh ATop still lays out all
		// three cells.
		assertEquals(3, ((GridView) start().findViewById(R.id.gridview_image)).getChildCount());
	}
}
