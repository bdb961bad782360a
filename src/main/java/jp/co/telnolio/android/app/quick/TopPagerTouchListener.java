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
		// Only a single-pointer ACTION_UP is consumed; all other events return false.
		if (1 == pointNum) {
			switch (action) {
				case MotionEvent.ACTION_UP :

					// スクロールの方向を確認
					if (owner.scrollOffset < owner.appScrollView.getScrollX()) {
						// 移動可能な範囲内(右スクロールの場合)ならページ番号をインクリメント
						if (owner.randomIndex < owner.randomRange - 1) {
							owner.randomIndex++;
						}
					} else if (owner.scrollOffset > owner.appScrollView.getScrollX()) {
						// 移動可能な範囲内(左スクロールの場合)ならページ番号をデクリメント
						if (owner.randomIndex > 0) {
							owner.randomIndex--;
						}
					}
					// スクロールオフセットを更新
					owner.scrollOffset = owner.randomIndex * owner.screenWidth;
					owner.appScrollView.smoothScrollTo((int) (owner.randomIndex * owner.screenWidth), 0);

					// ランダムインデックスを更新
					owner.selectView(owner.viewIdForIndex(owner.randomIndex));

					ret = true;
					break;
			}
		}
		return ret;
	}
}
