/*
 * Switches the camera screen to edit mode. It hides the flash layout, shows the edit layout, sizes
 * the picture view to the preview texture and shows the shared captured bitmap. It then calls
 * scanPhoto on the shared path, refreshes layout visibility and shows a saved toast; because it
 * touches views, it must run on the UI thread.
 */
package jp.co.telnolio.android.app.quick;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

class ShowEditRunnable implements Runnable {
	final AmainTow tow;

	ShowEditRunnable(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void run() {
		tow.flashLayout.setVisibility(View.GONE);
		((RelativeLayout) tow.findViewById(R.id.layout_edit))
				.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = tow.pictureView.getLayoutParams();
		params.width = tow.textureView.getWidth();
		params.height = tow.textureView.getHeight();
		tow.pictureView.setImageBitmap(AmainTow.capturedBitmap);
		tow.scanPhoto(AmainTow.photoPath);
		tow.updateLayoutVisibility();
		Toast.makeText(tow, tow.getString(R.string.saved), Toast.LENGTH_SHORT)
				.show();
	}
}
