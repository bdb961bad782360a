/*
 * Snaps Amain's horizontal promo pager to whole pages on release. It reads and writes Amain's
 * scrollIndex, scrollOffset, slideCount, screenWidth and scrollView directly, so those fields are
 * shared state. Multi-touch events, and every action except a single-finger ACTION_UP, return
 * false, which leaves the scroll view to drag freely in the meantime.
 */
package jp.co.telnolio.android.app.quick;

import android.view.MotionEvent;
import android.view.View;

class MainPagerTouchListener implements View.OnTouchListener {
	
	final Amain activity;
	
	MainPagerTouchListener(Amain activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {

		final int action = me.getActionMasked();
		
		// 1本指の操作のみページ送りする
		if (me.getPointerCount() == 1) {
			switch (action) {
				case MotionEvent.ACTION_UP:
					
					 // Compares the drag against the last snapped offset and moves at most one
					 // page, kept within 0 to slideCount-1.
					 if (activity.scrollOffset < activity.scrollView.getScrollX()) {
						 if (activity.scrollIndex < activity.slideCount - 1) {
							 activity.scrollIndex++;
						 }
					 } else if (activity.scrollOffset > activity.scrollView.getScrollX()) {
						 if (activity.scrollIndex > 0) {
							 activity.scrollIndex--;
						 }
					 }
					 
					 // Width 720 dragged from 720 to 900 gives index 2 and a snap to 1440.
					 activity.scrollOffset = activity.scrollIndex * activity.screenWidth;
					 activity.scrollView.smoothScrollTo(activity.scrollIndex * activity.screenWidth, 0);
					 // Consuming the release stops the scroll view's own fling from overriding the
					 // snap.
					 return true;
				default:
					break;
			}
		}
		
	
		return false;
	}
}
