/*
 * Dialog click handler for ATop that opens the image picker when built with request code 100.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class RequestCodeClickListener implements DialogInterface.OnClickListener
{
	final ATop owner;
	private final int requestCode;

	RequestCodeClickListener(ATop main, int requestCode) {
		this.owner = main;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Any other request code makes the click do nothing.
		if (requestCode == 100) {
			owner.pickImage();
		}
	}
}
