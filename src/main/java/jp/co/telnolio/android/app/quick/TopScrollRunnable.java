/*
 * Jumps ATop's app scroll view straight to the page given at construction, with no animation, at x
 * = screenWidth × pageIndex.
 */
package jp.co.telnolio.android.app.quick;

class TopScrollRunnable implements Runnable
{
	final ATop owner;
	private final int pageIndex;

	TopScrollRunnable(ATop main, int pageIndex) {
		this.owner = main;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run()
	{
		owner.appScrollView.scrollTo((int) owner.screenWidth * pageIndex, 0);
	}
}
