/*
 * Whichever dialog button is pressed, starts the top activity and finishes the main screen.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;
import android.content.Intent;

class ReturnToTopClickListener implements DialogInterface.OnClickListener {
	final Amain main;

	ReturnToTopClickListener(Amain main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.startActivity(new Intent(main.asContext(), ATop.class));
		main.finish();
	}
}
