/*
 * Snaps the app scroll view to whole pages when a single finger lifts. Scrolling past the last
 * snapped offset steps currentAppIndex by one in either direction, clamped to 0..appCount-1, and
 * the view then scrolls smoothly to index times screenWidth.
 */
package jp.co.telnolio.android.app.quick;

import android.view.MotionEvent;
import android.view.View;

class PageSwipeTouchListener implements View.OnTouchListener {
	final AmainTow tow;

	PageSwipeTouchListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getPointerCount() == 1) {
			switch (action) {
				case MotionEvent.ACTION_UP:
					if (tow.scrollOffset < tow.appScrollView.getScrollX()) {
						if (tow.currentAppIndex < tow.appCount - 1) {
							tow.currentAppIndex++;
						}
					} else if (tow.scrollOffset > tow.appScrollView.getScrollX()) {
						if (tow.currentAppIndex > 0) {
							tow.currentAppIndex--;
						}
					}

					tow.scrollOffset = tow.currentAppIndex * tow.screenWidth;
					tow.appScrollView.smoothScrollTo(tow.currentAppIndex
							* tow.screenWidth, 0);
					return true;
			}
		}
		// Other actions and multi-touch events return false, so the scroll view still handles them
		// itself.
		return false;
	}
}
