package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Opens the stored path with openGooglePlay, whichever button was pressed.
 */
class PathDialogListener implements DialogInterface.OnClickListener {
	
	private final String path;
	final ATop picker;
	
	PathDialogListener(ATop picker, String path) {
		this.picker = picker;
		this.path = path;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		
		picker.openGooglePlay(path);

	}
}
