/*
 * Any click on the dialog calls the activity's resetCapture, whatever the button index; the dialog
 * and the index are not used.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
				
	final Amain activity;
	
	ConfirmDialogListener(Amain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		//リセット
		activity.resetCapture();
	}			
}
