/*
 * Dialog listener that forwards a stored package and class name to Amain.multipleOffer when any
 * button is clicked; it holds no state beyond its three final fields.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Keeps a package and class name for multipleOffer; the pressed button index is ignored.
 */
class StartAppClickListener implements DialogInterface.OnClickListener {
	final Amain main;
	private final String packageName;
	private final String className;

	StartAppClickListener(Amain main, String packageName, String className) {
		this.main = main;
		this.packageName = packageName;
		this.className = className;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.multipleOffer(packageName, className);
	}
}
