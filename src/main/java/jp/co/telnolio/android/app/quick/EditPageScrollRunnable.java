/*
 * Jumps AEdit's promo scroll view to one page, fixed at construction, when run; it is built for
 * posting to that view.
 */
package jp.co.telnolio.android.app.quick;

class EditPageScrollRunnable implements Runnable
{
	final AEdit owner;
	private final int pageIndex;

	EditPageScrollRunnable(AEdit main, int idx) {
		this.owner = main;
		this.pageIndex = idx;
	}

	@Override
	public void run()
	{
		// Jumps without animation; page i starts at i × displayWidth, e.g. page 2 at 2 × width.
		owner.scrollView.scrollTo(owner.displayWidth * pageIndex, 0);
	}

}
