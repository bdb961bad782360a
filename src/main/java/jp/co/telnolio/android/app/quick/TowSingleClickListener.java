package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Passes its stored text to openGooglePlay, whichever dialog button was pressed.
 */
class TowSingleClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;
	private final String text;

	TowSingleClickListener(AmainTow tow, String text) {
		this.tow = tow;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tow.openGooglePlay(text);
	}
}
