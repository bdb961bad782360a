// Stand-in for Google Mobile Ads' InterstitialAd: loadAd makes it loaded; show() shows nothing,
// unloads it and reports onAdClosed at once, as when a person closes the ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// Fires even when unloaded; the SDK's show() then does nothing.
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
