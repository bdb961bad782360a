/*
 * When the ad is closed, sends the camera activity back to the top screen through goToTopActivity.
 */
package jp.co.telnolio.android.app.quick;

import com.google.android.gms.ads.AdListener;

class TowAdClosedListener extends AdListener {
	final AmainTow tow;

	TowAdClosedListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onAdClosed() {
		tow.goToTopActivity();
	}
}
