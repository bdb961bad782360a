/*
 * Records the ticked list item as a pending choice: item 0 passes true to setPendingAspect34 and
 * any other item passes false. Nothing here applies the choice.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class TowChoiceClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;

	TowChoiceClickListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			tow.setPendingAspect34(true);
		} else {
			tow.setPendingAspect34(false);
		}
	}
}
