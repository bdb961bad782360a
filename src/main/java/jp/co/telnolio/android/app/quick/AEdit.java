/*
 * An Android photo editing screen. It takes an image location stored in the default shared
 * preferences, loads it into a GraffitiView, and lets the user apply one of eleven filters, adjust
 * brightness and blur with seek bars, and flip, zoom, rotate or recenter the image. Saving writes
 * the view's output as a JPEG, registers it with the media scanner, and opens a panel for sharing
 * or leaving the screen. Most exits from that panel show an interstitial ad first when one is
 * loaded. A banner ad, screen-view analytics and a paged strip promoting four other apps are set
 * up in onCreate.
 */
package jp.co.telnolio.android.app.quick;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Handles clicks for every button on the screen through one onClick switch. It tracks two screen
 * states: editing, and the save panel after a save.
 */
public class AEdit extends Activity implements View.OnClickListener {
	/**
	 * When false, trackScreen sends nothing.
	 */
	private boolean analyticsEnabled = true;

	/**
	 * Checked by initAds and the lifecycle callbacks before any ad view is created, paused,
	 * resumed or destroyed.
	 */
	private boolean adsEnabled = true;
	private final String bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";
	private final String interstitialAdUnitId = "ca-app-pub-0000000000000000/1111111111";
	private AdView adView;
	private InterstitialAd interstitialAd;

	/**
	 * Records which exit the user picked from the save panel. The buttons set it just before the
	 * interstitial is shown; when no ad is loaded, the else branches navigate directly instead.
	 */
	boolean returnToCamera = true;

	/** Bitmap作成用画像素材のUri */
	private Uri sourceUri;
	private Uri imageUri;
	/**
	 * The last bitmap taken from the view for saving. saveEditedImage recycles it before replacing
	 * it.
	 */
	private Bitmap saveBitmap;
	GraffitiView graffitiView;
	RelativeLayout editLayout;
	/**
	 * Replaced in loadLayoutSizes by the width stored in preferences. Button widths and the
	 * promotion pages are then sized from this value.
	 */
	int displayWidth;

	/**
	 * Shown in each of the eleven filter thumbnails by refreshFilterThumbnails, each tinted with
	 * that filter's color filter.
	 */
	Bitmap filterSourceBitmap;
	
	/**
	 * Holds the view id of the highlighted filter thumbnail, not the filter number; selectFilter
	 * compares resolved ids against it.
	 */
	private int selectedFilterId = 0;
	private int selectedImageId;
	private int selectedTextId;
	/**
	 * These two values are compile-time constants, so they can serve as switch labels in
	 * onKeyDown. currentState always holds one of them.
	 */
	private final int editStateId = 12;
	private final int saveStateId = 13;
	private int currentState = editStateId;
	/**
	 * The only dialog kind handled by showConfirmDialog's switch.
	 */
	private final int exitDialogId = 22;
	/**
	 * The id of the sub menu on display. onCreate starts it at the filter menu, and the photo and
	 * filter buttons swap it.
	 */
	private int subMenuId;
	
	/**
	 * True when the intent carried FROM_TOP. That changes how the stored image path is parsed and
	 * makes returnToNextScreen go to ATop.
	 */
	private boolean openedFromTop = false;

	/**
	 * Set by the save_to_top buttons so that returnToNextScreen also routes to ATop once the ad
	 * path finishes.
	 */
	private boolean toTopRequested = false;

	private RelativeLayout snsLayout;

	HorizontalScrollView scrollView;
	/**
	 * setupAppPromotions sets these to the randomly chosen promotion page: the page index and its
	 * pixel offset, which is index times displayWidth.
	 */
	float scrollOffset = 0;
	int scrollIndex = 0;
	int appCount=3;


	private Intent buildShareIntent(Intent in) {
		in.setType("text/plain");
		in.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.app_name_to_send));
		in.setType("image/*");
		in.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + imageUri));
		in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return in;
	}

	/**
	 * Mode 1 asks whether to start an installed app; mode 2 asks whether to open its store page.
	 * Any other mode gives a dialog with no message or buttons. From Ice Cream Sandwich on, the
	 * builder uses the device default dialog theme.
	 */
	private void showLaunchDialog(int mode, String packageName, String className) {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		}
		switch(mode) {
		case 1:
			builder.setMessage(getString(R.string.start_app));
			builder.setPositiveButton(getString(R.string.yes), new EditStartAppClickListener(this, packageName, className));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		case 2:
			builder.setMessage(getString(R.string.start_google));
			builder.setPositiveButton(getString(R.string.yes), new EditOpenStoreClickListener(this, packageName));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		}
		builder.create();
		builder.show();
	}

	/**
	 * Skips null and already-recycled bitmaps, and ignores any exception from recycle, so it can
	 * be called on any previous value of a bitmap field.
	 */
	private void recycleBitmap(Bitmap in) {
		try {
			if(in != null) {
				if(!in.isRecycled()) {
					in.recycle();
				}
			}
		} catch(Exception e) {
		}
	}

	private void setImageUri(Uri imgUri) {
		imageUri = imgUri;
	}

	/**
	 * Decodes a copy scaled to 200 to check that the source is readable, and recycles it straight
	 * away. Only when that decode returns a bitmap and no GraffitiView exists yet does it start
	 * BitmapLoadTask with both URIs. Any failure here is only logged.
	 */
	private void loadGraffitiView(Uri sourceUri, Uri exifBaseUri) {
		if(sourceUri != null) {
			try {
				Bitmap tmp = BitmapUtils.loadScaledBitmap(this, sourceUri, exifBaseUri, 200.0F);
				if(tmp != null) {
					if(null == graffitiView) {
						new BitmapLoadTask(this, this).execute(new Uri[] { sourceUri, exifBaseUri });
					}
				}
				if(!tmp.isRecycled()) {
					tmp.recycle();
				}
			} catch(Exception e) {
				Log.e("errer", "setGarafiitView is error");
			}
		}
	}

	/**
	 * Uses the same share intent as buildShareIntent, but sends it explicitly to the given package
	 * and activity class instead of showing a chooser.
	 */
	void openAppLink(String packageName, String className) {
		trackScreen( " : Intent " + packageName);
		Intent in = buildShareIntent(new Intent(Intent.ACTION_SEND));
		in.setClassName(packageName, className);
		startActivity(in);
	}

	/**
	 * The list must hold the ImageView ids in its first half and the matching TextView ids in its
	 * second half. For example, size 6 sets indices 0–2 as images and 3–5 as texts. With an odd
	 * size, the extra middle entry is treated as a TextView.
	 */
	private void setButtonWidths(ArrayList<Integer> list, int width) {
		int size = list.size();
		for(int i=0; i< size / 2; i++) {
			ViewGroup.LayoutParams lp = ((ImageView)findViewById(list.get(i))).getLayoutParams();
			lp.width = width;
			((ImageView)findViewById(list.get(i))).setLayoutParams(lp);
		}
		for(int i=size / 2; i< size; i++) {
			ViewGroup.LayoutParams lp = ((TextView)findViewById(list.get(i))).getLayoutParams();
			lp.width = width;
			((TextView)findViewById(list.get(i))).setLayoutParams(lp);
		}
	}

	private void setBlurSeekVisibility(int mode) {
		((LinearLayout)findViewById(R.id.layout_seek_blur)).setVisibility(mode);
	}

	private void setViewWidth(int id, int width) {
		ViewGroup.LayoutParams params = ((TextView)findViewById(id)).getLayoutParams();
		params.width = width;
		((TextView)findViewById(id)).setLayoutParams(params);
	}

	/**
	 * Goes to ATop if the screen came from the top screen or the to-top button was pressed.
	 * Otherwise the boolean preference Camera2 picks AmainTow over Amain. Either way this activity
	 * finishes, so Back does not return to the editor.
	 */
	final void returnToNextScreen() {
		if (openedFromTop || toTopRequested) {
			startActivity(new Intent(this, ATop.class));
		} else {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"Camera2", false)) {
				startActivity(new Intent(this, AmainTow.class));
			} else {
				startActivity(new Intent(this, Amain.class));
			}
		}
		finish();
	}

	/**
	 * Only exitDialogId adds a message and buttons. Confirming hands control to
	 * ConfirmClickListener.
	 */
	private void showConfirmDialog(int state) {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		}
		switch(state) {
		case exitDialogId:
			builder.setMessage(getString(R.string.really_tfinish));
			builder.setPositiveButton(getString(R.string.yes), new ConfirmClickListener(this));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		}
		builder.create();
		builder.show();
	}

	/**
	 * Before the first call, selectedImageId and selectedTextId must already hold valid view ids,
	 * because the old pair is reset first. bindViews seeds them with the filter pair, so the first
	 * call just re-highlights that pair.
	 */
	private void selectButtons(int imageId, int textId) {
		Resources res =this.getResources();
		((ImageView)findViewById(selectedImageId)).setBackgroundColor(res.getColor(R.color.btn_base_color));
		((TextView)findViewById(selectedTextId)).setBackgroundColor(res.getColor(R.color.btn_base_color));
		((ImageView)findViewById(selectedImageId)).clearColorFilter();
		((TextView)findViewById(selectedTextId)).setTextColor(res.getColor(R.color.btncolor));

		selectedImageId = imageId;
		selectedTextId = textId;
		((ImageView)findViewById(selectedImageId)).setBackgroundColor(res.getColor(R.color.btn_selected_color));
		((TextView)findViewById(selectedTextId)).setBackgroundColor(res.getColor(R.color.btn_selected_color));
		((ImageView)findViewById(selectedImageId)).setColorFilter(res.getColor(R.color.btn_save_color));
		((TextView)findViewById(selectedTextId)).setTextColor(res.getColor(R.color.btn_save_color));
	}

	/**
	 * The screen name is the app name, " : ", the simple class name, then the suffix. For example,
	 * writeImageFile gives "<app name> : AEdit : saved is true".
	 */
	private void trackScreen(String afterName) {
		if(analyticsEnabled) {
			Tracker tracker = ((AnalyticsSampleApp) this.getApplication()).getTracker(TrackerType.APP_TRACKER);
			tracker.setScreenName(getResources().getString(R.string.app_name_to_send) + " : " +getClass().getSimpleName() + afterName);
			tracker.enableAdvertisingIdCollection(true);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Must run after setContentView and before loadLayoutSizes, selectFilter and onClick, because
	 * those look up these views and the selection ids set here.
	 */
	private void bindViews() {
		editLayout = (RelativeLayout) findViewById(R.id.layout_edit);

		snsLayout = (RelativeLayout)findViewById(R.id.edit_sns);
		snsLayout.setOnClickListener(this);

		((ImageView)findViewById(R.id.m_img_photo)).setOnClickListener(this);
		((ImageView)findViewById(R.id.m_img_filter)).setOnClickListener(this);
		((ImageView)findViewById(R.id.m_img_save)).setOnClickListener(this);
		((TextView)findViewById(R.id.m_txt_photo)).setOnClickListener(this);
		((TextView)findViewById(R.id.m_txt_filter)).setOnClickListener(this);
		((TextView)findViewById(R.id.m_txt_save)).setOnClickListener(this);

		selectedImageId = R.id.m_img_filter;
		selectedTextId = R.id.m_txt_filter;
		selectButtons(R.id.m_img_filter, R.id.m_txt_filter);

		((ImageView)findViewById(R.id.save_more)).setOnClickListener(this);
		((ImageView)findViewById(R.id.save_back)).setOnClickListener(this);
		((ImageView)findViewById(R.id.save_to_camera)).setOnClickListener(this);
		((ImageView)findViewById(R.id.save_to_top)).setOnClickListener(this);
		((TextView)findViewById(R.id.save_more_txt)).setOnClickListener(this);
		((TextView)findViewById(R.id.save_back_txt)).setOnClickListener(this);
		((TextView)findViewById(R.id.save_to_camera_txt)).setOnClickListener(this);
		((TextView)findViewById(R.id.save_to_top_txt)).setOnClickListener(this);

		((ImageView)findViewById(R.id.filter_00)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_01)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_02)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_03)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_04)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_05)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_06)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_07)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_08)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_09)).setOnClickListener(this);
		((ImageView)findViewById(R.id.filter_10)).setOnClickListener(this);
		// Starts the selection on the first thumbnail, to match filter 0 as the starting filter.
		selectedFilterId = R.id.filter_00;

		((ImageView)findViewById(R.id.img_cancel_blur)).setOnClickListener(this);
		((ImageView)findViewById(R.id.img_cancel_bright)).setOnClickListener(this);

		((ImageView)findViewById(R.id.move_btn_flip_h)).setOnClickListener(this);
		((ImageView)findViewById(R.id.move_btn_flip_v)).setOnClickListener(this);
		((ImageView)findViewById(R.id.move_btn_zoom_in)).setOnClickListener(this);
		((ImageView)findViewById(R.id.move_btn_zoom_out)).setOnClickListener(this);
		((ImageView)findViewById(R.id.move_btn_center_up)).setOnClickListener(this);
		((ImageView)findViewById(R.id.move_btn_angle)).setOnClickListener(this);
		((TextView)findViewById(R.id.move_txt_flip_h)).setOnClickListener(this);
		((TextView)findViewById(R.id.move_txt_flip_v)).setOnClickListener(this);
		((TextView)findViewById(R.id.move_txt_zoom_in)).setOnClickListener(this);
		((TextView)findViewById(R.id.move_txt_zoom_out)).setOnClickListener(this);
		((TextView)findViewById(R.id.move_txt_angle)).setOnClickListener(this);
		((TextView)findViewById(R.id.move_txt_center_up)).setOnClickListener(this);
	}

	/**
	 * The view gets the filter number, while the highlight needs a view id. That id is found by
	 * name with a zero-padded number: mode 3 gives filter_03 and mode 10 gives filter_10. Filter 0
	 * is highlighted white and the others in the save color; the old thumbnail goes back to black.
	 * Selecting the same filter twice changes no colors.
	 */
	private void selectFilter(int mode) {
		if(graffitiView != null) {
			graffitiView.setFilterType(mode);
		}

		String filterNum;
		if(mode < 10)		filterNum = "filter_" + "0" +  mode;
		else				filterNum = "filter_" + mode;
		int filterChangeId = getResources().getIdentifier(filterNum, "id", getPackageName());

		if(selectedFilterId != filterChangeId) {
			((ImageView)findViewById(filterChangeId)).setBackgroundColor(getResources().getColor((mode == 0) ? R.color.white : R.color.btn_save_color));
			((ImageView)findViewById(selectedFilterId)).setBackgroundColor(getResources().getColor(R.color.black));
			selectedFilterId = filterChangeId;
		}
	}

	/**
	 * Animates only a real change between GONE and VISIBLE. A request that matches the current
	 * state does nothing, and any other mode such as INVISIBLE is ignored.
	 */
	private void setViewVisibility(int id, int mode) {
		View view = findViewById(id);
		if(mode == View.VISIBLE) {
			if(view.getVisibility() == View.GONE) {
				view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.y_in_animation));
				view.setVisibility(View.VISIBLE);
			}
		} else if(mode == View.GONE) {
			if(view.getVisibility() == View.VISIBLE) {
				view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.y_out_animation));
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A NameNotFoundException from the package manager is the only sign that the package is
	 * missing; any other lookup result counts as installed.
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = true;
		try {
			pm.getPackageInfo(packageName , PackageManager.GET_ACTIVITIES);
		}catch(PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void initSeekBars() {
		((SeekBar)findViewById(R.id.seekbar_bright)).setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		((SeekBar)findViewById(R.id.seekbar_blur_alpha)).setOnSeekBarChangeListener(new PaintAlphaSeekListener(this));
	}

	/**
	 * Package and class names come from string resources. If the app is installed, the launch
	 * dialog (mode 1) is shown, otherwise the store dialog (mode 2).
	 */
	private void showAppDialog(int packageRes, int classRes) {
		Resources res = getResources();
		String packageName = res.getString(packageRes);
		if(isPackageInstalled(packageName)) {
			showLaunchDialog(1, packageName, res.getString(classRes));
		} else {
			showLaunchDialog(2, packageName, res.getString(classRes));
		}
	}

	/**
	 * Reads the stored display width, defaulting to 200, and sizes the button rows from it. If
	 * reading preferences throws, width keeps the current displayWidth, which is 0 on the first
	 * call. With width 720, the main row gets 240 each, the save row 180 and the move row 120.
	 */
	private void loadLayoutSizes() {
		Resources res = this.getResources();

		int width = displayWidth;
		int marginLeft = 0;
		int marginTop = 0;
		int marginRight = 0;
		int marginBottom =0;
		int txtWidth = 0;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			width = (int)pref.getFloat(res.getString(R.string.set_disp_width), 200);
			marginLeft = (int)pref.getFloat(res.getString(R.string.set_add_padding_left), 0);
			marginTop = (int)pref.getFloat(res.getString(R.string.set_add_padding_top), 0);
			marginRight = (int)pref.getFloat(res.getString(R.string.set_add_padding_right), 0);
			marginBottom = (int)pref.getFloat(res.getString(R.string.set_add_padding_bottom), 0);
			txtWidth = (int)pref.getFloat(res.getString(R.string.set_add_txt_width), 0);
		} catch(Exception e) {
		}

		// Later sizing, including the promotion pages in setupAppPromotions, reads this value, so
		// this method must run first.
		displayWidth =width;

		ArrayList<Integer> buttonList = new ArrayList<Integer>();
		buttonList.add(R.id.m_img_photo);
		buttonList.add(R.id.m_img_filter);
		buttonList.add(R.id.m_img_save);
		buttonList.add(R.id.m_txt_photo);
		buttonList.add(R.id.m_txt_filter);
		buttonList.add(R.id.m_txt_save);
		setButtonWidths(buttonList, width / 3);

		buttonList.clear();
		buttonList.add(R.id.save_more);
		buttonList.add(R.id.save_back);
		buttonList.add(R.id.save_to_camera);
		buttonList.add(R.id.save_to_top);
		buttonList.add(R.id.save_more_txt);
		buttonList.add(R.id.save_back_txt);
		buttonList.add(R.id.save_to_camera_txt);
		buttonList.add(R.id.save_to_top_txt);
		setButtonWidths(buttonList, width / 4);

		buttonList.clear();
		buttonList.add(R.id.move_btn_flip_h);
		buttonList.add(R.id.move_btn_flip_v);
		buttonList.add(R.id.move_btn_zoom_in);
		buttonList.add(R.id.move_btn_zoom_out);
		buttonList.add(R.id.move_btn_angle);
		buttonList.add(R.id.move_btn_center_up);
		buttonList.add(R.id.move_txt_flip_h);
		buttonList.add(R.id.move_txt_flip_v);
		buttonList.add(R.id.move_txt_zoom_in);
		buttonList.add(R.id.move_txt_zoom_out);
		buttonList.add(R.id.move_txt_angle);
		buttonList.add(R.id.move_txt_center_up);
		setButtonWidths(buttonList, width / 6);
	}

	/**
	 * The state changes before the save, so a Back press during or after it takes the save-panel
	 * branch in onKeyDown.
	 */
	private void showSaveLayout() {
		snsLayout.setVisibility(RelativeLayout.VISIBLE);
		currentState = saveStateId;
		saveEditedImage();
	}

	/**
	 * Clears the view's save flag along with the panel, which puts the screen back in editing
	 * mode.
	 */
	final void hideSaveLayout() {
		currentState = editStateId;
		if(graffitiView != null) {
			graffitiView.setSaveTime(false);
		}
		snsLayout.setVisibility(RelativeLayout.GONE);

	}

	private void shareImage() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+imageUri));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "by "+ getString(R.string.app_name_to_send) + " (Android App)");
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(sendIntent);
		} catch(Exception e) {
			Toast.makeText(this, getString(R.string.sendError), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The previous saved bitmap is recycled before the replacement is taken. Any exception is
	 * swallowed, so only a failed file write (in writeImageFile) shows a message.
	 */
	private void saveEditedImage() {
		try {
			recycleBitmap(saveBitmap);
			saveBitmap = graffitiView.getSaveImg();
			writeImageFile();
		}catch(Exception e){
		}
	}

	/**
	 * The whole bitmap is compressed to JPEG at quality 100 in memory before the file is opened.
	 * imageUri is set before the write, so it points at the path even if writing fails.
	 */
	private void writeImageFile() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
		boolean save = false;

		ByteArrayOutputStream imageData = new ByteArrayOutputStream();
		saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageData);

		String path = Amain.createImageFilePath(this);
		setImageUri(Uri.parse(path));

		try {
			FileOutputStream output = new FileOutputStream(path);
			try {
				output.write(imageData.toByteArray());
			} finally {
				output.close();
			}
			Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
			save = true;
		} catch ( Exception e ) {
			// Removes any partial file left by a failed write.
			new File(path).delete();
			Toast.makeText(this, getString(R.string.saveError), Toast.LENGTH_LONG).show();
		} finally {
			// Runs on both success and failure, so the media scanner and the analytics event
			// always see the path and the result.
			scanMediaFile(path);
			trackScreen(" : saved is " + save);
		}

		// Sets EditSaved only after a successful write.
		if(save) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("EditSaved", true);
			editor.commit();
		}
	}

	/**
	 * Creates the banner in the edit_affili_layout frame and loads it. It then prepares the
	 * interstitial; its AdListener is AdClosedListener, which receives this activity.
	 */
	private void initAds() {
		if (adsEnabled) {
			FrameLayout layout = (FrameLayout) findViewById(R.id.edit_affili_layout);
			adView = new AdView(this);
			adView.setAdUnitId(bannerAdUnitId);
			adView.setAdSize(AdSize.BANNER);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(interstitialAdUnitId);
			loadInterstitialAd();
			interstitialAd.setAdListener(new AdClosedListener(this));
		}
	}

	/**
	 * Requires initAds to have created interstitialAd, which happens only when ads are enabled.
	 */
	final void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Covers indices 0 to 10 inclusive, matching filter_00 to filter_10. Each thumbnail shows the
	 * same source bitmap with that index's filter color filter.
	 */
	final void refreshFilterThumbnails() {
		for (int i = 0; i <= 10; i++) {
			String filterNum;
			if (i < 10)
				filterNum = "filter_" + "0" + i;
			else
				filterNum = "filter_" + i;
			int filterChangeId = getResources().getIdentifier(filterNum, "id",
					getPackageName());
			ImageView fv = (ImageView) findViewById(filterChangeId);
			fv.setImageBitmap(filterSourceBitmap);
			if (graffitiView != null) {
				fv.setColorFilter(graffitiView.getFilterForType(i));
			}
		}
		graffitiView.resetAdjustments();
	}

	public void setSeekLayoutVisibility(int visible) {
		((RelativeLayout) findViewById(R.id.layout_seek)).setVisibility(visible);
	}

	/**
	 * Resizes the edit area's container to the given pixel size.
	 */
	public void setEditViewSize(int width, int height) {
		ViewGroup.LayoutParams lp =editLayout.getLayoutParams();
		lp.width = width;
		lp.height = height;
		editLayout.setLayoutParams(lp);
	}

	/**
	 * Registers the file as image/jpeg with the media scanner; no completion callback is given.
	 */
	public void scanMediaFile(final String path) {
		MediaScannerConnection.scanFile(this,new String[] { path }, new String[] { "image/jpeg"}, null);

	}

	/**
	 * Every text and icon of the four promotion rows shares the onClick handler. Each row is sized
	 * to one displayWidth-wide page of the horizontal scroller. The right padding is the left
	 * margin minus 16 standard units.
	 */
	public void setupAppPromotions() {
		Resources res = getResources();
		final float standard = res.getDimension(R.dimen.standard);

		((ImageView)findViewById(R.id.e_addapp_icon01)).setOnClickListener(this);
		((ImageView)findViewById(R.id.e_addapp_img_start01)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_name01)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_note01)).setOnClickListener(this);

		((ImageView)findViewById(R.id.e_addapp_icon02)).setOnClickListener(this);
		((ImageView)findViewById(R.id.e_addapp_img_start02)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_name02)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_note02)).setOnClickListener(this);

		((ImageView)findViewById(R.id.e_addapp_icon03)).setOnClickListener(this);
		((ImageView)findViewById(R.id.e_addapp_img_start03)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_name03)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_note03)).setOnClickListener(this);

		((ImageView)findViewById(R.id.e_addapp_icon04)).setOnClickListener(this);
		((ImageView)findViewById(R.id.e_addapp_img_start04)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_name04)).setOnClickListener(this);
		((TextView)findViewById(R.id.e_addapp_txt_note04)).setOnClickListener(this);

		final float bannerWidth = res.getDimension(R.dimen.banner_width);
		// Worked example: displayWidth 720, banner_width 640 and standard 2 give spareWidth 80
		// and margin 20 + 40 = 60, so the right padding is 60 - 32 = 28. With a 96 px icon, the
		// text width is 720 - (60 + 60 - 32 + 192) = 440.
		int spareWidth = (int) (displayWidth - bannerWidth);
		float margin = 0;
		// With no spare width the margin is ten standard units. Otherwise half the spare width is
		// added, which centers the content when the display is wider than the banner.
		if (spareWidth == 0) {
			margin = standard * 10;
		} else {
			margin = standard * 10 + spareWidth / 2.0f;
		}
		int paddingLeftPx = (int) margin;
		int paddingPx = (int) res.getDimension(R.dimen.top_app_padding);
		int paddingRightPx = (int) (margin - (standard * 16));
		float iconWidthPx = res.getDimension(R.dimen.top_app_icon);
		int textWidthPx = (int) (displayWidth - (margin + margin - (standard * 16) + (iconWidthPx * 2)));

		RelativeLayout addlayout = (RelativeLayout) findViewById(R.id.e_addapp_layout01);
		addlayout.setPadding(paddingLeftPx, paddingPx, paddingRightPx, paddingPx);
		addlayout.getLayoutParams().width = displayWidth;
		addlayout = (RelativeLayout) findViewById(R.id.e_addapp_layout02);
		addlayout.setPadding(paddingLeftPx, paddingPx, paddingRightPx, paddingPx);
		addlayout.getLayoutParams().width = displayWidth;
		addlayout = (RelativeLayout) findViewById(R.id.e_addapp_layout03);
		addlayout.setPadding(paddingLeftPx, paddingPx, paddingRightPx, paddingPx);
		addlayout.getLayoutParams().width = displayWidth;
		addlayout = (RelativeLayout) findViewById(R.id.e_addapp_layout04);
		addlayout.setPadding(paddingLeftPx, paddingPx, paddingRightPx, paddingPx);
		addlayout.getLayoutParams().width = displayWidth;

		setViewWidth(R.id.e_addapp_txt_name01, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_note01, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_name02, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_note02, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_name03, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_note03, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_name04, textWidthPx);
		setViewWidth(R.id.e_addapp_txt_note04, textWidthPx);

		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;

		((RelativeLayout) findViewById(R.id.e_addapp_layout04))
				.setVisibility(View.VISIBLE);
		// With the fourth page visible there are four pages, so nextInt picks 0 to 3. For example,
		// with displayWidth 720 and x 2, the offset is 1440.
		appCount = 4;

		Random rand = new Random();
		int x = rand.nextInt(appCount);

		scrollView = (HorizontalScrollView)findViewById(R.id.e_app_add_sc);
		scrollOffset = displayWidth * x;
		scrollIndex = x;
		// The scroll is posted so it runs after layout; before that the scroll view may not have
		// its size.
		scrollView.post(new EditPageScrollRunnable(this, x));

		scrollView.setOnTouchListener(new PagerTouchListener(this));
	}

	/**
	 * Opens the store listing through the market scheme. If no app can handle it, the exception is
	 * only printed.
	 */
	public void openGooglePlay(String packageName) {
		trackScreen(" : GooglePlay to " + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel icon toggles the brightness. A non-zero bar is reset to 0 and the view gets
		// 0. A bar already at 0 is set to half its maximum and the view gets 20.
		case R.id.img_cancel_bright:
			if (((SeekBar) findViewById(R.id.seekbar_bright)).getProgress() != 0) {
				((SeekBar) findViewById(R.id.seekbar_bright)).setProgress(0);
				if(graffitiView != null) {
					graffitiView.setDefaultValueBright(0);
				}
			} else {
				((SeekBar) findViewById(R.id.seekbar_bright))
						.setProgress(((SeekBar) findViewById(R.id.seekbar_bright))
								.getMax() / 2);
				if(graffitiView != null) {
					graffitiView.setDefaultValueBright(20);
				}
			}
			break;
		// Blur works the same way: a non-zero bar goes to 0 with alpha 0, and a zero bar goes to
		// half its maximum with alpha 0.5.
		case R.id.img_cancel_blur:
			if (((SeekBar) findViewById(R.id.seekbar_blur_alpha))
					.getProgress() != 0) {
				((SeekBar) findViewById(R.id.seekbar_blur_alpha))
						.setProgress(0);
				if(graffitiView != null) {
					graffitiView.setDefaultValueBlurAlpha(0);
				}
			} else {
				((SeekBar) findViewById(R.id.seekbar_blur_alpha))
						.setProgress(((SeekBar) findViewById(R.id.seekbar_blur_alpha))
								.getMax() / 2);
				if(graffitiView != null) {
					graffitiView.setDefaultValueBlurAlpha(0.5f);
				}
			}
			break;

		// Back to editing. With a loaded interstitial the ad is shown instead, and returnToCamera
		// false records which exit was chosen.
		case R.id.save_back:
		case R.id.save_back_txt:
			this.returnToCamera = false;
			if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
				this.interstitialAd.show();
			} else {
				hideSaveLayout();
			}
			break;

		case R.id.save_to_camera:
		case R.id.save_to_camera_txt:
			this.returnToCamera = true;
			if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
				this.interstitialAd.show();
			} else {
				returnToNextScreen();
			}
			break;

		case R.id.save_more:
		case R.id.save_more_txt:
			shareImage();
			break;

		// Both flags are set before the ad, so returnToNextScreen can still route to ATop after
		// the ad. Without an ad, this case starts ATop directly.
		case R.id.save_to_top:
		case R.id.save_to_top_txt:
			this.returnToCamera = true;
			toTopRequested = true;
			if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
				this.interstitialAd.show();
			} else {
				startActivity(new Intent(this, ATop.class));
				finish();
			}
			break;

		// Each promotion row's four views share one case. The dialog then offers to launch the app
		// or open its store page.
		case R.id.e_addapp_icon01:
		case R.id.e_addapp_txt_name01:
		case R.id.e_addapp_img_start01:
		case R.id.e_addapp_txt_note01:
			showAppDialog(R.string.app_p_pointblur, R.string.app_cn_pointblur);
			break;

		case R.id.e_addapp_icon02:
		case R.id.e_addapp_txt_name02:
		case R.id.e_addapp_img_start02:
		case R.id.e_addapp_txt_note02:
			showAppDialog(R.string.app_p_roundphoto, R.string.app_cn_roundphoto);
			break;

		case R.id.e_addapp_icon03:
		case R.id.e_addapp_txt_name03:
		case R.id.e_addapp_img_start03:
		case R.id.e_addapp_txt_note03:
			showAppDialog(R.string.app_p_monocolor, R.string.app_cn_monocolor);
			break;

		case R.id.e_addapp_icon04:
		case R.id.e_addapp_txt_name04:
		case R.id.e_addapp_img_start04:
		case R.id.e_addapp_txt_note04:
			showAppDialog(R.string.app_p_photofluffy, R.string.app_cn_photofluffy);
			break;

			//filterプレビュー選択
		case R.id.filter_00:
			setBlurSeekVisibility(View.GONE);
			selectFilter(0);
			break;
		case R.id.filter_01:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(1);
			break;
		case R.id.filter_02:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(2);
			break;
		case R.id.filter_03:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(3);
			break;
		case R.id.filter_04:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(4);
			break;
		case R.id.filter_05:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(5);
			break;
		case R.id.filter_06:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(6);
			break;
		case R.id.filter_07:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(7);
			break;
		case R.id.filter_08:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(8);
			break;
		case R.id.filter_09:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(9);
			break;
		case R.id.filter_10:
			setBlurSeekVisibility(View.VISIBLE);
			selectFilter(10);
			break;

		// Save needs a loaded view. The view's state is restored first, then the panel opens and
		// the image is written.
		case R.id.m_img_save:
		case R.id.m_txt_save:
			if (graffitiView != null) {
				graffitiView.restoreState();
				showSaveLayout();
			}
			break;

		case R.id.m_img_filter:
		case R.id.m_txt_filter:
			// Nothing happens if the filter menu is already showing. Otherwise the current menu
			// slides out, the filter menu slides in, and the seek bars are shown.
			if (subMenuId != R.id.sub_filter_menu) {
				setViewVisibility(subMenuId, View.GONE);
				subMenuId = R.id.sub_filter_menu;
				setViewVisibility(subMenuId, View.VISIBLE);
				selectButtons(R.id.m_img_filter, R.id.m_txt_filter);
				setSeekLayoutVisibility(View.VISIBLE);
			}
			break;

		case R.id.m_img_photo:
		case R.id.m_txt_photo:
			// Same swap for the photo menu, but the seek bars are hidden because they only apply
			// to filters.
			if (subMenuId != R.id.sub_photo_menu) {
				setViewVisibility(subMenuId, View.GONE);
				subMenuId = R.id.sub_photo_menu;
				setViewVisibility(subMenuId, View.VISIBLE);
				selectButtons(R.id.m_img_photo, R.id.m_txt_photo);
				setSeekLayoutVisibility(View.GONE);
			}
			break;

		// Flip axis 1 for horizontal and 2 for vertical. Zoom multiplies by 1.2 in and 0.8 out.
		case R.id.move_btn_flip_h:
		case R.id.move_txt_flip_h:
			if(graffitiView != null) {
				graffitiView.setFlip(1);
			}
			break;
		case R.id.move_btn_flip_v:
		case R.id.move_txt_flip_v:
			if(graffitiView != null) {
				graffitiView.setFlip(2);
			}
			break;
		case R.id.move_btn_zoom_in:
		case R.id.move_txt_zoom_in:
			if(graffitiView != null) {
				graffitiView.setMoveZoom(1.2f);
			}
			break;
		case R.id.move_btn_zoom_out:
		case R.id.move_txt_zoom_out:
			if(graffitiView != null) {
				graffitiView.setMoveZoom(0.8f);
			}
			break;
		case R.id.move_btn_center_up:
		case R.id.move_txt_center_up:
			if(graffitiView != null) {
				graffitiView.restoreBase();
			}
			break;
		case R.id.move_btn_angle:
		case R.id.move_txt_angle:
			if(graffitiView != null) {
				graffitiView.rotateImage();
			}
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is requested before setContentView.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_aedit);
		initAds();

		sourceUri = null;
		Uri exifBaseUri = null;
		Intent intent = this.getIntent();
		// The image location always comes from the set_img_uri preference. The FROM_TOP extra only
		// decides how to parse it: as a URI string when true, or as a filesystem path when false.
		openedFromTop = intent.getBooleanExtra("FROM_TOP", false);

		if(null == sourceUri) {
			try {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				String path = pref.getString(getString(R.string.set_img_uri), getString(R.string.setvalue_no_uri));
				if (openedFromTop) {
					sourceUri = Uri.parse(path);
					exifBaseUri = Uri.parse(path);
				} else {

					sourceUri = Uri.fromFile(new File(path));
					exifBaseUri = Uri.parse("file://" + path);
				}
				Log.e("", sourceUri.toString());
			}catch(Exception e) {
			}
		}


		// The views are bound and the sub menu set before loadLayoutSizes and loadGraffitiView,
		// which rely on those views. setupAppPromotions runs last because it uses the displayWidth
		// that loadLayoutSizes stores.
		bindViews();
		subMenuId = R.id.sub_filter_menu;

		loadLayoutSizes();
		if(sourceUri != null) {
			if(!"".equals(sourceUri)) {
				loadGraffitiView(sourceUri, exifBaseUri);
			}
		}
		initSeekBars();
		trackScreen("");

		setupAppPromotions();

	}

	@Override
	protected void onDestroy() {
		if (adsEnabled && adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (currentState) {
			case editStateId:
				showConfirmDialog(exitDialogId);
				break;
			case saveStateId:
				this.returnToCamera = false;
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					hideSaveLayout();
				}
				break;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		if (adsEnabled && adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adsEnabled && adView != null) {
			adView.resume();
		}
		if(graffitiView != null) {
			graffitiView.invalidate();
		}
	}

}
