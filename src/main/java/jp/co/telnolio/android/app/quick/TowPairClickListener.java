package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Keeps a title and message for multipleOffer; the pressed button index is ignored.
 */
class TowPairClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;
	private final String title;
	private final String message;

	TowPairClickListener(AmainTow tow, String title, String message) {
		this.tow = tow;
		this.title = title;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tow.multipleOffer(title, message);
	}
}
