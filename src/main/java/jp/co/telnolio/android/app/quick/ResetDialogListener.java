/*
 * Copies the aspect choice held in pendingAspect34 into is34Aspect, then reopens the camera. The
 * copy comes first so the flag is already updated when reopenCamera runs.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {
				
	final Amain activity;
	
	ResetDialogListener(Amain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which ) {
		//カメラを再起動
		activity.is34Aspect = activity.pendingAspect34;
		activity.reopenCamera();
	}			
}
