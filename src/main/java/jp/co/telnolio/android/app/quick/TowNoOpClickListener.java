/*
 * A dialog button listener that does nothing, so pressing the button only lets the dialog close.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class TowNoOpClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;

	TowNoOpClickListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
