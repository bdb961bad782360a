/*
 * Loads the picked image in the background for AEdit: a GraffitiView for editing, plus a small
 * square bitmap used for filter thumbnails. onPreExecute shows a spinner dialog that cannot be
 * cancelled, and doInBackground writes owner.graffitiView and owner.filterSourceBitmap.
 * onPostExecute then adds the view, sizes the edit area from it, dismisses the dialog and
 * refreshes the thumbnails. The dialog is created in onPreExecute, and onPostExecute dismisses it,
 * so the AsyncTask call order must hold for this to work.
 */
package jp.co.telnolio.android.app.quick;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

@SuppressWarnings("deprecation")
public class BitmapLoadTask extends AsyncTask<Uri, Integer, Long>
{
	final AEdit owner;
	final String tag;

	ProgressDialog progressDialog;
	int progress;
	Context context;

	public BitmapLoadTask(AEdit main, Context context) {
		this.owner = main;
		tag = "MyAsyncTask";
		progress = 0;
		this.context = context;
	}

	/***********************************************************************
	 * 編集用ビューとフィルター用のビットマップを読み込む
	 * @param params 画像Uriと代替Uri
	 * @return 常にnull
	 **********************************************************************/
	@Override
	protected Long doInBackground(Uri... params)
	{
		// 画像を読み込みグラフィックビューに登録
		owner.graffitiView = new GraffitiView(context, params[0], params[1]);

		// フィルター適用様のビットマップを生成
		try {
			// フィルターリソース読み込み
			owner.filterSourceBitmap = BitmapUtils.loadScaledBitmap(owner.getBaseContext(),
				params[0],
				params[1],
				80.0F);
			// null comes from loadScaledBitmap when every load attempt failed; the packaged
			// filter_00 drawable is then used instead.
			if (null != owner.filterSourceBitmap) {
				// 横長かどうかの判定
				int originalWidth = owner.filterSourceBitmap.getWidth();
				int originalHeight = owner.filterSourceBitmap.getHeight();
				boolean isHorizontal = originalWidth > originalHeight;

				float filterSize = owner.getResources().getDimension(R.dimen.filter_size);
				// The shorter side is scaled to filter_size, and the longer side is then cropped
				// from its centre. For example, a 120x80 bitmap with a 60 px filter_size gives a
				// scale of 0.75, so it becomes 90x60 and is cropped from x = 15 to a 60x60 square.
				float filterScale = filterSize / Math.min(originalWidth, originalHeight);
				if (isHorizontal) {
					owner.filterSourceBitmap = Bitmap.createScaledBitmap(owner.filterSourceBitmap,
						(int) (originalWidth * filterScale),
						(int) (originalHeight * filterScale),
						true);
					// The crop offset is computed from the already scaled bitmap, so it is half
					// the surplus width.
					owner.filterSourceBitmap = Bitmap.createBitmap(owner.filterSourceBitmap,
						(owner.filterSourceBitmap.getWidth() - owner.filterSourceBitmap.getHeight()) / 2,
						0,
						(int) filterSize,
						(int) filterSize);
				} else {
					owner.filterSourceBitmap = Bitmap.createScaledBitmap(owner.filterSourceBitmap,
						(int) (originalWidth * filterScale),
						(int) (originalHeight * filterScale),
						true);
					// For portrait or square images the crop is centred vertically, e.g. 60x90 is
					// cropped from y = 15. A square image gets an offset of 0.
					owner.filterSourceBitmap = Bitmap.createBitmap(owner.filterSourceBitmap,
						0,
						(owner.filterSourceBitmap.getHeight() - owner.filterSourceBitmap.getWidth()) / 2,
						(int) filterSize,
						(int) filterSize);
				}
			} else {
				owner.filterSourceBitmap = ((BitmapDrawable) owner.getResources()
					.getDrawable(R.drawable.filter_00)).getBitmap();
			}
		} catch (Exception e) {
			// Any exception while scaling or cropping also falls back to the filter_00 drawable,
			// so filterSourceBitmap is never left unset by this method.
			owner.filterSourceBitmap = ((BitmapDrawable) owner.getResources().getDrawable(R.drawable.filter_00))
				.getBitmap();
		}
		// Always null, so onPostExecute receives null.
		return null;
	}

	/**
	 * Does nothing; the dialog is an indeterminate spinner and nothing here publishes progress.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
	}

	/**
	 * Runs on the UI thread after doInBackground, which must have assigned owner.graffitiView. The
	 * view's own width and height size the edit area before it is redrawn.
	 */
	@Override
	protected void onPostExecute(Long result)
	{
		// 描画領域に追加
		owner.editLayout.addView(owner.graffitiView);

		// サイズをエディットビューのサイズに設定
		owner.setEditViewSize((int) owner.graffitiView.getViewW(), (int) owner.graffitiView.getViewH());

		// プログレスを閉じる
		progressDialog.dismiss();

		// 描画領域の再描画
		owner.graffitiView.invalidate();

		// フィルターのサムネイルを表示
		owner.refreshFilterThumbnails();
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onPreExecute()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The Holo light dialog theme is requested only from Honeycomb onward; older releases
			// use the default dialog.
			progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(context);
		}
		// Not cancelable; the dialog is dismissed only in onPostExecute.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(owner.getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// ダイアログを表示
		progressDialog.show();

	}
}
