/*
 * Mutable x/y coordinate pair linked to the GraffitiView it belongs to.
 */
package jp.co.telnolio.android.app.quick;

class ViewPoint
{
	final GraffitiView view;
	float x;
	float y;

	ViewPoint(GraffitiView view, float x, float y) {
		this.view = view;
		this.x = x;
		this.y = y;
	}
}
