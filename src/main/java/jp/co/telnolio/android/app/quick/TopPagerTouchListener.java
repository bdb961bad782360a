/*
 * Snaps ATop's app pager to a whole page when a single finger is lifted, then updates the page
 * marker. Scrolling past scrollOffset by any amount moves one page, clamped to 0..pageCount-1. The
 * new offset is pageIndex times screenWidth. For example, if screenWidth is 720 and a drag left of
 * page 2 is released, the view scrolls to page 1 at 720.
 */
package jp.co.telnolio.android.app.quick;

import android.view.MotionEvent;
import android.view.View;

class TopPagerTouchListener implements View.OnTouchListener
{
	final ATop owner;

	TopPagerTouchListener(ATop main) {
		this.owner = main;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean ret = false;

		// タッチ時の処理
		int action = event.getActionMasked();
		int pointNum = event.getPointerCount();
		if (1 == pointNum) {
			switch (action) {
				case MotionEvent.ACTION_UP :

					// スクロールの方向を確認
					if (owner.scrollOffset < owner.appScrollView.getScrollX()) {
						// 移動可能な範囲内(右スクロールの場合)ならページ番号をインクリメント
						if (owner.pageIndex < owner.pageCount - 1) {
							owner.pageIndex++;
						}
					} else if (owner.scrollOffset > owner.appScrollView.getScrollX()) {
						// 移動可能な範囲内(左スクロールの場合)ならページ番号をデクリメント
						if (owner.pageIndex > 0) {
							owner.pageIndex--;
						}
					}
					// スクロールオフセットを更新
					owner.scrollOffset = owner.pageIndex * owner.screenWidth;
					// The product is cast after multiplying, whereas TopScrollRunnable casts
					// screenWidth before multiplying. If screenWidth has a fraction, the two
					// positions can differ.
					owner.appScrollView.smoothScrollTo((int) (owner.pageIndex * owner.screenWidth), 0);

					// ページマーカーを更新
					owner.selectView(owner.viewIdForIndex(owner.pageIndex));

					// Consuming only the lift lets the scroll view keep handling the drag itself.
					ret = true;
					break;
			}
		}
		return ret;
	}
}
