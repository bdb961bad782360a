/*
 * AmainTow's counterpart of the Amain start listener: any button of the dialog calls
 * tow.multipleOffer with the package and class given at construction.
 */
package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

/**
 * Keeps a package and class name for multipleOffer; the pressed button index is ignored.
 */
class TowStartAppClickListener implements DialogInterface.OnClickListener {
	final AmainTow tow;
	private final String packageName;
	private final String className;

	TowStartAppClickListener(AmainTow tow, String packageName, String className) {
		this.tow = tow;
		this.packageName = packageName;
		this.className = className;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tow.multipleOffer(packageName, className);
	}
}
