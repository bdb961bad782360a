package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Copies the aspect ticked in the dialog into useAspect34; the button index is ignored.
 */
class TowAssignClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;

	TowAssignClickListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tow.useAspect34 = tow.pendingAspect34;
	}
}
