/*
 * Passes each brightness seek bar position to the editor's graffiti view through setBrightPaint,
 * and does nothing while that view is null; the touch start and stop callbacks are empty.
 */
package jp.co.telnolio.android.app.quick;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AEdit edit;

	BrightnessSeekListener(AEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		if (edit.graffitiView != null) {
			edit.graffitiView.setBrightPaint(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
