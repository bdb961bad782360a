/*
 * Records a choice from a dialog list by setting the activity's pending aspect flag: true for
 * index 0, false for any other index, including button codes such as BUTTON_POSITIVE (-1).
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
				
	final Amain activity;
	
	ChoiceDialogListener(Amain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		if (which == 0) {
			activity.setPendingAspect34(true);
		} else {
			activity.setPendingAspect34(false);
		}
	}
}
