package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Passes its stored text to openGooglePlay, whichever dialog button was pressed.
 */
class SingleActionClickListener implements DialogInterface.OnClickListener {
	final Amain main;
	private final String text;

	SingleActionClickListener(Amain main, String text) {
		this.main = main;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.openGooglePlay(text);
	}
}
