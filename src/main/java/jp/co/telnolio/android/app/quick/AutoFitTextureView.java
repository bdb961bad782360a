/*
 * TextureView that can be locked to an aspect ratio: setAspectRatio stores the ratio and asks for
 * a new layout, and onMeasure then shrinks one side so the view fits inside the offered space.
 */
package jp.co.telnolio.android.app.quick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

@SuppressLint("NewApi")
public class AutoFitTextureView extends TextureView {

	private int ratioWidth = 0;
	private int ratioHeight = 0;

	public AutoFitTextureView(Context context) {
		this(context, null);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public void setAspectRatio(int width, int height) {
		// Zero is allowed and turns the ratio off; only negative values are rejected.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		ratioWidth = width;
		ratioHeight = height;
		requestLayout();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// The ratio applies only when both parts are nonzero, which also avoids division by zero.
		// Example: ratio 4:3 with 1080 x 1920 offered gives 1080 < 2560, so the size is 1080 x
		// 810. With 1920 x 1080 offered the width is not smaller than 1440, so the size is 1440 x
		// 1080.
		if (0 == ratioWidth || 0 == ratioHeight) {
			setMeasuredDimension(width, height);
		} else {
			if (width < height * ratioWidth / ratioHeight) {
				setMeasuredDimension(width, width * ratioHeight / ratioWidth);
			} else {
				setMeasuredDimension(height * ratioWidth / ratioHeight, height);
			}
		}
	}
}
