package jp.co.telnolio.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for loading, rotating and copying images.
 */
public class BitmapUtils
{
	/***************************************************
	 * 指定パスの画像Exif情報を元に角度補正数値をintで返す
	 * @param path 対象となる画像パス
	 * @return 角度補正値
	 **************************************************/
	public static int getExifRotation(String path)
	{
		// Exif情報の読み込みと補正値取得
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 is returned when there is no file or it cannot be read, the tag is missing, or the
		// orientation is not a plain 90/180/270 rotation, for example a mirrored one.
		int ret = 0;
		if (null != exif) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90 :
						ret = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180 :
						ret = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270 :
						ret = 270;
						break;
				}
			}
		}
		return ret;
	}

	/***************************************************
	 * 指定の大きさ範囲に画像リサイズしてBitmapで返す
	 * @param context アプリケーション側から見たコンテキスト
	 * @param uri 対象となる画像Uri
	 * @param uriSecond 読み込めない場合の代替Uri
	 * @param size 指定の範囲幅
	 * @return Bitmapインスタンス
	 **************************************************/
	public static Bitmap loadScaledBitmap(Context context, Uri uri, Uri uriSecond, float size)
	{
		Bitmap bitmap = null;
		try {
			// BitmapLoaderクラスのloadBitmap関数でbitmapを読み込む
			Bitmap loaded = new BitmapLoader(context).loadBitmap(uri,
				uriSecond,
				(int) size,
				(int) size);

			// 画像ファイルのExif情報(画像の回転角度)を取得し、取得した回転角度分bitmapを回転
			bitmap = rotateBitmap(loaded, getExifRotation(copyUriToFile(context, uri, uriSecond, "selected.image")));
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the whole load repeats at half size, and again on each further
			// failure, e.g. 160, 80, 40, down to a size of 1; past that the result is null.
			e.printStackTrace();
			// BitmapがPixel参照可能かを確認し、参照可能ならBitmapを解放する
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// サイズを半減して再度読み込みを行う
			if (size >= 2) {
				bitmap = loadScaledBitmap(context, uri, uriSecond, size / 2);
			}
		} catch (Exception e) {
			// エラーは無視
		}
		// Null when loading fails with any exception other than OutOfMemoryError.
		return bitmap;
	}

	/***************************************************
	 * 指定のBitmapを指定角度分だけ回転して返す
	 * @param bmp 対象となるBitmap
	 * @param angle 角度ずれ
	 * @return Bitmapインスタンス
	 **************************************************/
	public static Bitmap rotateBitmap(Bitmap bmp, int angle)
	{
		// 角度が0以外 かつ 読み込んだbitmapがnullじゃない
		if ((0 != angle) && (null != bmp)) {
			// Matrixオブジェクトの生成と回転角度を設定
			Matrix matrix = new Matrix();
			// Rotating about the centre; the result takes the rotated bounds, so 90 and 270 swap
			// width and height.
			matrix.setRotate(angle,
				(float) (bmp.getWidth()) / 2,
				(float) (bmp.getHeight()) / 2);

			// Bitmapオブジェクトをmatrixオブジェクトの角度分だけ回転
			try {
				Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				// createBitmap may return the source itself; the source is recycled only when a
				// new bitmap was made. On OutOfMemoryError the unrotated bitmap is returned.
				if (bmp != rotated) {
					bmp.recycle();
					bmp = rotated;
				}
			} catch (OutOfMemoryError e) {
			}
		}
		return bmp;
	}

	/***************************************************
	 * targetUriの内容でsaveNameのファイルを作成しフルパスを返す
	 * @param context アプリケーション側から見たコンテキスト
	 * @param targetUri 対象となる画像パス
	 * @param presetUri 対象が読み込めない場合のバックアップパス
	 * @param saveName 保存後にファイルにつける名称
	 * @return フルパスの文字列
	 **************************************************/
	public static String copyUriToFile(Context context, Uri targetUri, Uri presetUri, String saveName)
	{
		FileOutputStream os = null;
		InputStream is = null;
		try {
			try {
				is = context.getContentResolver().openInputStream(targetUri);
			} catch (Exception e) {
				is = context.getContentResolver().openInputStream(presetUri);
			}

			// データコピー
			os = context.openFileOutput(saveName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}

			// InputStreamクローズ
			is.close();

			// 出力の最終書き込み・クローズ処理
			os.flush();
			os.close();

			return context.getFileStreamPath(saveName).getAbsolutePath();
		} catch (Exception err) {
			// Any failure, including one from the fallback Uri, closes the streams and gives null.
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
			return null;
		}
	}
}
