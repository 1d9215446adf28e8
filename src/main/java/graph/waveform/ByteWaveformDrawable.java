/*
 * Draws 8-bit mean waveform columns over a 256-pixel-high area. It draws seven grid lines labelled
 * from -128 to 128, then one vertical line per index, drawn from y 128 by each value in samples
 * and then in secondSamples, in the same columns.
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
public class ByteWaveformDrawable extends Drawable {
	public byte[] samples = null;
	public byte[] secondSamples = null;

	public int width = 0;

	public ByteWaveformDrawable(byte[] samples, byte[] secondSamples, int viewWidth) {
		this.samples = samples;
		this.secondSamples = secondSamples;
		// Width comes from samples.length, not viewWidth, so the grid spans one pixel per sample.
		this.width = samples.length;
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			Paint paint = new Paint();
			paint.setARGB(100, 50, 50, 50);
			int Y = 0;
			int value = 0;
			// 刻度层次数量是7
			int[] locs = new int[] { 0, 43, 85, 128, 171, 214, 256 };
			for (int i = 0; i < 7; i++) {
				// Y is 256 - loc, so the label 128 sits at y 0 and -128 at y 256.
				Y = 256 - locs[i];
				value = locs[i] - 128;
				canvas.drawLine(0, Y, width, Y, paint);
				canvas.drawText(value + "", 0, Y, paint);
			}

			paint.setARGB(255, 255, 255, 255);

			for (int i = 0; i < samples.length; i++) {
				// Positive values rise above 128 and negative ones fall below it; a sample of 40
				// draws from 128 up to 88.
				Y = 128 - samples[i];
				canvas.drawLine(i, 128, i, Y, paint);

			}
			for (int i = 0; i < secondSamples.length; i++) {
				Y = 128 - secondSamples[i];
				canvas.drawLine(i, 128, i, Y, paint);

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
