package jp.co.telnolio.android.app.quick;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class GraffitiView extends View implements View.OnTouchListener {
	
	private Context context;
	float touchX,touchY;
	private Paint basePaint,overlayPaint,screenPaint;
	private ColorMatrixColorFilter colorFilter;
	private float[] saturationValues;
	private Matrix baseMatrix,blurMatrix;
	private float imageWidth,imageHeight;
	private Bitmap blurredBitmap,baseBitmap,smallBlurBitmap,viewCacheBitmap,drawingCache;
	private float translateX=0f,translateY=0f;
	private float scale=1.0f;
	private float rotation=0f;
	private float displayWidth,displayHeight,viewWidth,viewHeight;
	private ViewPoint imageLayout;
	private float baseTranslateX=0f,baseTranslateY=0f;
	private float baseScale=1f;
	private float baseRotation=0f,previousRotation;
	private float startDistance, startScale;
	private float startX,startY;
	private float offsetX,offsetY;
	private boolean touching,dragged=true;
	private boolean reservedFlag=false;
	private float lumaRed=0.212671f,lumaGreen=0.715160f,lumaBlue=0.072169f;
	private float brightness=0f;
	private int filterType=0;
	private float blurAlpha=0.5f;
	private float saturation=1.0f;
	private float warmthRed=0f,warmthGreen=0f,warmthBlue=0f;
	private boolean invert=false;
	private ColorMatrix colorMatrix;
	private boolean imgSelected = true,saveTime = false;
	private float midX,midY;
	private boolean flagSkip = false,touchDown,touchMove = false;
	private boolean savingView = false;
	private boolean flipX=false,flipY=false;
	private int signX = 1,signY = 1;
	private Matrix tempMatrix;
	
 
    static {
        // The native library must be loaded before nativeBlur is first called.
        System.loadLibrary("TelnoLioNDK");
    }
	
	float[] matrixValues;

	public GraffitiView(Context context, Uri imageUri, Uri backupUri) {
		super(context);
		
		this.context = context;
		Resources res = context.getResources();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		displayWidth = preferences.getFloat(res.getString(R.string.set_disp_width), 1300f);
		displayHeight = preferences.getFloat(res.getString(R.string.set_disp_edit_height), 1300f);
		//what we will use for our view width and height
		viewWidth = preferences.getFloat(res.getString(R.string.set_disp_width), 1300f);
		viewHeight = preferences.getFloat(res.getString(R.string.set_disp_edit_height), 1300f);
		
		initPaints();
		
		// onImageReady, called from here, sets baseRotation to 0, so the touch start below always
		// takes the width branch.
		loadBaseImage(imageUri, backupUri);
		//get initial touchX and touchY values based on the photo dimensions and angle
		touchX = (baseRotation == 0 ? imageWidth : imageHeight) * scale/2;
		touchY = (baseRotation == 0 ? imageHeight : imageWidth) * scale/3;	
		
		setOnTouchListener(this);
	}
	
	
	
	/******** START BITMAP LOADING INFO ********/
	
	private void recycleBitmap(Bitmap bmp){
		if(bmp!=null&&!bmp.isRecycled()){
			bmp.recycle();
		}
		System.gc();
	}
	
	private void loadBaseImage(Uri imageUri, Uri backupUri) {
		//check the device sdk and make sure bitmap size is reasonable
		float maxBitmapWidth = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?1600:3000;
		//check system libraries to find the amount of memory available to the app
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// The loop below shrinks the width by 10% until a square of that width, counted at 4 bytes
		// times 8, fits in 30% of the memory class in bytes. For a 64 MB class the budget is
		// 20132640, so 3000 shrinks thirteen times to about 763.
		int memClass = am.getMemoryClass();
		//reduce bitmap size until it's a comfortable size
		while (maxBitmapWidth*maxBitmapWidth*4*8>memClass*1024*1024/100*30){
			maxBitmapWidth*= 0.9f;
		}
		//recycle the bitmap and collect the garbage
		recycleBitmap(baseBitmap);
		System.gc();
		previousRotation = rotation;
		matrixValues = new float[]{0,0};
		tempMatrix = new Matrix();
		
		//load the bitmap from the given uris, limited to the computed maximum size
		baseBitmap = BitmapUtils.loadScaledBitmap(context, imageUri, backupUri, maxBitmapWidth);
		//assuming the bitmap is valid, determine its height and width
		//otherwise log that the bitmap did not load correctly
		if (baseBitmap!= null) {
			//get the bitmap width and height now that we've loaded it into memory
			float bitmapWidth = baseBitmap.getWidth(); 
			float bitmapHeight = baseBitmap.getHeight();
			//cap the minimum size by sdk version
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// These caps only set the minimum-size threshold for the upscale below. The width
				// limit used for loading was applied above.
				if (maxBitmapWidth > 640) {
					maxBitmapWidth = 640;
				}
			} else {
				if (maxBitmapWidth > 740) {
					maxBitmapWidth = 740;
				}
			}
			
			//make sure the bitmap isn't too small then update contents
			if (Math.max(bitmapWidth, bitmapHeight) < maxBitmapWidth) {
				//scale up the bitmap
				float scaleUp = Math.max(maxBitmapWidth / Math.max(bitmapWidth, bitmapHeight), maxBitmapWidth / Math.min(bitmapWidth, bitmapHeight));
				// The larger of the two ratios brings the shorter side up to the threshold. A
				// 400x300 image with a 740 threshold scales by 740/300 = 2.47 to 986x740.
				baseBitmap = Bitmap.createScaledBitmap(baseBitmap, (int) (bitmapWidth*scaleUp), (int) (bitmapHeight*scaleUp), true);
			}

			//make sure the bitmap uses the desired config
			if (baseBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				//convert to 8888 type, which offers better quality
				baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			//confirm the bitmap size in the logcat results
			Log.e("bitmap size", "btimap size is "+baseBitmap.getWidth());
		} else {
			//error loading bitmap with provided image and backup image URIs: the view stays empty
            Log.e("bitmap", "failed get Bitmap");
            return;
		}
		//half of the bitmap size is used for the blur work
		imageWidth = baseBitmap.getWidth()/2f;
		// imageWidth and imageHeight hold half the base bitmap size. onImageReady later sets them
		// to the blurred bitmap's size, so every matrix below measures in that half-size space.
		imageHeight = baseBitmap.getHeight()/2f;
		//try the following directions, but don't crash if there's a memory-related error
		try{
			//create the two blur storage bitmaps at half of that size
			smallBlurBitmap = Bitmap.createBitmap((int)imageWidth/2, (int)imageHeight/2,Bitmap.Config.ARGB_8888);
			// The blur passes run at a quarter of the base size. A 1480x1110 base blurs at 370x277
			// and is scaled back to 740x555.
			blurredBitmap = Bitmap.createBitmap((int)imageWidth/2, (int)imageHeight/2,Bitmap.Config.ARGB_8888);
			//re-scale the base bitmap to the desired size
			Bitmap blurSrc = Bitmap.createScaledBitmap(baseBitmap, (int)imageWidth/2, (int)imageHeight/2, true);
			//make sure the image config is a setting that works with the effects
			if(blurSrc.getConfig() != Bitmap.Config.ARGB_8888){
				blurSrc = blurSrc.copy(Bitmap.Config.ARGB_8888,true);
			}
			//apply a first blur to the smaller bitmap
			nativeBlur(blurSrc, smallBlurBitmap, 1,0);
			recycleBitmap(blurSrc);
			//determine the blur size to apply based on the image size
			int maxBlur = (int)(Math.max(imageWidth, imageHeight)/2f)/66;
			//confirm the blur ratio in the logs
			Log.e("blursize", "blursize is "+maxBlur);
			//keep the blur size between 1 and 8
			if(maxBlur <= 0){
				// The kernel is half the larger half-size side divided by 66, so a 740 side gives
				// 370/66 = 5. The clamp keeps it between 1 and 8.
				maxBlur = 1;
			}else if(maxBlur > 8){
				maxBlur = 8;
			}
			Log.e("blursize", "blursize is "+maxBlur);
			nativeBlur(smallBlurBitmap, blurredBitmap, maxBlur,0);
			//blur it a few more times, alternating between the two bitmaps
			for(int i=0;i<4;i++){
				// Each pass writes into the other bitmap, so after an even number of passes the
				// last result is always in blurredBitmap.
				nativeBlur(blurredBitmap, smallBlurBitmap, maxBlur,1);
				nativeBlur(smallBlurBitmap, blurredBitmap, maxBlur,1);
			}
			//scale the blurred result back up
			blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap,(int)imageWidth,(int)imageHeight,true);
			// The upscaled blur is copied twice, leaving smallBlurBitmap and blurredBitmap as two
			// separate full-size bitmaps.
			smallBlurBitmap = Bitmap.createScaledBitmap(blurredBitmap,(int)imageWidth,(int)imageHeight,true);
			//confirm image conditions in the logs
			Log.e("blursize", " baseImage.getWidth() is "+baseBitmap.getWidth());
			blurredBitmap=smallBlurBitmap.copy(Bitmap.Config.ARGB_8888,true);
		}catch(OutOfMemoryError e){
			// without its blur the view stays empty, as when no bitmap loads
			blurredBitmap = null;
			return;
		}
		//allow the image to process based on the onImageReady() method
		onImageReady();
	}
	
	
	
	/******** COLOR CONFIGURATION DEFINITION ********/
	
	private ColorMatrix buildColorMatrix(int filterType, float brightVal, float satVal, float redVal, float greenVal, float blueVal) {
		ColorMatrix clrMtx = new ColorMatrix();
		// Types 0 to 9 each build a matrix. Any other type leaves the identity matrix, which means
		// no colour change.
		switch (filterType) {
		case 0:
			clrMtx.set(
					new float[] {
							1*satVal,0,0,0,brightVal+redVal,
							0,1*satVal,0,0,brightVal+greenVal,
							0,0,1*satVal,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 1:
			clrMtx.set(
					new float[] {
							1*satVal,0,0,0,brightVal+redVal,
							0,1*satVal,0,0,brightVal+greenVal,
							0,0,1*satVal,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 2:
			clrMtx.set(
						new float[] {
								(1f+((satVal-1)/2f))*1,0,0,0,brightVal+redVal,
								0,(1f+((satVal-1)/2f))*1,0,0,brightVal+greenVal,
								0,0,1,0,brightVal+blueVal,
								0,0,0,1,0});
			break;
		case 3:
			clrMtx.set(
					new float[] {
							(1f+((satVal-1)*0.8f))*1,0,0,0,brightVal+redVal,
							0,(1f+((satVal-1)*0.2f))*1,0,0,brightVal+greenVal,
							0,0,1,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 4:
			clrMtx.set(
					new float[] {
							(1f+((satVal-1)/2f))*1,0,0,0,brightVal+redVal,
							0,1,0,0,brightVal+greenVal,
							0,0,(1f+((satVal-1)/2f))*1,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 5:
			clrMtx.set(
					new float[] {
							1,0,0,0,brightVal+redVal,
							0,1,0,0,brightVal+greenVal,
							0,0,1*satVal,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 6:
			clrMtx.set(
					new float[] {
							1,0,0,0,brightVal+redVal,
							0,(1f+((satVal-1)/2f))*1,0,0,brightVal+greenVal,
							0,0,(1f+((satVal-1)/2f))*1,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 7:
			clrMtx.set(
					new float[] {
							1,0,0,0,brightVal+redVal,
							0,1*satVal,0,0,brightVal+greenVal,
							0,0,1,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		case 8:
			clrMtx.set(
					new float[] {
							((0.9f)*satVal),0,0,0,brightVal+redVal,
							0,((0.7f)*satVal),0,0,brightVal+greenVal,
							0,0,((0.4f)*satVal),0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		// All three rows are identical, so red, green and blue come out equal. Only the red weight
		// follows the saturation.
		case 9:
			clrMtx.set(
					new float[] {
							((0.298912f*satVal)),0.586611f,0.114478f,0,brightVal+redVal,
							((0.298912f*satVal)),0.586611f,0.114478f,0,brightVal+greenVal,
							((0.298912f*satVal)),0.586611f,0.114478f,0,brightVal+blueVal,
							0,0,0,1,0});
			break;
		}
		
		//return the matrix
		return clrMtx;
	}
	
	//bright default 20

	private void initPaints() {
		saturationValues =new float[10];
		for(int i=0;i<saturationValues.length;i++){
			setDefaultValueSatFilter(i);
		}
		//create a new matrix for the base image as well as the blur
		baseMatrix = new Matrix();
		blurMatrix = new Matrix();
		
		//create a new base paint based on filtered qualities
		basePaint = new Paint();
		basePaint.setDither(true);
		basePaint.setFilterBitmap(true);
		basePaint.setAntiAlias(true);
		
		//create a new overlay paint based on filtered qualities
		overlayPaint = new Paint();
		overlayPaint.setDither(true);
		overlayPaint.setFilterBitmap(true);
		overlayPaint.setAntiAlias(true);
	
		//create a new screen paint based on filtered qualities
		screenPaint=new Paint();
		screenPaint.setDither(true);
		screenPaint.setFilterBitmap(true);
		screenPaint.setAntiAlias(true);
		screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		//change the default alpha
		screenPaint.setAlpha(10);
		
		// Order matters here. resetWarmth creates colorMatrix through applyColorFilter, and
		// setDefaultValueBlurAlpha reads colorMatrix. saturationValues must also be filled before
		// restoreSaturation indexes it.
		resetWarmth();
		setDefaultValueBlurAlpha(0.5f);
		setDefaultValueBright(20);
		//find the current saturation
		restoreSaturation();
		//set the filter to the desired type
		setFilterType(filterType);
	}
	
	
	
	/******** BITMAP TRANSFORMATION MATRIX INFO ********/
	
	private void updateMatrices() {
		
		float flipTx = 0f;
		float flipTy = 0f;
		
		// A negative scale mirrors the image around the origin, so a translation of one scaled
		// extent brings it back into view. Which axis and sign are needed depends on baseRotation.
		// For angles other than 0, 90, 180 and 270 no offset is added.
		if (signX == -1) {
			if (baseRotation == 0) {
				flipTx = imageWidth*scale;
			} else if (baseRotation == 90) {
				flipTy = imageWidth*scale;
			} else if (baseRotation == 180) {
				flipTx = imageWidth*-1*scale;
			} else if (baseRotation == 270) {
				flipTy = imageWidth*-1*scale;
			}
		}
		 
		if (signY == -1) {
			if (baseRotation == 0) {
				flipTy = imageHeight*scale;
			} else if (baseRotation == 90) {
				flipTx = imageHeight*-1*scale;
			} else if (baseRotation == 180) {
				flipTy = imageHeight*-1*scale;
			} else if (baseRotation == 270) {
				flipTx = imageHeight*scale;
			}
		}
		
		// preScale after preRotate means points are scaled first. They are then rotated about the
		// centre of the scaled image, and the translation is applied last.
		if (baseMatrix != null) {
			baseMatrix.reset();
			baseMatrix.preRotate(rotation,imageWidth*scale/2,imageHeight*scale/2);
			baseMatrix.preScale(scale*signX,scale*signY);
			baseMatrix.postTranslate(translateX+flipTx, translateY+flipTy);
		}
		// blurMatrix is the one used to draw baseBitmap. Because that bitmap is twice the blurred
		// size, it is drawn at half the scale. Its pivot, imageWidth*2*scale/4, is the same screen
		// point as baseMatrix's pivot.
		if (blurMatrix != null) {
			float scalebmp = scale / 2;
			blurMatrix.reset();
			blurMatrix.preRotate(rotation,imageWidth*2*scalebmp/2,imageHeight*2*scalebmp/2);
			blurMatrix.preScale(scalebmp*signX,scalebmp*signY);
			blurMatrix.postTranslate(translateX+flipTx,translateY+flipTy);
		}

	}
	
	
	
	private boolean isRightAngle() {
		return rotation%90f==0f;
	}
	
	private void onImageReady() {
		//get the image base width and height which default to display
		imageWidth = blurredBitmap.getWidth(); 
		imageHeight = blurredBitmap.getHeight();
		//create a new layout using this size
		imageLayout = new ViewPoint(this,imageWidth,imageHeight);
		
		rotation = 0;
		// The scale fits the image inside the display box. With a 1300x1300 box and a 740x555
		// image it is min(1.757, 2.342) = 1.757, giving a 1300x975 view. Because the view size
		// equals the scaled image, both translations come out 0.
		scale = Math.min(displayWidth/imageWidth, displayHeight/imageHeight);
		
		this.viewWidth = imageWidth*scale;
		this.viewHeight = imageHeight*scale;
		translateX = (viewWidth-imageWidth*scale)/2f;
        translateY = (viewHeight-imageHeight*scale)/2f;
        
		baseRotation = rotation;
		baseScale = scale;
		baseTranslateX = translateX;
		baseTranslateY = translateY;

		updateMatrices();
		invalidate();
	}
	
	
	
	/******** COLOR SATURATION CONTROLS FOR FILTERS ********/
	
	private void setDefaultValueByType(int type){
		if(type < saturationValues.length){
			saturation = saturationValues[type];
		}
		
	}
	
	//init default saturation value
	private void setDefaultValueSatFilter(int type){
		// Default saturations are 1.0 for type 0, 1.1 for type 1, 1.2 for type 2, and 1.22 for
		// every other type.
		if(type < saturationValues.length){
			if(type == 0){
				saturationValues[type]=1.0f;
			}else if(type == 1){
				saturationValues[type]=1.1f;
			}else if(type == 2){
				saturationValues[type]=1.2f;
			}else{
				saturationValues[type]=1.22f;
			}
		}
	}
	
	//set the specified filter
	public int setFilterType(int filterType) { 
		// A saturation changed through setEffect for this type is reused here. The return value is
		// the inverse of setEffect's mapping, so 1.22 gives 56.
		this.filterType = filterType; 
		//create a new saturation and color value based on the filtered information
		setDefaultValueByType(filterType);
		applyColorFilter(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		//recreate the view with the updated color
		invalidate();
		//return the value of the fetched color properties
		return (int)((saturation-1.0f) * 255f);
	}
	
	//rotate by 90 degrees, or snap to the nearest right angle
	public void rotate90() {
		// A multiple of 360 resets rotation to 0, which keeps the angle small.
		if (rotation%360f == 0f) rotation = 0;
		if (isRightAngle()) {
			rotation+=90f;
		} else {
			// An off-grid angle snaps to the nearest right angle, and exactly 45 snaps down. For
			// example, 130 snaps to 90 and 140 snaps to 180.
			float remainder = rotation%90f;
			if (remainder>45f) {
				rotation+=90f-remainder;
			} else {
				rotation-=remainder;
			}
		}
		
		invalidate();
	}
	
	public void applyColorFilter(int filterType, float bright, float sat, float rColor, float gColor, float bColor) {
		
		if (colorMatrix != null) colorMatrix.reset();

		colorMatrix = buildColorMatrix(filterType,bright,sat,rColor,gColor,bColor);
		
		colorFilter = new ColorMatrixColorFilter(colorMatrix);

		basePaint.setColorFilter(colorFilter);
	
		float[] mtx = colorMatrix.getArray();
		// Index 18 is the alpha multiplier in the 4x5 colour matrix. The overlay paint gets the
		// same colour terms as the base paint with alpha scaled by blurAlpha. colorMatrix keeps
		// this altered copy, which is what the alpha setters later edit.
		mtx[18] = blurAlpha;
		colorMatrix.set(mtx);
		
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		
		overlayPaint.setColorFilter(colorFilter);

	}
	
	public ColorFilter getFilterForType(int filterType) {
		// This replaces the current saturation field with the stored value for the given type,
		// without rebuilding the paints.
		this.setDefaultValueByType(filterType);
		ColorMatrix cm = buildColorMatrix(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		ColorFilter filtercolor=new ColorMatrixColorFilter(cm);
		return filtercolor;
	}
	
	//flip the image in the x position
	public void flipHorizontal() {
		flipX = !flipX;
		if (flipX) {
			signX=-1;
		} else {
			signX = 1;
		}
		updateMatrices();
		invalidate();
	}
	//flip the image in the y position
	public void flipVertical() {
		flipY = !flipY;
		if (flipY) {
			signY=-1;
		} else {
			signY = 1;
		}
		updateMatrices();
		invalidate();
	}
	//return the view to our desired preset value
	public void restoreBase() {
		if(!isRightAngle()) {
			rotation = baseRotation; }
		scale = baseScale;
		translateX = baseTranslateX;
		translateY = baseTranslateY;
		updateMatrices();
		invalidate();
	}

	public void resetAdjustments() {
		resetWarmth();
		setDefaultValueBlurAlpha(.5f);
		setDefaultValueBright(20);
	}
	
	public void resetWarmth() {
		warmthRed = 0f;
		warmthGreen = 0f;
		warmthBlue = 0f;
		applyColorFilter(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
	}
	
	public int restoreSaturation() {
		setDefaultValueSatFilter(filterType);
		saturation = saturationValues[filterType];
		applyColorFilter(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		invalidate();
		return(int)((saturation-1.0f) * 255f);
	}

	public boolean getFlagSelectedImg() {
		return imgSelected;
	}
		
	public Bitmap getSaveImg(){  
		Bitmap bitmap = null;
		//create a try statement to ensure the photo doesn't initiate outside of the working memory
		try {
			//determine the effective scale for the saved image
			float trueScale = (this.baseScale) /2;
			//create the new bitmap based on the display view
			bitmap = Bitmap.createBitmap(Math.round(viewWidth/trueScale), Math.round(viewHeight/trueScale), Bitmap.Config.ARGB_8888);
			//create the canvas to draw the photo into the bitmap
			Canvas cv = new Canvas(bitmap);
			//create a new matrix with the corrected parameters
			Matrix m = new Matrix();
			
			// trueScale is half the fitted scale, so the output is the view size at twice the
			// blurred size, which is the base bitmap size. A 1300x975 view with baseScale 1.757
			// gives 1480x1110. When the image is not zoomed, scaleShad is 2 and the base bitmap
			// draws at scale 1.
			float scaleShad=(this.scale)/trueScale;  
			
			float flipTx = 0f;
			float flipTy = 0f;

			if (signX == -1) {
				if (baseRotation == 0) {
					flipTx = imageWidth;
				} else if (baseRotation == 90) {
					flipTy = imageWidth;
				} else if (baseRotation == 180) {
					flipTx = imageWidth*-1;
				} else if (baseRotation == 270) {
					flipTy = imageWidth*-1;
				}
			}
			
			if (signY == -1) {
				if (baseRotation == 0) {
					flipTy = imageHeight;
				} else if (baseRotation == 90) {
					flipTx = imageHeight*-1;
				} else if (baseRotation == 180) {
					flipTy = imageHeight*-1;
				} else if (baseRotation == 270) {
					flipTx = imageHeight;
				}
			}
			
			// The flip offsets are measured in half-size units, so they are doubled to match the
			// output.
			flipTx = flipTx*2;
			flipTy = flipTy*2;
			
			//prepare the matrices with angle, scale, and translate adjustments
			m.preRotate(rotation,imageWidth*scaleShad/2,imageHeight*scaleShad/2);
			m.preScale(scaleShad*signX, scaleShad*signY);
			m.postTranslate((translateX/(trueScale))+flipTx, (translateY/(trueScale))+flipTy);
			Matrix m1 = new Matrix();
			float scalebmp= (scale/2)/trueScale;
			m1.preRotate(rotation,imageWidth*scaleShad/2,imageHeight*scaleShad/2);
			m1.preScale(scalebmp*signX, scalebmp*signY);
			m1.postTranslate((translateX/(trueScale/1))+flipTx, (translateY/(trueScale/1))+flipTy);
			//draw with the current filter and export the bitmap when ready
			if(filterType==0){
				// For filter 0 only the base bitmap is drawn into the saved image.
				cv.drawBitmap(baseBitmap,m1,basePaint);
			}else{
				cv.drawBitmap(baseBitmap,m1,basePaint);
				cv.drawBitmap(blurredBitmap,m,overlayPaint);
				cv.drawBitmap(blurredBitmap,m,screenPaint);
			}
		} catch (OutOfMemoryError e) {
			// If memory runs out, the result falls back to a capture at view size, which may be
			// null.
			bitmap = getViewSS();
		}
	    
		return bitmap;
	}
	
	/******** BITMAP SCREENSHOT FUNCTION ********/
	
	public float getViewH(){
		return viewHeight;
	}

	public Bitmap getViewSS(){
		savingView = true;
		invalidate();
		
		recycleBitmap(drawingCache);
		setDrawingCacheEnabled(true);
		drawingCache = getDrawingCache();
		if (drawingCache==null) return null;
		
		// The cache bitmap is copied before caching is turned off, so the returned bitmap stays
		// usable after the cache is released.
		viewCacheBitmap = Bitmap.createBitmap(drawingCache);
		setDrawingCacheEnabled(false);
		savingView = false;
		
		return viewCacheBitmap;
	}
	
	public float getViewW(){
		return viewWidth;
	}

	//return to the stored base rotation, scale and position
	public void restoreState() {
		rotation = baseRotation;
		scale = baseScale;
		translateX = baseTranslateX;
		translateY = baseTranslateY;
		updateMatrices();
		invalidate();
	}

	//rotate by 90 degrees and refit the view size to the rotated image
	public void rotateImage() {
		if (blurredBitmap == null) return;
		imageWidth = blurredBitmap.getWidth();
		imageHeight = blurredBitmap.getHeight();
		// A square image keeps the same view size after a turn, so it only rotates.
		if (imageWidth == imageHeight) {
			rotate90();
			updateMatrices();
			invalidate();
		} else {
			imageLayout = new ViewPoint(this,imageWidth,imageHeight);
			// The new rotation, scale and translation become the base that restoreBase and
			// restoreState return to. The context must be an AEdit.
			if (baseRotation != 0 && rotation != 180) {
				rotation = baseRotation + 90;
				if (rotation == 360) {
					rotation = 0;
				}
				scale = Math.min(displayWidth/imageWidth, displayHeight/imageHeight);
				viewWidth = imageWidth*scale;
				viewHeight = imageHeight*scale;
				translateX = (viewWidth-imageWidth*scale)/2f;
				translateY = (viewHeight-imageHeight*scale)/2f;
				((AEdit) context).setEditViewSize((int)viewWidth, (int)viewHeight);
			} else {
				rotation = baseRotation + 90;
				if (rotation == 360) {
					rotation = 0;
				}
				// In this branch the display sides are swapped so the turned image fits. A 740x555
				// image in a 1300x1300 box gives scale 1.757, with viewHeight 1300 and viewWidth
				// 975.
				scale = Math.min(displayHeight/imageWidth, displayWidth/imageHeight);
				viewHeight = imageWidth*scale;
				viewWidth = imageHeight*scale;
				translateX = (viewWidth-imageWidth*scale)/2f;
				translateY = (viewHeight-imageHeight*scale)/2f;
				((AEdit) context).setEditViewSize((int)viewWidth, (int)viewHeight);
			}
			((AEdit) context).setEditViewSize((int)viewWidth, (int)viewHeight);
			baseRotation = rotation;
			baseScale = scale;
			baseTranslateX = translateX;
			baseTranslateY = translateY;
			updateMatrices();
		}
	}
	
	/******** NATIVE-CODE BLUR ASSET CONFIGURATION AND DRAW FUNCTION ********/
	public native void nativeBlur(Bitmap image, Bitmap blurredImage, int kernelSize, int quality);
	
	@Override
	protected void onDraw(Canvas canvas) {
		try { 
			if (blurredBitmap==null || baseBitmap==null) { } else {

				// Nothing is drawn until both the base bitmap and the blurred bitmap exist.
				canvas.drawBitmap(baseBitmap,blurMatrix,basePaint);  
				if (filterType!=0) {
					canvas.drawBitmap(blurredBitmap,baseMatrix,overlayPaint);  
					canvas.drawBitmap(blurredBitmap,baseMatrix,screenPaint);  
				}else if(filterType == 0){
					canvas.drawBitmap(baseBitmap,blurMatrix,overlayPaint);
					canvas.drawBitmap(baseBitmap,blurMatrix,screenPaint);
				}
			}
		} catch (Exception e) { 
			} 
			super.onDraw(canvas); 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The parent's measure specs are ignored. The view always reports the fitted image size.
		setMeasuredDimension((int)this.viewWidth, (int)this.viewHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
public boolean onTouch(View v, MotionEvent event) {

	int action = event.getActionMasked();
	int pointers = event.getPointerCount();
	int pointerIndex = event.getActionIndex();
	
	
	if (pointers==1) {
		
		int panAction = event.getAction();
		
		if (!touchMove) {
		
			touchX = event.getX();
			touchY = event.getY();
			
			switch (panAction) {
			
	        case MotionEvent.ACTION_DOWN:
	            //user has touched the screen
	        	touching = true;
	        	((AEdit) context).setSeekLayoutVisibility(View.GONE);
	        	invalidate();
	            dragged = true;
	            touchDown = true;
	            
	            // Returning true on touch down is what lets this listener receive the later move
	            // and up events. Other events return false.
	            return true;
	    
	        case MotionEvent.ACTION_UP:
	            //user has lifted their finger up
	        	touchDown = false;
	        	touching = false;
	        	((AEdit) context).setSeekLayoutVisibility(View.VISIBLE);
	        	invalidate();
	        	if (dragged) {
	        		invalidate();
	        	}
	        	break;
	        }
	        
		} else {
	
			midX = event.getX();
			midY = event.getY();
			
	        switch (panAction) {
	    
	        case MotionEvent.ACTION_DOWN:
	        	touching = true;
	        	((AEdit) context).setSeekLayoutVisibility(View.GONE);
	            dragged = true;
	            startX=event.getX();
	            startY=event.getY();
	            offsetX = translateX-startX;
	            offsetY = translateY-startY;
	            return true;
	            
	
	        case MotionEvent.ACTION_MOVE:

	        	if (dragged) {
	        		// The startX terms cancel, so the image follows the finger at the offset taken
	        		// on touch down.
	        		translateX = startX - ( startX - midX) + offsetX;
	        		translateY = startY - ( startY- midY) + offsetY;
	        		updateMatrices();
	        		invalidate();
	        	}
	        	
	            break;
	            
	        case MotionEvent.ACTION_UP:
	        	touching = false;
	        	((AEdit) context).setSeekLayoutVisibility(View.VISIBLE);
	        	
	        	if (dragged) {
	        		startX=event.getX()-translateX;
	        		startY=event.getY()-translateY;       
	        	}
	        	break;
	    
	        }
		}
        
	} else if (pointers==2) {
		dragged = false;
		//user has touched the screen with two fingers
		float spanX = event.getX(0)-event.getX(1);
		float spanY = event.getY(0)-event.getY(1);
		float newDistance = FloatMath.sqrt(spanX*spanX + spanY*spanY);
		
		midX = (event.getX(0)+event.getX(1))/2;
		midY = (event.getY(0)+event.getY(1))/2;
		
		switch (action) {
		
		case MotionEvent.ACTION_POINTER_DOWN:
			//user has added additional fingers, use this impulse to allow for two finger scaling
			startX=(event.getX(0)+event.getX(1))/2; 
			startY=(event.getY(0)+event.getY(1))/2;
			startScale = scale;
			startDistance = newDistance;
			offsetX = translateX-startX;
			offsetY = translateY-startY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			//user is scaling the screen with two fingers
			if (newDistance>0 && startDistance>0) {
				// Both distances must be positive to keep the division and the zoom finite.
				float zoom = newDistance/startDistance;
				scale = startScale*zoom;
				// Scaling the offset by the zoom keeps the image point under the fingers' midpoint
				// in place.
				translateX = startX - ( startX - midX) + offsetX*zoom;
				translateY = startY - ( startY - midY) + offsetY*zoom;
			}
			
    		updateMatrices();
    		invalidate();
    		break;
			
		case MotionEvent.ACTION_POINTER_UP:
			//one finger has been taken off of the screen
			touching = false;
			((AEdit) context).setSeekLayoutVisibility(View.VISIBLE);
			// With two pointers, 1 - pointerIndex is the finger that stays down.
			startX=event.getX(1-pointerIndex)-translateX;
			startY=event.getY(1-pointerIndex)-translateY;
			previousRotation = 0;
			invalidate();
			break;
		}
	}
	
	return false;
}

	public void setBrightPaint(float bright){
		
		// A seek value of 0 to 255 becomes an offset of 0 to 40 in the matrix's 0 to 255 colour
		// units.
		brightness = (bright/255f)*40;
		applyColorFilter(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		invalidate();
		
	}

	public void setDefaultValueBlurAlpha(float blur){
		blurAlpha=blur;

		float[] mtx = colorMatrix.getArray();
		mtx[18] = blurAlpha;
		colorMatrix.set(mtx);

		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		
		overlayPaint.setColorFilter(colorFilter);

		invalidate();
	}
	public void setDefaultValueBright(float bright){
		brightness = bright;
		applyColorFilter(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		invalidate();
	}
	
	public void setEffect(float value) {
		// A seek value of 0 to 255 maps saturation onto 1 to 2. It is kept per filter type until
		// restoreSaturation resets it to the default.
		saturation = 1+ value/255f;
		saturationValues[filterType] = saturation;
		applyColorFilter(filterType, brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		invalidate();
	}

	public void setFlip(int flipType) {
		switch (flipType) { 
			// When the base is turned 90 or 270 degrees, the image axes are swapped on screen, so
			// the opposite flip is applied.
			case 1: if (baseRotation%180 == 0){
						flipHorizontal();
						}else{flipVertical();}
			break;
			
			case 2: if (baseRotation%180 == 0){
							flipVertical();
						}else{flipHorizontal();}
			break;
		}
	}

	
	public void setInvert(boolean invert) {
		this.invert = invert;
		invalidate();
	}

	
	public void setMoveZoom(float amt) {
		float oldWidth = imageWidth*scale;
		float oldHeight = imageHeight*scale;
		scale=scale*amt;
		// The translation moves by half the size change, which keeps the centre fixed. A 1300
		// width zoomed by 1.1 shifts left by 65.
		translateX = translateX-( (imageWidth*scale)- oldWidth)/2f;
        translateY = translateY-((imageHeight*scale)-oldHeight)/2f;
		updateMatrices();
		invalidate();
		
	}

	
	public void setPaintAlpha(int value) {
		blurAlpha = value/255f;
		
		// Only the alpha multiplier changes here. The base paint's filter is left as it was.
		float[] mtx = colorMatrix.getArray();
		mtx[18] = blurAlpha;
		colorMatrix.set(mtx);

		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		
		overlayPaint.setColorFilter(colorFilter);

		invalidate();
	}
	
	
	public void setSaveTime(boolean save) {
		saveTime = save;
	}
	
	
	public void setTouchMove(boolean t) {
		//enables moving the image with one finger
		touchMove = t;
	}
	

	public void setWarmth(float newAmt) {
		// The seek value is centred on 127. A value of 254 gives red +40, green +10 and blue -40.
		// A value of 0 gives red -40, green +10 and blue +40, so green is raised either way.
		float amt = newAmt - 127;
		if (amt == 0) {
			warmthRed=0f;
			warmthGreen=0f;
			warmthBlue=0f;
		} else if (amt > 0f) {
			warmthRed = amt/127f*40f;   
			warmthGreen = amt/127f*10f;
			warmthBlue = amt/127f*-40f;
		} else {
			warmthRed = Math.abs(amt/127f*40)*-1;   
			warmthGreen = Math.abs(amt/127f*10f);
			warmthBlue = Math.abs(amt/127f*40f);
		}
		applyColorFilter(filterType,brightness, saturation, warmthRed, warmthGreen, warmthBlue);
		invalidate();
		
	}

}
