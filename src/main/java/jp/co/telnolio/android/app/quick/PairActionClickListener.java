package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Keeps a title and message for multipleOffer; the pressed button index is ignored.
 */
class PairActionClickListener implements DialogInterface.OnClickListener {
	final Amain main;
	private final String title;
	private final String message;

	PairActionClickListener(Amain main, String title, String message) {
		this.main = main;
		this.title = title;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.multipleOffer(title, message);
	}
}
