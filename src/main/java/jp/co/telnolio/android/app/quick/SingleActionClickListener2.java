package jp.co.telnolio.android.app.quick;

import android.content.DialogInterface;

class SingleActionClickListener2 implements DialogInterface.OnClickListener
{
	final AEdit owner;
	private final String packageName;

	SingleActionClickListener2(AEdit main, String packageName) {
		this.owner = main;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Ignores which button was pressed.
		owner.openGooglePlay(packageName);
	}
}
