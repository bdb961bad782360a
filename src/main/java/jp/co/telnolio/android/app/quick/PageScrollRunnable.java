/*
 * Scrolls the app scroll view to the given page, whose x position is page times screenWidth
 * pixels.
 */
package jp.co.telnolio.android.app.quick;

class PageScrollRunnable implements Runnable {
	final AmainTow tow;
	private final int page;

	PageScrollRunnable(AmainTow tow, int page) {
		this.tow = tow;
		this.page = page;
	}

	@Override
	public void run() {
		tow.appScrollView.scrollTo(tow.screenWidth * page, 0);
	}
}
