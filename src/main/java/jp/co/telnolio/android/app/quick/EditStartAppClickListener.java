/*
 * Dialog listener that carries one app's package and activity class names to AEdit's openAppLink.
 * It is the start-app counterpart of EditOpenStoreClickListener.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class EditStartAppClickListener implements DialogInterface.OnClickListener
{
	final AEdit owner;
	private final String packageName;
	private final String className;

	EditStartAppClickListener(AEdit main, String packageName, String className) {
		this.owner = main;
		this.packageName = packageName;
		this.className = className;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The package and class names are passed on whichever button was pressed.
		owner.openAppLink(packageName, className);
	}
}
