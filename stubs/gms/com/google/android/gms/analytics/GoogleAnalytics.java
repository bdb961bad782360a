// Stand-in for Google Analytics' GoogleAnalytics: hands out stand-in Trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private final Context context;
	private final Logger logger = new Logger();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(Context context) {
		// A new object each call; the SDK returns one shared instance.
		return new GoogleAnalytics(context);
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** A tracker configured by an XML resource; its id is the resource's name. */
	public Tracker newTracker(int configResId) {
		return new Tracker(context.getResources().getResourceEntryName(configResId));
	}
}
