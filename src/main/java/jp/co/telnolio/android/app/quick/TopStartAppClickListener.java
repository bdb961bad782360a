/*
 * Dialog click listener that holds an ATop plus a package and class name, and on any button hands
 * both names to the picker's sendIntentTo.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Sends this dialog's package and class names to sendIntentTo, whichever button was pressed.
 */
class TopStartAppClickListener implements DialogInterface.OnClickListener {
	
	private final String packageName;
	final ATop picker;
	private final String className;
	
	TopStartAppClickListener(ATop picker, String packageName, String className) {
		this.picker = picker;
		this.packageName = packageName;
		this.className = className;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		
		picker.sendIntentTo(packageName, className);

	}
}
