/*
 * Turns the captured image bytes into a mirrored preview bitmap and a tilt-corrected bitmap that
 * is saved, using the roll angle that OrientationSensorListener leaves in
 * activity.orientationValues. It frees the activity's three old bitmaps before decoding, shows the
 * rotated preview, and sets isLandscape and inReview. A null buffer or any failure clears
 * captureMode instead.
 */
package jp.co.telnolio.android.app.quick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

class PictureTakenCallback implements Camera.PictureCallback{
	
	final Amain activity;
	
	PictureTakenCallback(Amain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		
		activity.flashView.setVisibility(View.GONE);

		if(data == null){
			//カメラが動かない場合のごまかし
			activity.captureMode = false;
		} else {
			// Bitmapの解放
			activity.recycleBitmap(activity.previousBitmap);
			activity.recycleBitmap(activity.photoBitmap);
			activity.recycleBitmap(activity.thumbnailBitmap);
			
			try {
				// 前画像
				activity.previousBitmap = BitmapFactory
						.decodeByteArray(data,0,data.length);

				int w = activity.previousBitmap.getWidth();
				int h = activity.previousBitmap.getHeight();
				
				//画像
				int degrees = 0;

				//傾きを取得
				if (activity.sensorManager != null) {
					try {
						// Converts the roll from radians to whole degrees, rounding down: -0.5 rad
						// is -28.6° and becomes -29. It stays 0 when there is no sensorManager.
						degrees = (int) Math.floor(Math.toDegrees(activity.orientationValues[2]));
					} catch (Exception exc) {
					}
				}
				
				//左右反転
				Matrix mtx = new Matrix();
				mtx.preScale(-1, 1);
				activity.previousBitmap = Bitmap.createBitmap(activity.previousBitmap, 0, 0, w, h, mtx, true);
				
				//正立にする
				mtx.setRotate(90);
				// setRotate replaces the mirror scale, so photoBitmap is the already mirrored
				// image turned 90°.
				activity.photoBitmap = Bitmap.createBitmap(activity.previousBitmap, 0, 0, w, h, mtx, true);
				
				// プレビュー
				ViewGroup.LayoutParams lp = activity.previewImage.getLayoutParams();
				lp.width = activity.previewWidth;
				lp.height = activity.previewHeight;
				activity.previewImage.setLayoutParams(lp);	
				activity.previewImage.setImageBitmap(activity.photoBitmap);

				activity.updateControlVisibility();
				
				//傾きを解消
				int degreeCompensation = 90; 
				// Tilt buckets: above -45 up to 45 gives 90, above 45 up to 135 gives 180, above
				// 135 or at -135 and below gives -90, and above -135 up to -45 gives 0. For
				// example, degrees -60 yields 0, so isLandscape becomes false.
				if (degrees > 0 - 45 && degrees <= 0) {  
					degreeCompensation = 90 ;
				} else if (degrees > 0 && degrees <= 0 + 45) {  
					degreeCompensation = 90 ;
				} else if (degrees > 45 && degrees <= 90 + 45) {
					degreeCompensation = 180 ;
				} else if (degrees > 90 + 45 && degrees <= 180) {
					degreeCompensation = -90 ;
				} else if (degrees <= -90 - 45 && degrees >= -180) {
					degreeCompensation = -90 ;
				} else if (degrees > 0 - 90 - 45 && degrees <= 0 - 45) {
					degreeCompensation = 0 ;
				} else {
					degreeCompensation = 90 ;
				}
				
				//横撮り判定を設定
				if (degreeCompensation == 90 || degreeCompensation == -90) {
					activity.isLandscape = true;
				} else {
					activity.isLandscape = false;
				}
				
				mtx.preScale(1, 1);
				// setRotate again discards the earlier matrix state, so only degreeCompensation is
				// applied to the mirrored image.
				mtx.setRotate(degreeCompensation);
				activity.previousBitmap = Bitmap.createBitmap(activity.previousBitmap, 0, 0, w, h, mtx, true);
				
				
				//保存
				activity.saveBitmap(activity.previousBitmap);

				// Set only after saveBitmap returns; an exception anywhere above skips it and goes
				// to the catch below.
				activity.inReview = true;	
				
			} catch (Exception e) {
				e.printStackTrace();
				activity.captureMode = false;
				activity.updateControlVisibility();
			}
				
		}

	}

}
