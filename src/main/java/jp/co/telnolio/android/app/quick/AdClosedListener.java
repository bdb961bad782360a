/*
 * Reloads the interstitial ad once it closes, then either moves to the next screen or hides the
 * save layout, depending on the owner's returnToCamera flag.
 */
package jp.co.telnolio.android.app.quick;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener
{
	final AEdit owner;

	@Override
	public void onAdClosed()
	{
		// アドの再読み込み
		owner.loadInterstitialAd();

		// 次に進むのか戻るのか
		if (owner.returnToCamera) {
			owner.returnToNextScreen();
		} else {
			owner.hideSaveLayout();
		}
	}

	AdClosedListener(AEdit main) {
		super();
		this.owner = main;
	}

}
