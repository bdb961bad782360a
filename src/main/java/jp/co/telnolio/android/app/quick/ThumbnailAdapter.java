/*
 * Fills a grid with square image thumbnails for media items. getView reads the cell size from
 * preferences once and reuses or inflates the cell view. It loads the micro thumbnail from
 * MediaStore by item id and rotates it by the item's orientation, falling back to the btn_photo
 * drawable. The cell at ATop.selectedPosition is painted with a ring onto a highlight bitmap that
 * the adapter owns and reuses across calls.
 */
package jp.co.telnolio.android.app.quick;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter<MediaItem> {
	private Paint bitmapPaint;
	private Paint strokePaint;
	/**
	 * Created once, at the width of the first thumbnail that loads, together with its canvas and
	 * both paints.
	 */
	private Bitmap highlightBitmap;
	private Context context;
	private int layoutId;
	/**
	 * Increases only when a new view is inflated, so the tags number views in creation order
	 * rather than by position.
	 */
	private int tagCounter = 0;
	private Canvas highlightCanvas;
	private int thumbSize;

	public ThumbnailAdapter(Context context, int resource, List<MediaItem> objects) {
		super(context, resource, objects);

		this.layoutId = resource;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (thumbSize == 0) {
			Resources res = context.getResources();
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The preference is stored as a float and defaults to 740 when unset; cells are a
			// quarter of it, for example 740 / 4 = 185 pixels square.
			thumbSize = (int) pref.getFloat(res.getString(R.string.set_disp_width), 740);
		}
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutId, parent, false);
			view.setTag(tagCounter);
			tagCounter++;
		}
		Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(
				context.getContentResolver(),
				getItem(position).getId(),
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		// When there is no thumbnail, the drawable is used unrotated and no highlight bitmap is
		// created on this call.
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.btn_photo);
		} else {
			int size = bmp.getWidth();
			Matrix matrix = new Matrix();
			matrix.preRotate(getItem(position).getOrientation());
			// Rotates a square whose sides equal the thumbnail's width; filtering smooths the
			// rotated pixels.
			bmp = Bitmap.createBitmap(bmp, 0, 0, size, size, matrix, true);
			if (highlightBitmap == null) {
				highlightBitmap = Bitmap.createBitmap(size, size,
						Bitmap.Config.ARGB_8888);
				highlightCanvas = new Canvas(highlightBitmap);
				bitmapPaint = new Paint();
				bitmapPaint.setAntiAlias(true);
				bitmapPaint.setFilterBitmap(true);
				strokePaint = new Paint();
				strokePaint.setColor(context.getResources().getColor(R.color.btn_save_color));
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setAlpha(180);
				strokePaint.setStrokeWidth(2.0F);
				strokePaint.setDither(true);
				strokePaint.setAntiAlias(true);
				strokePaint.setFilterBitmap(true);
			}
		}

		((ImageView) view).setLayoutParams(new AbsListView.LayoutParams(
				thumbSize / 4, thumbSize / 4));
		((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
		((ImageView) view).setPadding(2, 2, 2, 2);
		((ImageView) view).setId(position);
		// The selected cell draws onto the single shared highlight bitmap, so it reflects
		// whichever cell drew last. Until a thumbnail has made that bitmap, it is drawn plain.
		if (ATop.selectedPosition == position && highlightCanvas != null) {
			highlightCanvas.drawBitmap(bmp, null,
					new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
					bitmapPaint);
			// The ring is centered on the thumbnail with a radius of a third of its width; for
			// example, a width of 96 gives a center of (48, 48) and a radius of 32.
			highlightCanvas.drawCircle(bmp.getWidth() / 2, bmp.getWidth() / 2,
					bmp.getWidth() / 3, strokePaint);
			((ImageView) view).setImageBitmap(highlightBitmap);
		} else {
			((ImageView) view).setImageBitmap(bmp);
			((ImageView) view).setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return view;
	}
}
