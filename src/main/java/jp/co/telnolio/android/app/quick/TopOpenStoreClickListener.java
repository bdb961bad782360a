/*
 * Dialog click listener bound to an ATop and a package name at construction; every click, positive
 * or not, calls the picker's openGooglePlay once.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Opens the stored package's store page with openGooglePlay, whichever button was pressed.
 */
class TopOpenStoreClickListener implements DialogInterface.OnClickListener {
	
	private final String packageName;
	final ATop picker;
	
	TopOpenStoreClickListener(ATop picker, String packageName) {
		this.picker = picker;
		this.packageName = packageName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		
		picker.openGooglePlay(packageName);

	}
}
