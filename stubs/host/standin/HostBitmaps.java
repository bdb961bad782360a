// Host stand-in: Skia's drawing of a bitmap through a Matrix (Bitmap.createBitmap with a matrix), whose
// result Robolectric's legacy graphics leaves without pixels. Each pixel is taken from the source point
// the matrix maps onto it, as Skia does without filtering. With @Config(shadows = HostBitmaps.class).
package standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class HostBitmaps extends ShadowLegacyBitmap {
	@Implementation
	protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix,
			boolean filter) {
		Bitmap out = ShadowLegacyBitmap.createBitmap(src, x, y, width, height, matrix, filter);
		if (matrix == null || matrix.isIdentity() || out == src) {
			return out;
		}
		RectF bounds = new RectF(0, 0, width, height);
		matrix.mapRect(bounds);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] m = new float[9];
		inverse.getValues(m);
		int[] from = new int[width * height];
		src.getPixels(from, 0, width, x, y, width, height);
		int w = out.getWidth(), h = out.getHeight();
		int[] to = new int[w * h];
		for (int dy = 0; dy < h; dy++) {
			for (int dx = 0; dx < w; dx++) {
				// The filter flag is ignored: each pixel takes its nearest source pixel, whereas
				// Android with filter true blends neighbouring pixels.
				float px = dx + 0.5f + bounds.left, py = dy + 0.5f + bounds.top;
				int sx = (int) Math.floor(m[0] * px + m[1] * py + m[2]);
				int sy = (int) Math.floor(m[3] * px + m[4] * py + m[5]);
				if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
					to[dy * w + dx] = from[sy * width + sx];
				}
			}
		}
		out.setPixels(to, 0, w, 0, 0, w, h);
		return out;
	}
}
