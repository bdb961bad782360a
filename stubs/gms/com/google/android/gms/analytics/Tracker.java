// Stand-in for Google Analytics' Tracker: keeps what it is sent, with the screen name, in sentHits; no network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	public final String trackingId;
	public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
	private String screenName;
	private boolean advertisingIdCollection;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * The flag is only stored, so sent hits lack the advertising fields Google Analytics adds.
	 */
	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&cd", screenName);
		sentHits.add(hit);
	}
}
