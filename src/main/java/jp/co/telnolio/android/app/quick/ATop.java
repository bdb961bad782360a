/*
 * Runs the start screen: a horizontally paged strip of five app pages with five matching tabs,
 * buttons to pick an image, open the camera or close, a banner ad and, on API 11 and up, a
 * single-choice image grid. onCreate must measure the screen and store layout sizes in the default
 * preferences before applyLayout reads them back, and bindViews must set appScrollView before
 * applyLayout or selectView post scroll runnables to it. pageIndex and scrollOffset always
 * describe the current page, and mode decides what the back key does. A picked image's URI is
 * checked by scaling it, saved to preferences and handed to the editor activity.
 */
package jp.co.telnolio.android.app.quick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class ATop extends Activity implements View.OnClickListener {

	/**
	 * Fallback image URI used in onActivityResult when the result intent is null; it is cleared
	 * after a successful load, and its content is deleted when the result is not RESULT_OK.
	 */
	private Uri cameraUri;
	private boolean showAnalytics = true;
	private boolean showAds = true;
	private AdView adView;
	private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Grid position passed to hideCheckLayout by the back and enter buttons and by the back key.
	 */
	int pendingIndex;
	/**
	 * View id of the highlighted tab; it stays 0 until applyLayout sets it to the tab of the
	 * random start page.
	 */
	private int selectedView = 0;
	HorizontalScrollView appScrollView;
	ThumbnailAdapter thumbnailAdapter;
	RelativeLayout checkLayout;
	float screenWidth;
	float screenHeight;
	Uri pickedUri;
	GridView imageGrid;
	/**
	 * Static, so the value is shared by every instance; -100 means no grid item is selected,
	 * showCheckLayout sets it and hideCheckLayout resets it.
	 */
	static int selectedPosition = -100;

	/**
	 * Must equal the number of pages and tabs that viewIdForIndex maps, because nextInt(pageCount)
	 * picks the start page from 0 to pageCount - 1.
	 */
	int pageCount = 5;
	/**
	 * Horizontal pixel offset of the current page, always pageIndex * screenWidth because every
	 * page is exactly one screen wide.
	 */
	float scrollOffset = 0;
	int pageIndex = 0;

	// Back key closes the activity in home mode, hides the check layout in selected mode
	private final int modeHome = 1;
	private final int modeSelected = 2;
	private int mode = modeHome;

	/**
	 * Uses the device default dialog theme on API 14 and up. The positive button passes the same
	 * request code to RequestCodeClickListener, and only request code 100 also gets a cancel
	 * button.
	 */
	@SuppressLint("InlinedApi")
	void showOtherAppDialog(final int requestCode) {
		final AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setMessage(getString(R.string.message_select_other));
		builder.setPositiveButton(getString(R.string.yes), new RequestCodeClickListener(this, requestCode));
		if (requestCode == 100) {
			builder.setNegativeButton(getString(R.string.cancel), null);
		}
		builder.create();
		builder.show();
	}

	/**
	 * Assigns the params back after changing the width so that the new width takes effect.
	 */
	private void setTextViewWidth(int id, int width) {
		ViewGroup.LayoutParams params = ((TextView) findViewById(id)).getLayoutParams();
		params.width = width;
		((TextView) findViewById(id)).setLayoutParams(params);
	}

	/**
	 * Resolves the three string resources and picks dialog kind 1 when the package is installed,
	 * otherwise kind 2.
	 */
	private void showAppDialog(int resPkg, int resCls, int resName) {
		Resources r = getResources();
		String pkg = r.getString(resPkg);
		if (isPackageInstalled(pkg)) {
			showStartDialog(1, pkg, r.getString(resCls), r.getString(resName));
		} else {
			showStartDialog(2, pkg, r.getString(resCls), r.getString(resName));
		}
	}

	// pos 1: start the installed app, pos 2: open its Google Play page
	private void showStartDialog(int pos, String pkg, String cls, String name) {
		final AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			builder = new AlertDialog.Builder(this);
		}
		// Any pos other than 1 or 2 leaves the builder with no message and no buttons.
		switch (pos) {
		case 1:
			builder.setMessage(getString(R.string.start_app, name));
			builder.setPositiveButton(getString(R.string.yes), new TopStartAppClickListener(this, pkg, cls));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		case 2:
			builder.setMessage(getString(R.string.start_google));
			builder.setPositiveButton(getString(R.string.yes), new TopOpenStoreClickListener(this, pkg));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		}
		builder.create();
		builder.show();
	}

	/**
	 * The selected tab gets a white background and others get white55; selectView calls this in
	 * pairs so that exactly one tab is highlighted.
	 */
	private void setViewSelected(Boolean selected, int id) {
		Resources r = getResources();
		if (selected) {
			findViewById(id).setBackgroundColor(r.getColor(R.color.white));
		} else {
			findViewById(id).setBackgroundColor(r.getColor(R.color.white55));
		}
	}

	/**
	 * Builds an explicit ACTION_SEND intent for the given package and class and logs it as a
	 * sub-screen, such as " : Intent " followed by the package.
	 */
	void sendIntentTo(String pkg, String cls) {
		trackScreen(" : Intent " + pkg);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(pkg, cls);
		startActivity(intent);
	}

	/**
	 * Sets FROM_TOP to true for the editor and finishes this activity, so going back from the
	 * editor does not return here.
	 */
	@SuppressLint("NewApi")
	private void openEditor() {
		Intent intent = new Intent(this, AEdit.class);
		intent.putExtra("FROM_TOP", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Moves the highlight from the old tab to the new one, then syncs the page state. For example,
	 * with tab view04 on a 720 px screen, index is 3, scrollOffset is 2160 and a smooth scroll to
	 * page 3 is queued.
	 */
	void selectView(int id) {
		setViewSelected(false, selectedView);
		setViewSelected(true, id);
		selectedView = id;
		int index = indexForView(id);
		// The next swipe moves on from this page, as from the first page that applyLayout chose.
		scrollOffset = index * screenWidth;
		pageIndex = index;
		// Posted rather than run directly, so the scroll runs on the UI thread after pending
		// layout work.
		appScrollView.post(new TopSmoothScrollRunnable(this, index));
	}

	/**
	 * Stores the URI string under the set_img_uri key with a synchronous commit; any exception is
	 * dropped and leaves the old value.
	 */
	void saveImageUri(String uriStr) {
		try {
			Resources r = getResources();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = pref.edit();
			e.putString(r.getString(R.string.set_img_uri), uriStr);
			e.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Maps page index 0 to 4 onto tab ids view01 to view05; any other index falls back to view01.
	 * indexForView is the inverse.
	 */
	int viewIdForIndex(int index) {
		int viewId = R.id.view01;
		switch (index) {
		case 0:
			viewId = R.id.view01;
			break;
		case 1:
			viewId = R.id.view02;
			break;
		case 2:
			viewId = R.id.view03;
			break;
		case 3:
			viewId = R.id.view04;
			break;
		case 4:
			viewId = R.id.view05;
			break;
		}
		return viewId;
	}

	/**
	 * Both paths use request code 100, which onActivityResult handles. Before KitKat the gallery
	 * is used through ACTION_PICK, and from KitKat on the document picker is used through
	 * ACTION_OPEN_DOCUMENT with openable images only.
	 */
	final void pickImage() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent picker = new Intent(Intent.ACTION_PICK);
			picker.setType("image/*");
			startActivityForResult(picker, 100);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Sends a screen view only when showAnalytics is set. The screen name joins app_name_to_send,
	 * " : ", the class simple name and the suffix, so the suffix "" gives the plain screen name.
	 */
	private void trackScreen(String subscreen) {
		if (showAnalytics) {
			Tracker t = ((AnalyticsSampleApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
			t.setScreenName(getResources().getString(R.string.app_name_to_send) + " : " + getClass().getSimpleName() + subscreen);
			t.enableAdvertisingIdCollection(true);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Inverse of viewIdForIndex; an id that is not a tab maps to page 0.
	 */
	private int indexForView(int id) {
		int index = 0;
		switch (id) {
		case R.id.view01:
			index = 0;
			break;
		case R.id.view02:
			index = 1;
			break;
		case R.id.view03:
			index = 2;
			break;
		case R.id.view04:
			index = 3;
			break;
		case R.id.view05:
			index = 4;
			break;
		}
		return index;
	}

	/**
	 * Registers this activity as click listener for every button, app page element and tab, and
	 * tints the back and enter icons.
	 */
	private void bindViews() {
		((ImageView) findViewById(R.id.top_img_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.top_img_enter)).setOnClickListener(this);
		((ImageView) findViewById(R.id.top_img_back)).setColorFilter(getResources().getColor(R.color.black));
		((ImageView) findViewById(R.id.top_img_enter)).setColorFilter(getResources().getColor(R.color.btn_save_color_derk));

		((ImageView) findViewById(R.id.top_to_addquick)).setOnClickListener(this);
		((ImageView) findViewById(R.id.top_img_to_select)).setOnClickListener(this);
		((ImageView) findViewById(R.id.top_img_to_camera)).setOnClickListener(this);
		((ImageView) findViewById(R.id.top_img_to_close)).setOnClickListener(this);
		((TextView) findViewById(R.id.top_txt_to_select)).setOnClickListener(this);
		((TextView) findViewById(R.id.top_txt_to_camera)).setOnClickListener(this);
		((TextView) findViewById(R.id.top_txt_to_close)).setOnClickListener(this);

		((ImageView) findViewById(R.id.addapp_icon01)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start01)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name01)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_note01)).setOnClickListener(this);

		((ImageView) findViewById(R.id.addapp_icon02)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start02)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name02)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_note02)).setOnClickListener(this);

		((ImageView) findViewById(R.id.addapp_icon03)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start03)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name03)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_note03)).setOnClickListener(this);

		((ImageView) findViewById(R.id.addapp_icon04)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start04)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name04)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_note04)).setOnClickListener(this);

		((ImageView) findViewById(R.id.addapp_icon05)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start05)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name05)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_note05)).setOnClickListener(this);

		// Needed before applyLayout and selectView, which post scroll runnables to this view.
		appScrollView = (HorizontalScrollView) findViewById(R.id.app_add_sc);

		findViewById(R.id.view01).setOnClickListener(this);
		findViewById(R.id.view02).setOnClickListener(this);
		findViewById(R.id.view03).setOnClickListener(this);
		findViewById(R.id.view04).setOnClickListener(this);
		findViewById(R.id.view05).setOnClickListener(this);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
	 * the only case that returns false.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean installed = true;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Adds a banner AdView to top_affili_layout and starts loading it. When showAds is false,
	 * adView stays null, and onDestroy checks for that.
	 */
	private void setupAds() {
		FrameLayout aLayout = (FrameLayout) findViewById(R.id.top_affili_layout);
		if (showAds) {
			adView = new AdView(this);
			adView.setAdUnitId(adUnitId);
			adView.setAdSize(AdSize.BANNER);
			aLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Switches the back key to hiding the panel. The slide-in animation plays only when the panel
	 * is GONE, so repeated calls do not replay it.
	 */
	final void showCheckLayout(int pos) {
		mode = modeSelected;
		selectedPosition = pos;
		if (checkLayout.getVisibility() == View.GONE) {
			checkLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.y_in_animation));
			checkLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void measureScreen() {
		// Uses Display.getSize on API 14 and up, and the older getWidth and getHeight below that;
		// both store pixel sizes in the float fields.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	@SuppressLint("NewApi")
	final void hideCheckLayout(int pos) {
		mode = modeHome;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageGrid.setItemChecked(pos, false);
			imageGrid.refreshDrawableState();
		}
		selectedPosition = -100;
		if (checkLayout.getVisibility() == View.VISIBLE) {
			checkLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.y_out_animation));
			checkLayout.setVisibility(View.GONE);
		}
	}

	// Computes display and add-app layout sizes and stores them in the default preferences
	private void saveLayoutPrefs() {
		float eHeight = 0;
		Resources r = getResources();
		float sWidth;
		float sHeight = 600;
		// The edit height is the screen height minus the main menu, sub menu and ad heights. If
		// any dimension lookup throws, eHeight stays 0, sWidth becomes 500 and sHeight keeps 600.
		try {
			eHeight = screenHeight - (r.getDimension(R.dimen.main_menu_height) + r.getDimension(R.dimen.sub_menu_height) + r.getDimension(R.dimen.affi));
			sWidth = screenWidth;
			sHeight = eHeight;
		} catch (Exception e) {
			sWidth = 500;
		}

		float padding = r.getDimension(R.dimen.standard);

		// Spare width beside the banner, truncated to int. Example: screen 720, banner 480 and
		// standard 4 give bWidth 240, pad_left 40 + 120 = 160 and pad_right 160 - 64 = 96.
		int bWidth = (int) (screenWidth - r.getDimension(R.dimen.banner_width));
		float pad_left;
		if (bWidth == 0) {
			pad_left = padding * 10;
		} else {
			pad_left = padding * 10 + (float) bWidth / 2;
		}
		float pad_right = pad_left - padding * 16;
		float pad_top_bottom = r.getDimension(R.dimen.top_app_padding);
		// Equals the screen width minus both paddings and two icon widths; with the numbers above
		// and a 100 px icon, 720 - (160 + 96 + 200) = 264.
		float txt_width = screenWidth - (pad_left + pad_left - padding * 16 + r.getDimension(R.dimen.top_app_icon) * 2);

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = pref.edit();
			e.putFloat(r.getString(R.string.set_disp_width), screenWidth);
			e.putFloat(r.getString(R.string.set_disp_height), screenHeight);
			e.putFloat(r.getString(R.string.set_disp_edit_height), eHeight);

			e.putFloat(r.getString(R.string.set_view_width), sWidth);
			e.putFloat(r.getString(R.string.set_view_height), sHeight);

			e.putFloat(r.getString(R.string.set_add_padding_left), pad_left);
			e.putFloat(r.getString(R.string.set_add_padding_right), pad_right);

			e.putFloat(r.getString(R.string.set_add_padding_top), pad_top_bottom);
			e.putFloat(r.getString(R.string.set_add_padding_bottom), pad_top_bottom);

			e.putFloat(r.getString(R.string.set_add_txt_width), txt_width);
			e.commit();
		} catch (Exception e) {
		}
	}

	final Context getActivityContext() {
		return this;
	}

	/**
	 * Reads the paddings and text width that saveLayoutPrefs stored; a missing key or a failed
	 * read leaves 0. It then sizes the five pages and picks a random start page.
	 */
	public void applyLayout() {
		Resources r = getResources();
		float imgSize = r.getDimension(R.dimen.top_selectd_img);
		int sideImagePad = (int) (screenWidth - imgSize) / 2;

		int pad_left = 0;
		int pad_top = 0;
		int pad_right = 0;
		int pad_bottom = 0;
		int txt_width = 0;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			pad_left = (int) pref.getFloat(r.getString(R.string.set_add_padding_left), 0);
			pad_top = (int) pref.getFloat(r.getString(R.string.set_add_padding_top), 0);
			pad_right = (int) pref.getFloat(r.getString(R.string.set_add_padding_right), 0);
			pad_bottom = (int) pref.getFloat(r.getString(R.string.set_add_padding_bottom), 0);
			txt_width = (int) pref.getFloat(r.getString(R.string.set_add_txt_width), 0);
		} catch (Exception e) {
		}

		RelativeLayout al01 = (RelativeLayout) findViewById(R.id.addapp_layout01);
		al01.setPadding(pad_left, pad_top, pad_right, pad_bottom);
		// Each page is made exactly one screen wide, so page n starts at n * screenWidth, which
		// scrollOffset relies on.
		al01.getLayoutParams().width = (int) screenWidth;
		RelativeLayout al02 = (RelativeLayout) findViewById(R.id.addapp_layout02);
		al02.setPadding(pad_left, pad_top, pad_right, pad_bottom);
		al02.getLayoutParams().width = (int) screenWidth;
		RelativeLayout al03 = (RelativeLayout) findViewById(R.id.addapp_layout03);
		al03.setPadding(pad_left, pad_top, pad_right, pad_bottom);
		al03.getLayoutParams().width = (int) screenWidth;
		RelativeLayout al04 = (RelativeLayout) findViewById(R.id.addapp_layout04);
		al04.setPadding(pad_left, pad_top, pad_right, pad_bottom);
		al04.getLayoutParams().width = (int) screenWidth;
		RelativeLayout al05 = (RelativeLayout) findViewById(R.id.addapp_layout05);
		al05.setPadding(pad_left, pad_top, pad_right, pad_bottom);
		al05.getLayoutParams().width = (int) screenWidth;

		setTextViewWidth(R.id.addapp_txt_name01, txt_width);
		setTextViewWidth(R.id.addapp_txt_note01, txt_width);
		setTextViewWidth(R.id.addapp_txt_name02, txt_width);
		setTextViewWidth(R.id.addapp_txt_note02, txt_width);
		setTextViewWidth(R.id.addapp_txt_name03, txt_width);
		setTextViewWidth(R.id.addapp_txt_note03, txt_width);
		setTextViewWidth(R.id.addapp_txt_name04, txt_width);
		setTextViewWidth(R.id.addapp_txt_note04, txt_width);
		setTextViewWidth(R.id.addapp_txt_name05, txt_width);
		setTextViewWidth(R.id.addapp_txt_note05, txt_width);

		// Start on a randomly chosen add-app page
		int index = new Random().nextInt(pageCount);
		scrollOffset = index * screenWidth;
		pageIndex = index;

		// Posted so the jump happens after the strip has been laid out with the new page widths.
		appScrollView.post(new TopScrollRunnable(this, index));

		selectedView = viewIdForIndex(index);
		setViewSelected(true, selectedView);
		appScrollView.setOnTouchListener(new TopPagerTouchListener(this));
	}

	public void openGooglePlay(String pkg) {
		trackScreen(" : GooglePlay to " + pkg);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Uri imgUri = null;
				if (imageReturnedIntent == null) {
					imgUri = cameraUri;
				} else {
					imgUri = imageReturnedIntent.getData();
				}
				// A null result from scaling the image to 160 counts as unreadable and offers
				// another app; otherwise the URI is saved and the editor opens.
				if (BitmapUtils.loadScaledBitmap(getActivityContext(), imgUri, imgUri, 160.0F) == null) {
					showOtherAppDialog(requestCode);
				} else {
					saveImageUri(imgUri.toString());
					cameraUri = null;
					openEditor();
				}
			} else {
				// For a result that is not RESULT_OK, any pending camera file is deleted and
				// forgotten.
				if (cameraUri != null) {
					getContentResolver().delete(cameraUri, null, null);
					cameraUri = null;
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_img_back:
			hideCheckLayout(pendingIndex);
			break;
		case R.id.top_img_enter:
			hideCheckLayout(pendingIndex);
			openEditor();
			break;
		case R.id.top_to_addquick:
			System.gc();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.addquick_url))));
			break;

		case R.id.top_txt_to_select:
		case R.id.top_img_to_select:
			pickImage();
			break;

		case R.id.top_txt_to_camera:
		case R.id.top_img_to_camera:
			// The boolean preference "Camera2" chooses AmainTow over Amain; either way this
			// activity finishes.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Camera2", false)) {
				startActivity(new Intent(this, AmainTow.class));
			} else {
				startActivity(new Intent(this, Amain.class));
			}
			finish();
			break;

		case R.id.top_txt_to_close:
		case R.id.top_img_to_close:
			finish();
			break;

		case R.id.addapp_icon01:
		case R.id.addapp_txt_name01:
		case R.id.addapp_img_start01:
		case R.id.addapp_txt_note01:
			showAppDialog(R.string.app_p_roundphoto, R.string.app_cn_roundphoto, R.string.app_roundphoto);
			break;

		case R.id.addapp_icon02:
		case R.id.addapp_txt_name02:
		case R.id.addapp_img_start02:
		case R.id.addapp_txt_note02:
			showAppDialog(R.string.app_p_photofluffy, R.string.app_cn_photofluffy, R.string.app_photofluffy);
			break;

		case R.id.addapp_icon03:
		case R.id.addapp_txt_name03:
		case R.id.addapp_img_start03:
		case R.id.addapp_txt_note03:
			showAppDialog(R.string.app_p_colortuning, R.string.app_cn_colortuning, R.string.app_colortuning);
			break;

		case R.id.addapp_icon04:
		case R.id.addapp_txt_name04:
		case R.id.addapp_img_start04:
		case R.id.addapp_txt_note04:
			showAppDialog(R.string.app_p_yummy, R.string.app_cn_yummy, R.string.app_yummy);
			break;

		case R.id.addapp_icon05:
		case R.id.addapp_txt_name05:
		case R.id.addapp_img_start05:
		case R.id.addapp_txt_note05:
			showAppDialog(R.string.app_p_pointblur, R.string.app_cn_pointblur, R.string.app_pointblur);
			break;

		case R.id.view01:
		case R.id.view02:
		case R.id.view03:
		case R.id.view04:
		case R.id.view05:
			selectView(id);
			break;

		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atop);

		measureScreen();
		saveLayoutPrefs();
		bindViews();
		setupAds();
		trackScreen("");
		applyLayout();

		// Assigned after applyLayout; showCheckLayout and hideCheckLayout need both views set.
		checkLayout = (RelativeLayout) findViewById(R.id.check_layout);
		imageGrid = (GridView) findViewById(R.id.gridview_image);
		// The grid is loaded, made single-choice and shown only on API 11 and up, which matches
		// the guard in hideCheckLayout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ImageBucketLoadTask(this, this).execute(new Integer[] { 1 });
			imageGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			imageGrid.setVisibility(View.VISIBLE);

			AdapterView.OnItemClickListener listener = new ImageItemClickListener(this);
			imageGrid.setOnItemClickListener(listener);
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean detected = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			detected = true;
			switch (mode) {
			case modeHome:
				finish();
				break;
			case modeSelected:
				hideCheckLayout(pendingIndex);
				break;
			default:
				finish();
				break;
			}
		}
		return detected;
	}
}
