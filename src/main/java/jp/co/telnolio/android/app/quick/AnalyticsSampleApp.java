/*
 * Keeps one analytics Tracker for each TrackerType and creates it on first request. getTracker is
 * synchronized, so concurrent callers share a single instance. APP_TRACKER is built from a
 * property id, GLOBAL_TRACKER from the global_tracker XML, and any other type from the
 * ecommerce_tracker XML. Every new tracker has advertising id collection turned on.
 */
package jp.co.telnolio.android.app.quick;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsSampleApp extends Application {

	public static int initCount = 0;

	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * A later call for the same type returns the cached tracker without creating a new one or
	 * changing its settings.
	 */
	public synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			Tracker t = null;
			if (trackerId == TrackerType.APP_TRACKER) {
				t = analytics.newTracker("UA-00000000-0");
			} else if (trackerId == TrackerType.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			t.enableAdvertisingIdCollection(true);

			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

}
