/*
 * Scrolls the activity's scroll view to x = screenWidth × page with y fixed at 0; for example,
 * page 2 at width 720 gives 1440.
 */
package jp.co.telnolio.android.app.quick;

class ScrollToPageRunnable implements Runnable {
  private final int page;
  final Amain activity;
  
  ScrollToPageRunnable(Amain activity, int page) {
	this.activity = activity;
    this.page = page;
  }

  @Override
  public void run() {
	  activity.scrollView.scrollTo(activity.screenWidth * page, 0);

  }
}
