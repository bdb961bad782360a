/*
 * Handles a tap on ATop's image grid: marks the item, builds its content Uri, and shows a 160-size
 * preview. Tapping the already selected position clears the saved Uri; otherwise the new Uri is
 * saved. If no preview can be loaded, the other-app dialog is shown instead.
 */
package jp.co.telnolio.android.app.quick;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

class ImageItemClickListener implements AdapterView.OnItemClickListener
{
	final ATop owner;

	ImageItemClickListener(ATop main) {
		this.owner = main;
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// 選択されたポジションを格納
		owner.pendingIndex = position;
		// The position is stored and checked before loading, so the grid highlight appears even
		// when loading later fails.
		owner.imageGrid.setItemChecked(position, true);

		// 最終的に返されるUriを入れる e.g. content://media/external/images/media/11
		owner.pickedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			owner.thumbnailAdapter.getItem(position).getId());

		// 選択した画像のリサイズ済みビットマップを生成
		Bitmap preview = BitmapUtils.loadScaledBitmap(owner.getActivityContext(),
			owner.pickedUri,
			owner.pickedUri,
			160.0F);

		if (null != preview) {
			// プレビュー用の画像を表示
			((ImageView) owner.findViewById(R.id.top_select_img)).setImageBitmap(preview);

			// 選択済みの位置をタップした場合
			if (ATop.selectedPosition == position) {
				owner.hideCheckLayout(position);
				owner.saveImageUri(owner.getActivityContext().getString(R.string.setvalue_no_uri));
			} else {
				owner.showCheckLayout(position);
				owner.saveImageUri(owner.pickedUri.toString());
			}
		} else {
			// 画像の取得に失敗した場合
			owner.showOtherAppDialog(0);
		}

	}
}
