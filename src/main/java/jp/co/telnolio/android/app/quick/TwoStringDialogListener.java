package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Sends this dialog's path and title to sendIntentTo, whichever button was pressed.
 */
class TwoStringDialogListener implements DialogInterface.OnClickListener {
	
	private final String path;
	final ATop picker;
	private final String title;
	
	TwoStringDialogListener(ATop picker, String path, String title) {
		this.picker = picker;
		this.path = path;
		this.title = title;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		
		picker.sendIntentTo(path, title);

	}
}
