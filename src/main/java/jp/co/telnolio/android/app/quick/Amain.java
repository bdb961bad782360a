/*
 * Runs a front-camera capture screen. It opens the front-facing camera, shows a CameraPreview
 * inside previewLayout, and takes a picture on the shutter button through a PictureTakenCallback
 * while a colored full-screen overlay stands in for a flash. The captureMode flag splits onClick
 * into two states: camera controls before capture, and review controls after it (back, share,
 * edit, promoted-app links). resetCapture returns to the first state. The camera is opened in
 * onCreate and onResume and released in onPause and onDestroy, and each reopen also re-adds a
 * fresh preview view. Preferences carry the flash color and aspect choice between sessions, and
 * pass display and preview sizes to the edit screen.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is its own click listener; onCreate registers it on every button, and onClick
 * dispatches by view id.
 */
public class Amain extends Activity implements View.OnClickListener {

	
	/**
	 * Null whenever no camera is held: releaseCamera sets it to null, and onResume reopens only
	 * when it finds null.
	 */
	protected Camera camera;
	
	/**
	 * Added at child index 0 of previewLayout so it sits beneath the other children; a new
	 * instance is created on every reopen.
	 */
	private CameraPreview cameraPreview;
	private final String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
	private boolean showBannerAd = true;
	private AdView bannerAd;
	private boolean trackingEnabled = true;

	/**
	 * True selects 3:4 and false selects 9:16. onCreate loads it with a default of true and
	 * savePreferences stores it.
	 */
	boolean is34Aspect;
	protected boolean inReview;
	boolean isLandscape;
	int previewWidth, previewHeight;
	int screenWidth;
	private int screenHeight;
	
	/**
	 * Stays 0 unless onCreate finds a front-facing camera; with several front cameras the highest
	 * index wins, because the loop keeps overwriting.
	 */
	private int cameraId;

	SensorManager sensorManager;
	float[] gravityValues = new float[3];
	float[] geomagneticValues = new float[3];
	float[] orientationValues = new float[3];

	/**
	 * showAspectDialog seeds this with the current aspect, so pressing OK without ticking anything
	 * keeps the aspect unchanged.
	 */
	boolean pendingAspect34 = false;
	/**
	 * Set true as the shutter fires and false again in resetCapture; onClick,
	 * updateControlVisibility and onTouchEvent all branch on it.
	 */
	protected boolean captureMode = false;
	private boolean flashEnabled = true;
	private int flashColor = Color.WHITE;
	private int orientationState = 0;
	/**
	 * Request code for the color picker, matched again in onActivityResult.
	 */
	private final int REQUEST_COLOR = 112233;

	private RelativeLayout previewLayout;
	RelativeLayout flashView;
	ImageView previewImage;
	Bitmap thumbnailBitmap, previousBitmap, photoBitmap;
	private String imagePath;

	/**
	 * Screen height left after the sub menu, main menu and ad strip; computed in
	 * updateDisplaySize.
	 */
	private float editHeight;
	/**
	 * Screen height minus only the ad strip; setPreviewSize fits the preview into this.
	 */
	private int maxHeight;
	/**
	 * Finger distance recorded when the second finger goes down; each later move is compared
	 * against it to step the zoom.
	 */
	float pinchDistance;
	float scrollOffset = 0.0f;
	/**
	 * slideCount bounds the random starting page chosen in layoutAppAds; scrollIndex holds the
	 * page currently shown.
	 */
	int scrollIndex = 0, slideCount = 4;
	/**
	 * resetCapture sets this to true; while it is false, the review back button asks for
	 * confirmation first.
	 */
	private boolean noChanges = true;
	/**
	 * Chooses how the Edit branch scales the preview: to editHeight when true, or to the screen
	 * width when false.
	 */
	boolean fitToHeight = true;
	boolean sizeDialogEnabled = true;
	/**
	 * Read from the "EditSaved" preference and then cleared in onCreate; while it is true, back
	 * and the top button skip the interstitial.
	 */
	boolean editSaved = false;
	HorizontalScrollView scrollView;

	private InterstitialAd interstitialAd;
	private final String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	@Override
	@SuppressLint("InlinedApi")
	public void onClick(View view) {
		int id = view.getId();
		// 撮影前と撮影後（Reviewモード）で受け付けるボタンが異なる
		if (!captureMode) {
			switch (id) {
				
			case R.id.txt_size:
			case R.id.img_size:
				if (sizeDialogEnabled) {
					showAspectDialog();
				}
				break;
			case R.id.img_cam:
				if (!captureMode) {
					// The overlay is shown before takePicture, and captureMode is set first, so a
					// second tap falls into the review branch, where img_cam has no case.
					if (flashEnabled) {
						flashView.setVisibility(View.VISIBLE);
					}
					captureMode = true;
					if (camera != null) {
						camera.takePicture(null, null, pictureCallback);
					} else {
						captureMode = false;
						flashView.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.img_color: {
				// The current color is passed so the picker opens on it; the choice comes back
				// through onActivityResult under REQUEST_COLOR.
				Intent intent = new Intent(this, ASelectColor.class);

				intent.putExtra("key_current_color", flashColor);
				startActivityForResult(intent, REQUEST_COLOR);
			}
				break;
			case R.id.img_gallery:
				/* ギャラリーアプリ呼び出し */
				System.gc();
				openGallery();
				break;
				
			case R.id.txt_to_top:
			case R.id.img_to_top:
				// The interstitial is shown only when it has loaded and no edit was just saved;
				// otherwise control goes straight to the top screen.
				if(interstitialAd != null && interstitialAd.isLoaded() && editSaved == false){
					interstitialAd.show();
				} else {
					goToTop();
				}
				break;
			default:
				break;
			}
		} else {
			switch (id) {
			case R.id.img_back:
			case R.id.txt_back:
				// 戻るボタン＝Reviewモードから撮影画面へ戻る
				if (noChanges) {
					resetCapture();
				} else {
					// With unsaved changes, a yes/no dialog is shown; yes is handled by
					// DismissDialogListener and no just closes the dialog.
					AlertDialog.Builder builder;
					// On API 14 and later, the dialog uses the device-default dialog theme through
					// a ContextThemeWrapper.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						builder = new AlertDialog.Builder(
								new ContextThemeWrapper(this,
										android.R.style.Theme_DeviceDefault_Dialog));
					} else {
						builder = new AlertDialog.Builder(this);
					}
					builder.setMessage(getString(R.string.edit_no_save));
					builder.setPositiveButton(getString(R.string.yes),
							new DismissDialogListener(this));
					builder.setNegativeButton(getString(R.string.no), null);
					builder.create();
					builder.show();
				}

				break;
			case R.id.img_sns:
			case R.id.txt_sns:
				System.gc();
				try {
					// Sends the saved file at imagePath with ACTION_SEND; if no activity can take
					// it, the exception becomes a short error toast.
					startActivity(buildShareIntent(new Intent(Intent.ACTION_SEND), imagePath));
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.sendError),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.img_edit:
			case R.id.txt_edit:
				// Edit画面へ遷移
				try {
					// Screen, ad-free height and preview sizes plus the image path are written to
					// default preferences before AEdit starts. Any failure here is swallowed and
					// AEdit still opens.
					Resources res = getResources();

					SharedPreferences data = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = data.edit();
					editor.putFloat(
							res.getString(R.string.set_disp_width),
							screenWidth);
					editor.putFloat(
							res.getString(R.string.set_disp_height),
							screenHeight);
					editor.putFloat(
							res.getString(R.string.set_max_height),
							maxHeight);
					editor.putString(
							res.getString(R.string.set_img_uri),
							imagePath);
					float scale;
					// Example: editHeight 1320 and previewHeight 1440 give scale 0.9166, so a 1080
					// by 1440 preview is stored as 990 by 1320.
					if (fitToHeight) {
						scale = editHeight / previewHeight;
					} else {
						scale = screenWidth / (float) previewWidth;
					}
					editor.putFloat(
							res.getString(R.string.set_view_width),
							scale * previewWidth);
					editor.putFloat(
							res.getString(R.string.set_view_height),
							scale * previewHeight);
					editor.putFloat(
							res.getString(R.string.set_disp_edit_height),
							editHeight);
					// commit writes synchronously, so the values are stored before AEdit is
					// started.
					editor.commit();

				} catch (Exception e) {
					// 失敗
				}

				// finish removes this screen; the camera is then released through onPause and
				// onDestroy.
				startActivity(new Intent(this, AEdit.class));
				finish();
				break;

			case R.id.addapp_img_start01:
			case R.id.addapp_icon01:
			case R.id.addapp_txt_name01: 
			case R.id.addapp_txt_note01:
				// リンク：ポイントブラー
				launchOrPromptApp(R.string.app_p_pointblur, R.string.app_cn_pointblur);			
				break;
			case R.id.addapp_img_start02:
			case R.id.addapp_icon02:
			case R.id.addapp_txt_name02:
			case R.id.addapp_txt_note02: 
				// リンク：roundphoto
				launchOrPromptApp(R.string.app_p_roundphoto, R.string.app_cn_roundphoto);			
				break;
			case R.id.addapp_img_start03:
			case R.id.addapp_icon03:
			case R.id.addapp_txt_name03:
			case R.id.addapp_txt_note03: 
				// リンク：モノカラー
				launchOrPromptApp(R.string.app_p_monocolor, R.string.app_cn_monocolor);			
				break;
			case R.id.addapp_img_start04:
			case R.id.addapp_icon04:
			case R.id.addapp_txt_name04:
			case R.id.addapp_txt_note04: 
				// リンク：photofluffy
				launchOrPromptApp(R.string.app_p_photofluffy, R.string.app_cn_photofluffy);			
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The aspect ticked in the aspect dialog; its OK button applies it.
	 */
	void setPendingAspect34(boolean aspect34) {
		pendingAspect34 = aspect34;
	}

	/**
	 * Builds the screen name from app_name_to_send, " : ", this class's simple name and the
	 * suffix, giving for example "<name> : Amain : saved is true".
	 */
	private void trackScreen(String screenName) {
		if (trackingEnabled) {
			// Casts the application object, so the app's Application class must be
			// AnalyticsSampleApp.
			Tracker tracker = ((AnalyticsSampleApp) this.getApplication())
					.getTracker(TrackerType.APP_TRACKER);
			tracker.setScreenName(getResources().getString(R.string.app_name_to_send)+" : "+this.getClass().getSimpleName()+screenName);
			tracker.enableAdvertisingIdCollection(true);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Clear view data for the view given and all of it's children recursively.
	 * 
	 * @param view
	 *            The view to cleanup
	 */
	public static final void cleanupView(View view) {

		// Only ImageViews lose their drawable, but every view loses its background and its click,
		// long-click and key listeners. Children are handled recursively before the parent's
		// listeners are cleared.
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setContentDescription(null);
		}

		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int childCount = viewGroup.getChildCount();
			for (int index = 0; index < childCount; index++) {
				View viewChild = viewGroup.getChildAt(index);
				cleanupView(viewChild);
			}
		}

		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		view.setOnKeyListener(null);
	}

	private void openGallery() {
		/*
		 * ギャラリーを開く
		 */
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri;
		// Opens the last saved file when there is one; otherwise it opens the folder named by
		// app_name under external storage.
		if (imagePath != null && imagePath.length() > 0) {
			uri = Uri.parse("file://" + imagePath);
		} else {
			uri = Uri.parse("file://"
					+ Environment.getExternalStorageDirectory().getPath() + "/"
					+ getString(R.string.app_name));
		}

		intent.setDataAndType(uri, "image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(intent);

	}

	/**
	 * Shows exactly one control set: the edit bar after capture, or the top and bottom camera bars
	 * before it.
	 */
	final void updateControlVisibility() {
		// 撮影とキャンセルのモードによって出すボタンを変える
		if (captureMode) {
			((RelativeLayout) findViewById(R.id.layout_camerasbtn_bottom))
					.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.layout_camerasbtn_top))
					.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.layout_edit))
					.setVisibility(View.VISIBLE);

		} else {
			((RelativeLayout) findViewById(R.id.layout_camerasbtn_bottom))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.layout_camerasbtn_top))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.layout_edit))
					.setVisibility(View.GONE);
		}

	}

	private void updateAspectLabel() {
		if (is34Aspect) {
                        ((TextView) findViewById(R.id.txt_size)).setText(getString(R.string.aspect_3_4));
		} else {
                        ((TextView) findViewById(R.id.txt_size)).setText(getString(R.string.aspect_9_16));
		}
	}

	/**
	 * Lets code that needs a plain Context get the activity itself.
	 */
	final Context asContext() {
		return this;
	}

	@SuppressLint("InlinedApi")
	private void showLaunchDialog(int mode, String packageName, String className) {

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			builder = new AlertDialog.Builder(this);
		}

		// Mode 1 offers to launch an installed app through StartAppClickListener; mode 2 offers
		// its store page through OpenStoreClickListener.
		switch (mode) {
		case 1:
			builder.setMessage(getString(R.string.start_app));
			builder.setPositiveButton(getString(R.string.yes),
					new StartAppClickListener(this, packageName, className));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		case 2:
			builder.setMessage(getString(R.string.start_google));
			builder.setPositiveButton(getString(R.string.yes),
					new OpenStoreClickListener(this, packageName));
			builder.setNegativeButton(getString(R.string.no), null);
			break;
		}
		builder.create();
		builder.show();

	}

	private boolean isPackageInstalled(String packageName) {

		PackageManager pm = getPackageManager();

		boolean isInstalled;
		// The lookup throws NameNotFoundException when the package is absent; that exception is
		// the only signal used for "not installed".
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	/**
	 * Chooses between the launch prompt and the store prompt, depending on whether the package
	 * from the resource is installed.
	 */
	private void launchOrPromptApp(int packageNameRes, int classNameRes) {
		Resources res = getResources();

		String packageName = res.getString(packageNameRes);
		if (isPackageInstalled(packageName)) {
			showLaunchDialog(1, packageName, res.getString(classNameRes));
		} else {
			showLaunchDialog(2, packageName, res.getString(classNameRes));
		}
	}

	void multipleOffer(String packageName, String className) {

		/*
		 * 共有ターゲットへ遷移
		 */

		trackScreen(" : Intent "+packageName);

		Intent intent = buildShareIntent(new Intent(Intent.ACTION_SEND),
				imagePath);
		// setClassName sends the share straight to the named component, so no chooser is shown.
		intent.setClassName(packageName, className);

		startActivity(intent);
	}

	final void goToTop() {

		Intent intent = new Intent(this, ATop.class);

		startActivity(intent);
		// finish drops this screen so back from ATop does not return to the camera.
		finish();

	}

	private void setTextViewWidth(int viewId, int width) {
		ViewGroup.LayoutParams params = ((TextView) findViewById(viewId))
				.getLayoutParams();
		params.width = width;
		((TextView) findViewById(viewId)).setLayoutParams(params);
	}

	void recycleBitmap(Bitmap bitmap) {
		// Does nothing for null or already recycled bitmaps, so it can be called repeatedly on the
		// same field; any exception is swallowed.
		try {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
		}
	}

	private Intent buildShareIntent(Intent intent, String path) {
		intent.setType("text/plain");
		String strText = getString(R.string.app_name_to_send);
		intent.putExtra(Intent.EXTRA_TEXT, strText);

		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	// 前半の ID は ImageView、後半の ID は TextView として幅を設定する
	private void setButtonsWidth(ArrayList<Integer> ids, int width) {
		// Splits at listSize/2, rounded down. Ten ids give images at 0 to 4 and texts at 5 to 9;
		// five ids would give two images and three texts.
		int listSize = ids.size();
		for (int k = 0; k < listSize/2; k++) {
			ViewGroup.LayoutParams params = ((ImageView) findViewById(ids.get(k)))
					.getLayoutParams();
			params.width = width;
			((ImageView) findViewById(ids.get(k)))
					.setLayoutParams(params);
		}
		for (int k = listSize/2; k < listSize; k++) {
			ViewGroup.LayoutParams params = ((TextView) findViewById(ids.get(k)))
					.getLayoutParams();
			params.width = width;
			((TextView) findViewById(ids.get(k)))
					.setLayoutParams(params);
		}
	}

	private void updateColorButton(boolean enabled) {
		Resources res = getResources();
		// On: the on icon tinted with the flash color and the "color" label plus "on". Off: the
		// off icon tinted whiteaa and the label plus "off".
		if (enabled) {
			((ImageView) findViewById(R.id.img_color))
					.setImageDrawable(res.getDrawable(R.drawable.btn_on));
			((ImageView) findViewById(R.id.img_color))
					.setColorFilter(flashColor);
			((TextView) findViewById(R.id.txt_color)).setText(res
					.getString(R.string.color)
					+ res.getString(R.string.on));
		} else {
			((ImageView) findViewById(R.id.img_color))
					.setImageDrawable(res.getDrawable(R.drawable.btn_off));
			((ImageView) findViewById(R.id.img_color))
					.setColorFilter(res.getColor(R.color.whiteaa));
			((TextView) findViewById(R.id.txt_color)).setText(res
					.getString(R.string.color)
					+ res.getString(R.string.off));
		}

	}

	private void savePreferences() {
		try {

			SharedPreferences data = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = data.edit();
			// These keys are the same ones onCreate reads, with defaults of white and 3:4 there.
			editor.putInt(
					getString(R.string.set_flash_color),
					flashColor);
			editor.putBoolean(
					getString(R.string.set_pic_size),
					is34Aspect);
			editor.commit();
		} catch (Exception e) {
		}
	}


	private void initAds() {
		// The banner and the interstitial are both created only inside this branch, so with
		// showBannerAd false interstitialAd stays null and the callers fall back to goToTop.
		if (showBannerAd) {
			FrameLayout baseAdLayout = (FrameLayout) findViewById(R.id.camera_affili_layout);
			bannerAd = new AdView(this);
			bannerAd.setAdUnitId(bannerUnitId);
			bannerAd.setAdSize(AdSize.BANNER);
			baseAdLayout.addView(bannerAd);

			AdRequest adRequest = new AdRequest.Builder()
					.build();
			bannerAd.loadAd(adRequest);

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(interstitialUnitId);
			loadInterstitialAd();

			interstitialAd.setAdListener(new MainAdClosedListener(this));

		}
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		interstitialAd.loadAd(adRequest);
	}

	private void switchToCamera2(){
		// Below Lollipop this does nothing and the caller carries on with this activity.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(cameraPreview != null){
				// The preview is released before handing off, so the camera is free for the next
				// activity.
				cameraPreview.release();
			}
			SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = data.edit();

			editor.putBoolean("Camera2", true);
			editor.commit();
			Intent intent = new Intent(this, AmainTow.class);
			// CLEAR_TOP with NEW_TASK starts AmainTow on top, clearing any instance of it further
			// down the stack; the finish below then closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}

	}

	final void reopenCamera() {
		releaseCamera();
		try {
			// If opening fails, camera stays null after releaseCamera, and the preview below is
			// still built with null.
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			// 失敗
			Toast.makeText(getBaseContext(),
					getString(R.string.cameraErrorMess), Toast.LENGTH_LONG)
					.show();
		}
		cameraPreview = new CameraPreview(this, camera, is34Aspect);
		previewLayout.addView(cameraPreview, 0);
		updateAspectLabel();

	}

	@SuppressLint("InlinedApi")
	private void showAspectDialog() {

		final String[] items = new String[2];

		items[0] = getString(R.string.aspect_3_4);
		items[1] = getString(R.string.aspect_9_16);
		// Item 0 is 3:4 and item 1 is 9:16, so the preselected index follows is34Aspect.
		int i = 0;
		if(!is34Aspect){
			i = 1;
		}
		setPendingAspect34(is34Aspect);

		Context ctx;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ctx = new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog);
		} else {
			ctx = asContext();
		}

		new AlertDialog.Builder(ctx)
				.setTitle(getString(R.string.dialog_aspect_title))
				.setSingleChoiceItems(items, i,
						new ChoiceDialogListener(this))
				.setPositiveButton(getString(R.string.ok),
						new ResetDialogListener(this))
				.setNegativeButton(getString(R.string.cancel),
						new DismissDialogListener(this)).show();

	}

	public static String createImageFilePath(Context context) {
		//保存に使う画像のパスを取得する
		long dateTaken = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTaken);
		
		SimpleDateFormat dateFormat;
		// Japanese locale gives a year-first numeric stamp; any other locale gives a US
		// month-abbreviation-first stamp. Both are precise to the second.
		if(Locale.getDefault().equals(Locale.JAPAN))
			dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
		else
			dateFormat = new SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US);

		// 保存フォルダ作成
		String fullPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.file_name);
		// The file is named after the file_name string plus the stamp, inside a folder of the same
		// name.
		String fileName = context.getString(R.string.file_name) + "_" + dateFormat.format(calendar.getTime()) + ".jpg";

		fullPath += "/" + fileName;
		// 保存フォルダ存在しないなら作成
		File directory = new File(fullPath).getParentFile();
		// mkdir creates only the final folder; when it cannot, the error shows up as the
		// FileOutputStream failure caught in saveBitmap.
		if (!directory.exists()) {
			directory.mkdir();
		}

		return fullPath;
	}

	void saveBitmap(final Bitmap bitmap) {

		// The whole JPEG is encoded in memory at quality 100 before any file is opened.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
		boolean success = true;

		// imagePath is updated before the write, so share, gallery and edit point at the new path
		// even when the write fails.
		imagePath = createImageFilePath(this);

		try {

			// Names have one-second resolution, so a second save in the same second replaces the
			// file.
			FileOutputStream outStream = new FileOutputStream(imagePath);
			try {
				outStream.write(bs.toByteArray());
			} finally {
				outStream.close();
			}

			/*
			 * 保存成功の通知
			 */
			Toast.makeText(this, getString(R.string.saved),
					Toast.LENGTH_SHORT).show();

			// This is reached only when the write succeeded. On failure an error toast shows in
			// place of these, while the thumbnail update and tracking below run either way.
			scanMediaFile(imagePath);

		} catch (Exception e) {
			success = false;
			Toast.makeText(this, getString(R.string.saveError), Toast.LENGTH_LONG).show();
		}


		/*
		 * サムネイルを更新
		 */
		updateGalleryThumbnail();

		// The result is reported as a screen hit such as "... : saved is false".
		trackScreen(" : saved is " + success);

	}

	private void scanMediaFile(final String path) {
		String[] paths = new String[] { path };
		String[] mimeTypes = new String[] { "image/jpeg" };
		// The null listener means no completion callback; the scan just makes the file visible to
		// media apps.
		MediaScannerConnection.scanFile(getApplicationContext(), paths, mimeTypes, null);
	}

	private void updateGalleryThumbnail() {
		recycleBitmap(thumbnailBitmap);
		int thumbSize = ((ImageView) findViewById(R.id.img_gallery))
				.getWidth();
		// Example: thumb width 120 and a 960 by 1280 photo give scale 0.125, so the image is
		// scaled to 120 by 160 and cropped from y = (160 - 120) / 2 = 20.
		float scale = thumbSize / (float) photoBitmap.getWidth();
		thumbnailBitmap = Bitmap.createScaledBitmap(photoBitmap, thumbSize,
				(int) (scale * photoBitmap.getHeight()), true);
		// 縦方向の中央を正方形に切り出す
		thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0,
				(thumbnailBitmap.getHeight() - thumbnailBitmap.getWidth()) / 2,
				thumbSize, thumbSize);
		((ImageView) findViewById(R.id.img_gallery))
				.setImageBitmap(thumbnailBitmap);
	}

	/**
	 * Built in a field initializer with this activity, so the callback can reach its state when
	 * the picture arrives.
	 */
	private Camera.PictureCallback pictureCallback = new PictureTakenCallback(
			this); 


	/* ASelectColorからの返り値（＝選択したカラ−コード）を受け取る */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

		case REQUEST_COLOR:
			if (resultCode == RESULT_OK) {
				// The extra keys must match the picker's spelling exactly, including
				// "key_FlahsOn".
				Bundle extras = intent.getExtras();
				flashColor = extras.getInt("Key_FlashColor");
				flashEnabled = extras.getBoolean("key_FlahsOn");
				// The overlay color, the button look and the stored preference are all updated
				// together, so the choice survives a restart.
				flashView.setBackgroundColor(flashColor);
				updateColorButton(flashEnabled);

				savePreferences();
			}
			break;

		default:

			super.onActivityResult(requestCode, resultCode, intent);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is added before super.onCreate and before the layout is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);


		
		setContentView(R.layout.activity_amain);


		previewLayout = (RelativeLayout) findViewById(R.id.layout_preview);

		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);

		// A stored "Camera2_save" flag sends this screen to the Camera2 activity at once.
		if(data.getBoolean("Camera2_save",false)){
			Log.e("test","sonomamaCamera2");
			switchToCamera2();
			// finish only schedules the close; the rest of onCreate still runs, which is why
			// onDestroy releases the camera.
			finish();
		}

		// The flag is read once and reset at once, so it affects only this visit.
		editSaved = data.getBoolean("EditSaved", false);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean("EditSaved", false);
		editor.commit();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Forces the window to full brightness while this screen is shown.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);

		// 前面カメラを使用
		int numCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Scans every camera; cameraId keeps its default of 0 when none faces front.
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// 前面カメラを発見
				cameraId = i;
			}
		}
		
		try {
			// On failure showCameraError either hands off to Camera2 or shows a dialog, and
			// onCreate continues with camera still null.
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			// 失敗
			showCameraError();
		}

		try {
			// Defaults apply when nothing is stored; a read error keeps the field defaults of
			// white and false.
			flashColor = data.getInt(getString(R.string.set_flash_color),
					Color.WHITE);
			is34Aspect = data.getBoolean(getString(R.string.set_pic_size),
					true);
		} catch (Exception e) {
		}

		updateAspectLabel();

		// The preview must exist before setPreviewSize or handleSupportFlags can touch it.
		cameraPreview = new CameraPreview(this, camera, is34Aspect);
		previewLayout.addView(cameraPreview, 0);
		previewImage = (ImageView) findViewById(R.id.iv_picture);

		((ImageView) findViewById(R.id.img_cam)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_color)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_size)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_size)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_gallery)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_to_top)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_to_top)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_sns)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_edit)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_sns))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txt_edit)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_icon01)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start01)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name01)).setOnClickListener(
				this);
		((TextView) findViewById(R.id.addapp_txt_note01)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_icon02)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start02)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name02)).setOnClickListener(
				this);
		((TextView) findViewById(R.id.addapp_txt_note02)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_icon03)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start03)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name03)).setOnClickListener(
				this);
		((TextView) findViewById(R.id.addapp_txt_note03)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_icon04)).setOnClickListener(this);
		((ImageView) findViewById(R.id.addapp_img_start04)).setOnClickListener(this);
		((TextView) findViewById(R.id.addapp_txt_name04)).setOnClickListener(
				this);
		((TextView) findViewById(R.id.addapp_txt_note04)).setOnClickListener(this);


		// flashView must be assigned before onResume, which sets its color.
		flashView = (RelativeLayout) findViewById(R.id.flash_view);
		((ImageView) findViewById(R.id.img_color)).setColorFilter(flashColor);
		flashView.setBackgroundColor(flashColor);

		initAds();

		try {
			// If the service cannot be fetched, sensorManager is null and sensor registration is
			// skipped in onResume and onPause.
			sensorManager = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE);
		} catch (Exception e) {
			captureMode = false;
			sensorManager = null;
		}

		// 画面サイズの取得
		updateDisplaySize();

		// Both layout helpers read screenWidth, so updateDisplaySize must have run before them.
		layoutButtons();
		
		layoutAppAds();

		trackScreen("");
		
	}

	public void showCameraError(){
		// On Lollipop and later, the failure is handled by moving to the Camera2 activity instead
		// of showing the dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			switchToCamera2();

		}else{

			/* カメラ起動エラーのダイアログ表示 */
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								android.R.style.Theme_DeviceDefault_Dialog));
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setTitle(getString(R.string.cameraError));
			builder.setMessage(getString(R.string.cameraErrorMess));
			builder.setPositiveButton(getString(R.string.ok),
					new ConfirmDialogListener(this));
			builder.create();
			builder.show();
		}
	}

	@Override
	protected void onDestroy() {
		// A screen finished in onCreate has opened its camera but is never paused.
		releaseCamera();
		// Recycles the captured photo; the earlier bitmap is recycled in onPause.
		recycleBitmap(photoBitmap);

		if (showBannerAd) {
			if (bannerAd != null)
				bannerAd.destroy();
		}

		// Saves again so the latest color and aspect are kept.
		savePreferences();
		try {
			// Wrapped in a try so a missing root view cannot stop super.onDestroy.
			cleanupView(findViewById(R.id.root_layout));
		} catch (Exception e) {
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back is always consumed: in review it returns to capture; otherwise it shows the
		// interstitial or goes to the top screen.
		case KeyEvent.KEYCODE_BACK: // Back button
			// Reviewモードなら撮影画面へ戻る
			if(inReview){
				resetCapture();
			}else{
	
				if(interstitialAd != null && interstitialAd.isLoaded() && editSaved == false){
					interstitialAd.show();
				} else {
					goToTop();
				}
			}
			
			return true;
		default:
			break;
		}

		// Other keys return false without calling super.
		return false;
	}

	@SuppressLint("NewApi")
	private float[] updateDisplaySize(){
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 Display display = windowManager.getDefaultDisplay();

		// API 14 and later read the size through getSize; older versions use the deprecated
		// getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		// Example: height 1920 and an ad strip of 150 give maxHeight 1770; menus of 200 and 250
		// then give editHeight 1920 - 600 = 1320.
		maxHeight = size.y - (int)getResources().getDimension(R.dimen.affi);
		editHeight = size.y - (getResources().getDimension(R.dimen.sub_menu_height) +getResources().getDimension(R.dimen.main_menu_height)+getResources().getDimension(R.dimen.affi)) ;
		screenHeight = size.y;
		}else{
			screenWidth = display.getWidth();
			maxHeight = display.getHeight() - (int)getResources().getDimension(R.dimen.affi);
			editHeight = display.getHeight() - (getResources().getDimension(R.dimen.sub_menu_height) +getResources().getDimension(R.dimen.main_menu_height)+getResources().getDimension(R.dimen.affi)) ;
			screenHeight = display.getHeight();
		}
		// Returns width, ad-free height and full height, and also refreshes the fields as a side
		// effect.
		return new float[]{screenWidth,maxHeight,screenHeight};
	}

	protected void releaseCamera() {
		// The preview is stopped and its callback cleared before release. The preview view is
		// removed even when no camera was held.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		previewLayout.removeView(cameraPreview);
	}

	@Override
	protected void onPause() {
		// Releasing here leaves camera null, which is what makes onResume reopen it.
		releaseCamera();

		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}

		recycleBitmap(previousBitmap);

		if (showBannerAd) {
			if (bannerAd != null)
				bannerAd.pause();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapplies the overlay color, which may have changed in the color picker.
		flashView.setBackgroundColor(flashColor);

		if (camera == null) {
			// カメラ使用
			try {
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				// 失敗
				Toast.makeText(getBaseContext(), getString(R.string.cameraErrorMess), Toast.LENGTH_LONG).show();
			}
			// The new preview goes back to index 0, taking the place of the one releaseCamera
			// removed.
			cameraPreview = new CameraPreview(this, camera, is34Aspect);
			previewLayout.addView(cameraPreview, 0);
		}


		if (sensorManager != null) {
			// Both sensors feed one listener at UI rate, and both are unregistered together in
			// onPause.
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}

		if (showBannerAd) {
			if (bannerAd != null)
				bannerAd.resume();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private SensorEventListener sensorListener = new OrientationSensorListener(
			this);


	public void setPreviewSize(Camera.Size size) {

		/*
		 * カメラビューのサイズ変更
		 */
		ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();

		// Index 1 is maxHeight and index 0 is screenWidth. The camera size is landscape, so its
		// width maps to screen height.
		float h = updateDisplaySize()[1] / size.width;
		float w = updateDisplaySize()[0] / size.height;

		// The smaller ratio wins so the preview fits both ways. Example: 1080 wide, 1770 high and
		// 1280 by 960 give 1.383 and 1.125, so the preview becomes 1080 by 1440.
		if(h < w){
			w = h;
		}else{
			h = w;
		}

		previewHeight = (int)(size.width * h);

		previewWidth = (int)(size.height * w);
		params.width = previewWidth;
		params.height = previewHeight;


		cameraPreview.setLayoutParams(params);
	}

	public void openGooglePlay(String appId){
		/* playを開く */
		trackScreen(" : GooglePlay to " + appId);

		// Opens the store app's page for the id; when no app handles market URIs, the exception is
		// only printed.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
				appId));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Zoom works only on the live preview, not while capturing or reviewing.
		if (captureMode == false && !inReview) {
			int action = event.getActionMasked();
			int count = event.getPointerCount();

			// 2本指のピンチでズーム
			if (count == 2) {

				Camera.Parameters parameters;
				int maxZoom, curZoom;

				float xpoint1 = event.getX(0);
				float xpoint2 = event.getX(1);
				float ypoint1 = event.getY(0);
				float ypoint2 = event.getY(1);
				float deltaX = xpoint1 - xpoint2;
				float deltaY = ypoint1 - ypoint2;
				float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

				switch (action) {

				// The distance at the moment the second finger lands becomes the fixed baseline
				// for the whole pinch.
				case MotionEvent.ACTION_POINTER_DOWN:
					pinchDistance = distance;
					break;

				case MotionEvent.ACTION_MOVE:
					if (distance > 0 && pinchDistance > 0 && camera != null) {
						parameters = camera.getParameters();
						maxZoom = parameters.getMaxZoom();
						curZoom = parameters.getZoom();
						// Each move event steps the zoom by one within 0 to maxZoom. Example:
						// baseline 300, then moves at 320 and 330, gives two steps in.
						if (distance > pinchDistance) {
							if (curZoom < maxZoom) {
								parameters.setZoom(curZoom + 1);
							}
						} else if (distance < pinchDistance) {
							if (curZoom > 0) {
								parameters.setZoom(curZoom - 1);
							}
						}
						camera.setParameters(parameters);

					}
					break;
				}

			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Expects at least two entries. Index 0 false forces the 9:16 label and disables the aspect
	 * dialog; index 1 false only disables the dialog.
	 */
	public void handleSupportFlags(boolean[] flags) {
		if (!flags[0]) {
			((TextView)findViewById(R.id.txt_size)).setText(getString(R.string.aspect_9_16));
			sizeDialogEnabled = false;
		}
		if (!flags[1]) {
			sizeDialogEnabled = false;
		}
	}
	
	/* クロスプロモ 関連 */
	public void layoutAppAds() {
		
		Resources res = getResources();
		
		float px_affi_space = res.getDimension(R.dimen.standard);
		// Spare width beside the banner. Example: standard 2, screen 1080 and banner 640 give 440,
		// so adPadding becomes 20 + 220 = 240.
		int affli_space = (int) (screenWidth - res.getDimension(R.dimen.banner_width));

		float adPadding;
		if(affli_space == 0){
			adPadding = px_affi_space*10f;
		}else{
                    adPadding = px_affi_space*10 + affli_space/2.0f;
		}

		
		int padding_side = (int)(adPadding);
		int padding_top = (int)(res.getDimension(R.dimen.top_app_padding));
		int padding_flush = (int)(adPadding - (px_affi_space*16));
		// Continuing the example with icon 100: padding_flush is 240 - 32 = 208, and the text
		// width is 1080 - (480 - 32 + 200) = 432.
		int width = (int)(screenWidth - ((adPadding * 2) - (px_affi_space*16) + res.getDimension(R.dimen.top_app_icon)*2));
		
		RelativeLayout r = (RelativeLayout)findViewById(R.id.addapp_layout01);
		r.setPadding(padding_side, padding_top, padding_flush, padding_top);
		r.getLayoutParams().width = screenWidth;
		
		r = (RelativeLayout)findViewById(R.id.addapp_layout02);
		r.setPadding(padding_side, padding_top, padding_flush, padding_top);
		r.getLayoutParams().width = screenWidth;
		
		r = (RelativeLayout)findViewById(R.id.addapp_layout03);
		r.setPadding(padding_side, padding_top, padding_flush, padding_top);
		r.getLayoutParams().width = screenWidth;
		
		r = (RelativeLayout)findViewById(R.id.addapp_layout04);
		r.setPadding(padding_side, padding_top, padding_flush, padding_top);
		r.getLayoutParams().width = screenWidth;
		
		setTextViewWidth(R.id.addapp_txt_name01, width);
		setTextViewWidth(R.id.addapp_txt_note01, width);
		setTextViewWidth(R.id.addapp_txt_name02, width);
		setTextViewWidth(R.id.addapp_txt_note02, width);
		setTextViewWidth(R.id.addapp_txt_name03, width);
		setTextViewWidth(R.id.addapp_txt_note03, width);
		setTextViewWidth(R.id.addapp_txt_name04, width);
		setTextViewWidth(R.id.addapp_txt_note04, width);

		// 最初に表示するページをランダムに選ぶ
		int nextIndex = new Random().nextInt(slideCount);
		
		// Each promo page is screenWidth wide, so page n starts at screenWidth * n; page 2 on a
		// 1080 screen gives 2160.
		scrollView = (HorizontalScrollView)findViewById(R.id.app_add_sc);
		
        
		scrollOffset = screenWidth*nextIndex;
		scrollIndex = nextIndex;
		// Posted so the scroll runs after layout, when the scroll view has its width.
		scrollView.post(new ScrollToPageRunnable(this,nextIndex));
		
		scrollView.setOnTouchListener(new MainPagerTouchListener(this));
	}
	

	public void layoutButtons() {
		
		// Three buttons share a row; a 1080 screen gives each image and label 360.
		int width = screenWidth / 3;
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		// The five images come first and their five labels second, in the same order, as
		// setButtonsWidth expects.
		ids.add(R.id.img_gallery);
		ids.add(R.id.img_color);
		ids.add(R.id.img_back);
		ids.add(R.id.img_sns);
		ids.add(R.id.img_edit);
		
		ids.add(R.id.txt_gallery);
		ids.add(R.id.txt_color);
		ids.add(R.id.txt_back);
		ids.add(R.id.txt_sns);
		ids.add(R.id.txt_edit);
		
		setButtonsWidth(ids,width);

	}

	public void resetCapture() {

		// The shown image is cleared before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		previewImage.setImageBitmap(null);
		recycleBitmap(photoBitmap);
		recycleBitmap(previousBitmap);
		if (camera != null) {
			// Restarts the live preview for the next shot, when a camera is held.
			camera.startPreview();
		}
		captureMode = false;
		updateControlVisibility();
		inReview = false;
		noChanges = true;

	}
	
}
