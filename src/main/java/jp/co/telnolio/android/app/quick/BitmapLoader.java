/*
 * Decodes an image from a content URI at about a requested size. A bounds-only pass gives the
 * source size, fitSide widens the request to the source aspect, and computeInSampleSize picks a
 * power-of-two sample size. A second decode then reads from the same URI, and the result may be
 * rescaled by pixel-count thresholds.
 */
package jp.co.telnolio.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	private Context context;

	public BitmapLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns the largest power of two not above the smaller of the two shrink ratios, or 1 when
	 * that ratio is under 2. For example, 4000x3000 to 1333x1000 gives a ratio of 3.0, so n goes
	 * from 1 to 2 and stops because 4 > 3.
	 */
	static int computeInSampleSize(int width, int height, int dstWidth,
			int dstHeight) {

		double scale = Math.min((double) width / (double) dstWidth,
				(double) height / (double) dstHeight);

		int n = 1;
		for (; n * 2 <= scale; n *= 2)
			;

		return n;
	}

	/**
	 * Widens the requested side to h / ratio when w at the source aspect falls short of h. Called
	 * again with the arguments swapped, it gives the other side: source 4000x3000 asked for
	 * 1000x1000 becomes 1333x1000.
	 */
	private int fitSide(int w, int h, int width, int height) {
		if (w == 0 && h == 0) {
			return width;
		} else if (w == 0) {
			return (int) ((double) h / height * width);
		} else if (h != 0) {
			double ratio = (double) height / width;
			if (w * ratio < h) {
				return (int) (h / ratio);
			}
		}
		return w;
	}

	public Bitmap loadBitmap(Uri uri, Uri uri2, int dstWidth, int dstHeight)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream in;
		Uri source = uri;
		try {
			in = this.context.getContentResolver().openInputStream(uri);
		} catch (IOException e) {
			// Remembered so that the second decode reopens whichever URI succeeded here.
			source = uri2;
			in = this.context.getContentResolver().openInputStream(uri2);
		}

		BitmapFactory.decodeStream(in, null, options);
		in.close();

		int width = options.outWidth;
		int height = options.outHeight;
		int targetWidth = fitSide(dstWidth, dstHeight, width, height);
		int targetHeight = fitSide(dstHeight, dstWidth, height, width);

		options.inJustDecodeBounds = false;
		int i = computeInSampleSize(width, height, targetWidth, targetHeight);
		options.inSampleSize = (dstWidth > 160 && Math.max(width, height) < 3400 && i >= 4) ? 2
				: i;
		in = this.context.getContentResolver().openInputStream(source);

		// The bounds-only pass consumed the first stream, so the full decode reads from a newly
		// opened one.
		Bitmap image = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (image != null
				&& ((image.getWidth() > targetWidth) || (image.getHeight() > targetHeight))) {
			if (image.getHeight() * image.getWidth() <= 1587600) {
				// small enough, keep as decoded
			} else if (targetWidth * targetHeight > 1440000) {
				final Bitmap newImage = Bitmap.createScaledBitmap(image,
						targetWidth, targetHeight, true);
				image.recycle();
				image = newImage;
			} else if (image.getWidth() * image.getHeight() > 6000000) {
				final int MAX_LENGTH = 1200;
				// Makes the target's shorter side 1200, or its longer side when one side is over
				// twice the other; for example, 1333x1000 scales by max(0.90, 1.2) = 1.2 to
				// 1600x1200.
				float scale = Math.max(MAX_LENGTH / (float) targetWidth,
						MAX_LENGTH / (float) targetHeight);
				if (((float) Math.max(targetWidth, targetHeight) / Math.min(targetWidth,
						targetHeight)) > 2) {
					scale = Math.min(MAX_LENGTH / (float) targetWidth,
							MAX_LENGTH / (float) targetHeight);
				}
				final Bitmap newImage = Bitmap
						.createScaledBitmap(image,
								(int) (scale * targetWidth),
								(int) (scale * targetHeight), true);
				image.recycle();
				image = newImage;
			}
		}
		return image;

	}
}
