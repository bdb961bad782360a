/*
 * Store button listener for AEdit's promo dialogs: it holds one package name and hands it to
 * AEdit's openGooglePlay when pressed.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class EditOpenStoreClickListener implements DialogInterface.OnClickListener
{
	final AEdit owner;
	private final String packageName;

	EditOpenStoreClickListener(AEdit main, String packageName) {
		this.owner = main;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Ignores which button was pressed.
		owner.openGooglePlay(packageName);
	}
}
