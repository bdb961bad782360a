/*
 * Receives confirmed wheel colours for ASelectColor, storing selectedColor first so that
 * updatePreview shows the new colour.
 */
package jp.co.telnolio.android.app.quick;

class ColorSelectBridge implements ColorPickerCallback
{
	final ASelectColor owner;

	ColorSelectBridge(ASelectColor main) {
		this.owner = main;
	}

	@Override
	public void onColorSelected(int color)
	{
		owner.selectedColor = color;
		owner.updatePreview();
	}

}
