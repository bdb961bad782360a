/*
 * Shows the camera preview on a SurfaceView and chooses the picture and preview sizes whenever the
 * surface changes. surfaceCreated attaches the camera to the surface in portrait orientation.
 * surfaceChanged stops the preview and picks the largest picture size near the wanted aspect (4:3
 * or 16:9). It then picks a preview size with a similar ratio and reports both the size and the
 * supported aspects to the Amain host. If restarting the preview fails, the first size in each
 * list is tried before the host is asked to show a camera error. release and surfaceDestroyed null
 * the references, after which the callbacks do nothing.
 */
package jp.co.telnolio.android.app.quick;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{

	/**
	 * The aspect flags are set only when a size's long/short ratio equals these floats exactly.
	 * For example, 640/480f and 1920/1080f round to the same floats as 4/3f and 16/9f.
	 */
	private final float ratio4to3 = 4 / 3f;
	private final float ratio16to9 = 16 / 9f;

	/**
	 * The context passed in must be an Amain, otherwise the cast in the constructor throws
	 * ClassCastException.
	 */
	private Amain host;
	private SurfaceHolder holder;
	private Camera camera;

	private Size previewSize;			// プレビューサイズ

	private boolean is4by3 = true;		// アスペクト比が4:3か？

	/**
	 * Index 0 stands for 4:3 and index 1 for 16:9. Entries are only ever set to true, so they add
	 * up over every surfaceChanged call on this instance.
	 */
	private boolean[] aspectSupported;	// 対応しているアスペクト比(4:3, 16:9)

	/***********************************************************************
	 * コンストラクタ
	 * @param context
	 * @param camera
	 * @param is4by3
	 **********************************************************************/
	public CameraPreview(Context context, Camera camera, boolean is4by3)
	{
		super(context);
		this.host = (Amain) context;
		this.camera = camera;
		this.is4by3 = is4by3;

		// ホルダーの生成
		holder = getHolder();
		holder.addCallback(this);

		// アスペクト設定を判定
		aspectSupported = new boolean[2];

		// プレビューを初期化
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Before Honeycomb, a camera preview surface has to be declared as a push-buffer type.
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/***********************************************************************
	 * 希望するアスペクト比で面積のもっとも大きいサイズを探索する
	 * @param sizes
	 * @return Size
	 **********************************************************************/
	private Size choosePictureSize(List<Size> sizes)
	{
		// 希望するアスペクト比の指定
		float wantedRatio = is4by3 ? ratio4to3 : ratio16to9;

		// サイズを並び替える
		Collections.sort(sizes, new PictureSizeComparator(this));

		// カメラが認識できる範囲から比率条件に一致するものを見つける
		Size size = null;
		// Among sizes within 0.05 of the wanted ratio, the one with the largest area wins, and on
		// equal areas the first in sorted order is kept. For example, with 4:3 wanted, 1600x1200
		// beats 1280x960, and 1920x1080 (1.78) is rejected.
		int maxArea = 0;
		for (int i = 0; i < sizes.size(); i++) {
			Size s = sizes.get(i);
			// The ratio is always long side over short side, so portrait and landscape sizes of
			// the same shape compare equal.
			float ratio = Math.max(s.width, s.height) / (float) Math.min(s.width, s.height);

			// アスペクト判定
			if (ratio4to3 == ratio) {
				aspectSupported[0] = true;
			}

			if (ratio16to9 == ratio) {
				aspectSupported[1] = true;
			}

			int area = s.width * s.height;
			if (Math.abs(ratio - wantedRatio) < 0.05f) {
				if ((null == size) || (maxArea < area)) {
					size = s;
					maxArea = area;
				}
			}
		}

		// 条件が揃わない場合は並び替え後の先頭の値を入れる
		if (null == size) {
			// Needs a non-empty list; surfaceChanged checks that before calling. With no ratio
			// match, the first size after sorting is used.
			size = sizes.get(0);
		}

		return size;
	}

	/***********************************************************************
	 * 指定サイズのアスペクト比に一致するプレビューサイズを探索する
	 * @param sizes
	 * @param w
	 * @param h
	 * @return Size
	 **********************************************************************/
	private Size choosePreviewSize(List<Size> sizes, int w, int h)
	{
		// 引数チェック
		if (null == sizes) {
			return null;
		}

		// 一致するものがない場合の戻り値
		Size ret = sizes.get(0);
		// The computed ratios are always at least 1, so a match needs w >= h. surfaceChanged
		// passes the picture width before the height.
		float wantedRatio = (float) w / h;			//キャプチャーサイズより決定

		// プレビューサイズの調整
		Collections.sort(sizes, new PreviewSizeComparator(this));
		for (int i = 0; i < sizes.size(); i++) {
			Size s = sizes.get(i);
			float ratio = Math.max(s.width, s.height) / (float) Math.min(s.width, s.height);
			// Unlike the picture size, the first match in sorted order is returned, not the
			// largest.
			if (Math.abs(ratio - wantedRatio) < 0.05f) {
				return sizes.get(i);
			}
		}
		// This fallback was read before sorting, so it is the list's original first element.
		return ret;
	}

	/***********************************************************************
	 * 参照の破棄
	 **********************************************************************/
	public void release()
	{
		// After this call, surfaceChanged and surfaceCreated return without touching the camera.
		host = null;
		camera = null;
		holder = null;
	}

	/***********************************************************************
	 * @param holder
	 * @param format
	 * @param w
	 * @param h
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 **********************************************************************/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// Nothing happens when the camera was never given or after release/surfaceDestroyed.
		if (null == camera) {
			return;
		}

		// プレビューを一旦ストップ
		if (null != this.holder.getSurface()) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
		} else {
			// Without a surface there is nothing to restart the preview on, so parameters are left
			// unchanged.
			return;
		}

		// プレビューサイズの適用
		Camera.Parameters params = camera.getParameters();

		// サポートされているサイズを取得
		List<Size> sizes = params.getSupportedPictureSizes();
		List<Size> previewSizes = params.getSupportedPreviewSizes();

		// When either size list is null or empty, the camera keeps its current sizes. Only the
		// parameters are re-applied and the preview restarted.
		if (null != sizes && null != previewSizes && sizes.size() > 0 && previewSizes.size() > 0) {

			// 希望しているアスペクト比率で面積が最大のものを選択
			Size pictureSize = choosePictureSize(sizes);
			// 上記で得られた値のアスペクトから適切なプレビューを割り出す
			previewSize = choosePreviewSize(previewSizes, pictureSize.width, pictureSize.height);
			params.setPreviewSize(previewSize.width, previewSize.height);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			host.setPreviewSize(previewSize);
			host.handleSupportFlags(aspectSupported);

		}

		// プレビューサイズの適用
		camera.setParameters(params);

		// プレビュー再設定
		try {
			camera.startPreview();
		} catch (Exception e) {
			// This fallback uses the first entry of each list, which by now is in sorted order if
			// the choose methods ran. Any failure here, including null size lists, ends in
			// host.showCameraError().
			try {
				// 先頭のサイズで再設定を試みる
				params.setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
				params.setPictureSize(sizes.get(0).width, sizes.get(0).height);
				host.setPreviewSize(previewSizes.get(0));
				float ratio = Math.max((float) previewSizes.get(0).width, (float) previewSizes.get(0).height)
						/ Math.min((float) previewSizes.get(0).width, (float) previewSizes.get(0).height);
				if (ratio4to3 == ratio) {
					aspectSupported[0] = true;
				}
				if (ratio16to9 == ratio) {
					aspectSupported[1] = true;
				}
				host.handleSupportFlags(aspectSupported);
				camera.setParameters(params);
				camera.startPreview();

			} catch (Exception ee) {
				host.showCameraError();
			}
		}

	}

	/***********************************************************************
	 * SurfaceHolderのコールバック
	 * @param holder
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 **********************************************************************/
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (null != camera) {
			try {
				// Rotates the preview by 90 degrees so that it shows upright in portrait.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
			}
		}
	}

	/***********************************************************************
	 * SurfaceHolderのコールバック
	 * @param holder 破棄されたSurfaceのホルダー
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 **********************************************************************/
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The surface is gone, so the references are dropped. A later surfaceChanged on this
		// instance returns early.
		host = null;
		camera = null;
		this.holder = null;
	}

}
