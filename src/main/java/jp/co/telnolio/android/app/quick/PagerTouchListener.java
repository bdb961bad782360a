/*
 * Snaps AEdit's horizontal pager to a whole page when a single finger is lifted. Any movement past
 * the current page offset, even one pixel, moves one page in that direction, within 0..appCount-1.
 * For example, with displayWidth 1080, page 1 at offset 1080 and a drag to 1300, the index becomes
 * 2 and the view scrolls smoothly to 2160. scrollOffset always ends on the page's exact offset,
 * the reference for the next comparison.
 */
package jp.co.telnolio.android.app.quick;

import android.view.MotionEvent;
import android.view.View;

class PagerTouchListener implements View.OnTouchListener
{
	final AEdit owner;

	PagerTouchListener(AEdit main) {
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
					if (owner.scrollOffset < owner.scrollView.getScrollX()) {
						// 移動可能な範囲内(右スクロールの場合)ならページ番号をインクリメント
						if (owner.scrollIndex < owner.appCount - 1) {
							owner.scrollIndex++;
						}
					} else if (owner.scrollOffset > owner.scrollView.getScrollX()) {
						// 移動可能な範囲内(左スクロールの場合)ならページ番号をデクリメント
						if (owner.scrollIndex > 0) {
							owner.scrollIndex--;
						}
					}
					// スクロールオフセットを更新
					owner.scrollOffset = owner.scrollIndex * owner.displayWidth;
					owner.scrollView.smoothScrollTo(owner.scrollIndex * owner.displayWidth, 0);

					// Only the lift is consumed, so the scroll view's own onTouchEvent does not
					// run for it. Down and move events return false and drag the view normally.
					ret = true;
					break;
			}
		}
		return ret;
	}
}
