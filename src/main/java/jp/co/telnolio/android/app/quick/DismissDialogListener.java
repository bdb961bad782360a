/*
 * Click handler with an empty body: it never reads the stored activity, so a click does only what
 * the dialog itself does.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final Amain activity;
	
	DismissDialogListener(Amain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
	}
}
