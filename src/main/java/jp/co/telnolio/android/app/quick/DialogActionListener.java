package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class DialogActionListener implements DialogInterface.OnClickListener
{
	final AEdit owner;
	private final String urlPath;
	private final String packageName;

	DialogActionListener(AEdit main, String url, String packName) {
		this.owner = main;
		this.urlPath = url;
		this.packageName = packName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The url and package name are passed on whichever button was pressed.
		owner.openAppLink(urlPath, packageName);
	}
}
