/*
 * Forwards a chosen color to the dialog's own listener and then dismisses the dialog, so the
 * callback runs before the dialog closes.
 */
package jp.co.telnolio.android.app.quick;

class ColorPickerDialogListener implements ColorPickerCallback {
	final ColorPickerDialog dialog;

	ColorPickerDialogListener(ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onColorSelected(int color) {
		dialog.listener.onColorSelected(color);
		dialog.dismiss();
	}
}
