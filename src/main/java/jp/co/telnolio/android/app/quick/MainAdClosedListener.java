/*
 * Calls goToTop on the main screen when the ad it listens to is closed.
 */
package jp.co.telnolio.android.app.quick;

import com.google.android.gms.ads.AdListener;

class MainAdClosedListener extends AdListener {
	final Amain main;

	MainAdClosedListener(Amain main) {
		this.main = main;
	}

	@Override
	public void onAdClosed() {
		main.goToTop();
	}
}
