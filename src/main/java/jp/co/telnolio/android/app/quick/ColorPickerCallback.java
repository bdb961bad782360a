/*
 * Callback through which ColorWheelView reports the colour the user confirmed with its OK area.
 */
package jp.co.telnolio.android.app.quick;

public interface ColorPickerCallback
{
	/***************************************************
	 * 選択エリアでカラーコードがセットされた時に呼び出される
	 * @param color カラーコード
	 **************************************************/
	void onColorSelected(int color);
}
