/*
 * Draws one array of shorts as vertical columns centred in a width by height area, scaled so that
 * ±maxValue reaches the top and bottom edges. The columns sit over 11 labelled grid lines.
 */
package graph.waveform;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * 绘制情况包含1.波形绘制和刻度绘制
 */
public class WaveformDrawable extends Drawable {
	public short[] samples = null;
	public int width = 0;
	public int height = 200;
	public int maxValue = 32768;

	public WaveformDrawable(short[] samples, int width, int height,int maxValue) {
		this.samples = samples;
		this.width = width;
		this.height = height;
		this.maxValue = maxValue;

	}

	@Override
	public void draw(Canvas canvas) {
		try {
			Paint paint = new Paint();
			paint.setARGB(100, 50, 50, 50);
			int Y = 0;

			// YStrip is an integer, so height 205 gives 20 and the last grid line falls at y 200.
			int YStrip = height / 10;
			int value = 0;
			// 刻度层次数量是10+1
			for (int i = 0; i <= 10; i++) {
				// Labels run from maxValue down to -maxValue in steps of maxValue/5; with 32768,
				// the product i*maxValue*2 peaks at 655360, well within int.
				value = maxValue - (i*maxValue*2/10);
				Y = i * YStrip;
				canvas.drawLine(0, Y, width, Y, paint);
				canvas.drawText(value + "", 0, Y, paint);
			}

			paint.setARGB(255, 100, 100, 100);

			// height / 2 is integer division, so height 201 gives 100.0.
			float halfheight = height / 2;
			float xStrip = width * 1.0f / (samples.length + 2);
			// A sample equal to maxValue draws from the centre up to y 0.
			float yScale = halfheight / maxValue;
			for (int i = 0; i < samples.length; i++) {
				canvas.drawLine((i + 1) * xStrip, halfheight , (i + 1) * xStrip,
						halfheight - (samples[i] * yScale), paint);

			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@SuppressLint("WrongConstant")
	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

}
