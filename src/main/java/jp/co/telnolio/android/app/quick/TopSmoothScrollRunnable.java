/*
 * Runnable carrying a page index for ATop's pager; run reads screenWidth when it executes, not
 * when it is built, so a later width change is used.
 */
package jp.co.telnolio.android.app.quick;

/**
 * Posted to scroll the picker's horizontal scroll view to one page with animation. The offset is
 * screenWidth times position.
 */
class TopSmoothScrollRunnable implements Runnable {

	private final int position;
	final ATop picker;

	TopSmoothScrollRunnable(ATop picker, int position) {
		this.picker = picker;
		this.position = position;
	}
	
	@Override
	public void run() {
		// The cast applies to screenWidth before the multiply. Width 720.5 at position 2 gives 720
		// * 2 = 1440.
		picker.appScrollView.smoothScrollTo((int) picker.screenWidth * position, 0);
	}
}
