/*
 * When run, shows the given text in a short toast on the activity.
 */
package jp.co.telnolio.android.app.quick;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
	final AmainTow tow;
	private final String text;

	ShowToastRunnable(AmainTow tow, String text) {
		this.tow = tow;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(tow, text, Toast.LENGTH_SHORT).show();
	}
}
