/*
 * Click listener tying an AmainTow screen to one package name; any dialog button leads to the same
 * openGooglePlay call.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Passes its package name to openGooglePlay, whichever dialog button was pressed.
 */
class TowOpenStoreClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;
	private final String packageName;

	TowOpenStoreClickListener(AmainTow tow, String packageName) {
		this.tow = tow;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tow.openGooglePlay(packageName);
	}
}
