/*
 * Dialog click handler for AEdit: sets returnToCamera, the flag AdClosedListener reads, then moves
 * to the next screen.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final AEdit owner;

	ConfirmClickListener(AEdit main) {
		this.owner = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// カメラに戻るフラグ
		owner.returnToCamera = true;

		// 次に進む
		owner.returnToNextScreen();
	}

}
