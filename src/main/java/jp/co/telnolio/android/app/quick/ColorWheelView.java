/*
 * Draws a fixed 400x560 colour picker and turns touches on it into a colour. A hue ring surrounds
 * a square where saturation runs left to right and brightness top to bottom, with a swatch below
 * that doubles as an OK button. Touching the ring changes the hue field, which both the square's
 * redraw and later square picks use. Picks update colorPaint, whose colour is what the listener
 * receives when the finger is lifted over the swatch after pressing it. The press and active flags
 * carry the button state between touch events.
 */
package jp.co.telnolio.android.app.quick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View
{
	private ColorPickerCallback listener;

	private int[] gradientColors;
	private Shader hueShader;
	private Shader gradientShader;
	private Paint ringPaint;
	private Paint gradientPaint;
	private Paint colorPaint;
	private float hue = 0;
	/**
	 * There are seven stops with the first and last equal, so the ring's sweep joins without a
	 * seam at angle 0.
	 */
	private final int[] hueColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
			0xFFFFFF00, 0xFFFF0000, };

	/**
	 * True from an ACTION_DOWN on the swatch until the next ACTION_UP; while it is set, moves do
	 * not change the colour.
	 */
	private boolean buttonPressed;
	/**
	 * Tracks whether the finger that pressed the swatch is still over it. This sets the outline's
	 * alpha and whether lifting confirms the colour.
	 */
	private boolean buttonActive;

	private int selectedColor;

	ColorWheelView(Context context, ColorPickerCallback listener, int color)
	{
		super(context);
		this.listener = listener;
		this.selectedColor = color;
		
		// カラーを変換
		hue = hueOf(this.selectedColor);

		// ベースカラー配列
		gradientColors = new int[3];
		gradientColors[0] = 0xFF000000;
		gradientColors[1] = 0xFF888888;
		gradientColors[2] = 0xFFFFFFFF;

		// 色相用シェーダ
		hueShader = new SweepGradient(0, 0, hueColors, null);

		// グラデーションシェーダ（横）
		gradientShader = new LinearGradient(-100, 0, 100, 0, gradientColors, null, Shader.TileMode.CLAMP);

		// ベース部分用Paintオブジェクト
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setShader(hueShader);
		// A 24 px stroke on a 188 radius covers radii 176 to 200 from the centre; onTouchEvent
		// uses the same band to detect ring touches.
		ringPaint.setStrokeWidth(24);

		// グラデーション選択範囲用Paintオブジェクト
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setStyle(Paint.Style.FILL);
		gradientPaint.setShader(gradientShader);
		gradientPaint.setStrokeWidth(2);

		// 選択中の色表示用Paintオブジェクト
		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setColor(this.selectedColor);
		colorPaint.setStrokeWidth(5);
	}

	/***************************************************
	 * カラーコードから色相のみを取り出す
	 * @param c カラーコード
	 * @return 変換後の色相値(HSV)
	 **************************************************/
	private float hueOf(int c)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(c, hsv);
		return hsv[0];
	}

	/***************************************************
	 * 指定された色相と彩度、輝度から新しい色を取得する
	 * Alphaは未サポート
	 * @param hue 色相値(HSV)
	 * @param saturate 彩度
	 * @param bright 輝度
	 * @return 変換後のRGB色コード
	 **************************************************/
	private int hsvToColor(float hue, float saturate, float bright)
	{
		float[] hsv = new float[3];

		// 色相の補正
		if (hue >= 360) {
			// Hue is clamped to 0..359, and saturation and brightness to 0..1, so touches just
			// outside the square still give a valid colour.
			hue = 359;
		} else if (hue < 0) {
			hue = 0;
		}

		// 彩度の補正
		if (saturate > 1) {
			saturate = 1;
		} else if (saturate < 0) {
			saturate = 0;
		}

		// 輝度の補正
		if (bright > 1) {
			bright = 1;
		} else if (bright < 0) {
			bright = 0;
		}

		hsv[0] = hue;
		hsv[1] = saturate;
		hsv[2] = bright;

		return Color.HSVToColor(hsv);
	}

	/***************************************************
	 * 2つの値の間を線形補間する
	 * @param from 開始値
	 * @param to 終了値
	 * @param f 補間位置(0～1)
	 * @return 補間後の値
	 **************************************************/
	private int lerpChannel(int from, int to, float f)
	{
		// Math.round keeps the blend symmetric: going from 0 to 255 at f = 0.5 gives 0 +
		// round(127.5) = 128.
		return from + Math.round((to - from) * f);
	}

	/***************************************************
	 * 指定配列中から指定位置のカラー情報を補間して算出する
	 * @param colors 指定配列
	 * @param position 参照位置
	 * @return 計算後のカラーコード
	 **************************************************/
	private int interpolateColor(int[] colors, float position)
	{
		int ret;

		if (position <= 0) {
			ret = colors[0];
		} else {
			if (position >= 1) {
				ret = colors[colors.length - 1];
			} else {
				// The position is spread over the gaps between stops. With seven stops, 0.25 gives
				// p = 1.5, so i = 1 and the result lies halfway between colors[1] and colors[2];
				// 0.5 lands exactly on colors[3].
				float p = position * (colors.length - 1);
				int i = (int) p;
				p -= i;

				int c0 = colors[i];
				int c1 = colors[i + 1];
				int a = lerpChannel(Color.alpha(c0), Color.alpha(c1), p);
				int r = lerpChannel(Color.red(c0), Color.red(c1), p);
				int g = lerpChannel(Color.green(c0), Color.green(c1), p);
				int b = lerpChannel(Color.blue(c0), Color.blue(c1), p);

				ret = Color.argb(a, r, g, b);
			}
		}

		return ret;
	}

	/**
	 * Draws 100 horizontal lines from y = -100 to about 99. Row j uses brightness j, and across
	 * each row saturation goes from 0 to about 0.9 in ten steps. This replaces gradientColors and
	 * gradientShader on every draw.
	 */
	private void drawBrightnessGradient(Canvas canvas)
	{
		// パレット描画
		for (float j = 0; j < 1.0f; j += .01f) {
			// 彩度を変えた１０色のグラデーション配列を作成
			gradientColors = new int[10];
			float p = 0;
			for (int i = 0; i < 10; i++) {
				gradientColors[i] = hsvToColor(hue, p, j);
				p += 0.1;
			}
			// グラデーションシェーダを作成（横）
			gradientShader = new LinearGradient(-100, 0, 100, 0, gradientColors, null, Shader.TileMode.CLAMP);
			// ペイントにグラデーションを設定
			gradientPaint.setShader(gradientShader);
			// 直線を設定し描画
			canvas.drawLine(-100, -100 + j * 200, 100, -100 + j * 200, gradientPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// ベースとなる色相の描画
		float r = 200 - ringPaint.getStrokeWidth() * .5f;
		// Every drawing coordinate after this is relative to the ring centre at (200, 200),
		// matching the offsets subtracted in onTouchEvent.
		canvas.translate(200, 200);
		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);

		// 中央にグラデーションを付ける
		drawBrightnessGradient(canvas);

		// 選択色を表示させるための四角
		canvas.drawRoundRect(new RectF(-100, 240, 100, 300), 5, 5, colorPaint);

		// OKボタン
		Paint okPaint = new Paint();
		okPaint.setColor(Color.argb(255, 200, 200, 200));
		okPaint.setTextSize(25);
		okPaint.setAntiAlias(true);
		canvas.drawText("OK", -14, 280, okPaint);

		// ボタンが押されている場合にエフェクトを作成
		if (buttonPressed) {
			// setAlpha changes colorPaint's colour, and that colour is sent to the listener on
			// release. The original colour is therefore restored after drawing the outline.
			int oldCol = colorPaint.getColor();
			colorPaint.setStyle(Paint.Style.STROKE);
			if (buttonActive) {
				colorPaint.setAlpha(255);
			} else {
				colorPaint.setAlpha(128);
			}
			canvas.drawRoundRect(new RectF(-100 - 5, 240 - 5, 100 + 5, 300 + 5), 5, 5, colorPaint);
			colorPaint.setStyle(Paint.Style.FILL);
			colorPaint.setColor(oldCol);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored; the view always asks for 400x560 px, which the hard-coded
		// drawing and hit areas assume.
		setMeasuredDimension(400, 560);
	}

	/***************************************************
	 * タップした場所に応じた処理を行う。
	 * @param event MotionEventクラス
	 * @return 常にtrue
	 **************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean touchStrip = false;			// ベースの色相選択
		boolean touchGradient = false;		// 中央の輝度選択
		boolean touchCenter = false;		// OKボタン
		
		// タッチされた座標が外輪、中心、どちらに当たるかを判断する
		float x = event.getX() - 200;
		float y = event.getY() - 200;
		// r is the distance from the ring centre. The swatch lies at y 240..300, beyond radius
		// 200, which is why it is tested only in the outer branch.
		float r = (float) Math.sqrt(x * x + y * y);

		// 当たり判定
		if (r <= 200) {
			// ベースの色相選択領域と中央選択領域の切り替え
			if (r > 176) {
				// Any touch in the ring band counts, even where the square's corners would not
				// reach.
				touchStrip = true;
			} else {
				if (x >= -100 && x < 100 && y >= -100 && y < 100) {
					touchGradient = true;
				}
			}
		} else {
			// 選択色適用ボタンの当たり判定
			if (x >= -100 && x < 100 && y >= 240 && y < 300) {
				touchCenter = true;
			}
		}
		
		// タッチされたときの処理
		switch (event.getAction()) {
			// A press on the swatch only starts the button state. Any other press falls through to
			// the move handling, so a single tap already picks a colour.
			case MotionEvent.ACTION_DOWN :
				buttonPressed = touchCenter;
				if (touchCenter) {
					buttonActive = true;
					invalidate();
					break;
				}
				// ボタン以外の場合は移動時と同じ処理を行う
			case MotionEvent.ACTION_MOVE :
				// ボタンに当たっていない場合
				if (!buttonPressed) {
					if (touchStrip) {
						// ベースの色相選択領域を選んだ場合
						float a = (float) Math.atan2(y, x);
						float i = a / (float) (Math.PI * 2);
						if (i < 0) {
							i += 1;
						}
						this.selectedColor = interpolateColor(hueColors, i);
						colorPaint.setColor(this.selectedColor);
						// Re-deriving the hue from the interpolated colour makes the inner square
						// redraw in the new hue.
						hue = hueOf(this.selectedColor);
						invalidate();
					} else if (touchGradient) {
						// 中央の輝度選択領域を選んだ場合
						this.selectedColor = hsvToColor(hue, (x - (-100)) / (100 - (-100)), (y - (-100)) / (100 - (-100)));
						colorPaint.setColor(this.selectedColor);
						invalidate();
					}
				} else {
					// ボタンに当たっている場合
					if (buttonActive != touchCenter) {
						buttonActive = touchCenter;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP :
				// 選択色適用ボタンが押されている場合はリスナーにタッチした色を通知する
				if (buttonPressed) {
					// Lifting the finger off the swatch cancels the press without notifying the
					// listener.
					if (touchCenter) {
						listener.onColorSelected(colorPaint.getColor());
					}
					buttonPressed = false;
					invalidate();
				}
				break;
		}

		// Returning true for every event keeps the move and up events for this gesture coming to
		// this view.
		return true;
	}
}
