/*
 * Shows a full-size color wheel dialog titled "- Color -", starting from the given color index.
 * Wheel selections go through a ColorPickerDialogListener, which passes the color to the listener
 * given here and then closes the dialog.
 */
package jp.co.telnolio.android.app.quick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public class ColorPickerDialog extends Dialog {
	ColorPickerCallback listener;
	private int colorIndex;

	public ColorPickerDialog(Context context, ColorPickerCallback listener,
			int colorIndex) {
		super(context);
		this.listener = listener;
		this.colorIndex = colorIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorPickerCallback colorListener = new ColorPickerDialogListener(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ColorWheelView colorView = new ColorWheelView(getContext(),
				colorListener, colorIndex);
		setContentView(colorView, params);
		setTitle("- Color -");

	}
}
