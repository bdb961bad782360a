/*
 * Amain's counterpart of EditOpenStoreClickListener: the dialog's store button gets a package name
 * fixed when the dialog is built.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Passes its package name to openGooglePlay, whichever dialog button was pressed.
 */
class OpenStoreClickListener implements DialogInterface.OnClickListener {
	final Amain main;
	private final String packageName;

	OpenStoreClickListener(Amain main, String packageName) {
		this.main = main;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.openGooglePlay(packageName);
	}
}
