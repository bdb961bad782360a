/*
 * Names three kinds of tracker; the constants carry no fields or behavior.
 */
package jp.co.telnolio.android.app.quick;

public enum TrackerType {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER
}
