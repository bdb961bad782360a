/*
 * Orders sizes by pixel area, smallest first.
 */
package jp.co.telnolio.android.app.quick;

import android.util.Size;

import java.util.Comparator;

class SizeAreaComparator implements Comparator<Size> {
	@Override
	public int compare(Size lhs, Size rhs) {
		// The areas are computed as long values so that neither the products nor their difference
		// can overflow an int.
		return Long.signum((long) lhs.getWidth() * lhs.getHeight()
				- (long) rhs.getWidth() * rhs.getHeight());
	}
}
