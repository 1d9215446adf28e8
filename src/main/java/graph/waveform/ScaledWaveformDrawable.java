package graph.waveform;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 绘制情况包含1.波形绘制和刻度绘制
 */
public class ScaledWaveformDrawable extends Drawable {
	public int maxValue = 32768;
	public int peak = 0;
	public short[] samples = null;
	public short[] secondSamples = null;
	public int width = 0;

	public ScaledWaveformDrawable(short[] samples, short[] secondSamples, int length) {
		this.samples = samples;
		this.secondSamples = secondSamples;
		this.width = length;

		// Both arrays are dereferenced here, so neither may be null.
		String lenstr = samples.length + "," + secondSamples.length + ","
				+ length;
		Log.d("len:", lenstr);
		String bzstr = "";
		String bfstr = "";

		for (int i = 0; i < samples.length; i++) {
			if (samples[i] > peak) {
				peak = samples[i];
			}
			bzstr += String.valueOf(samples[i]) + ",";
		}
		Log.d("bz", bzstr);

		for (int i = 0; i < secondSamples.length; i++) {
			// Negation happens in int, so -32768 becomes 32768 without overflow.
			if (-secondSamples[i] > peak) {
				peak = -secondSamples[i];
			}
			bfstr += String.valueOf(secondSamples[i]) + ",";
		}
		Log.d("bf", bfstr);
		// 根据最大值，更新刻度
		if (peak > 0) {
			maxValue = peak;
		}

	}

	@Override
	public void draw(Canvas canvas) {
		try {
			Paint paint = new Paint();
			paint.setARGB(100, 50, 50, 50);
			int Y = 0;
			int value = 0;
			// 刻度层次数量是10+1
			for (int i = 0; i < 11; i++) {
				// Labels step by maxValue/5 every 20 px, so maxValue sits 100 px from the centre,
				// as in the columns; for example, with 500 they run 500, 400, and so on down to
				// -500.
				value = maxValue - maxValue * i / 5;
				Y = i * 20;
				canvas.drawLine(0, Y, width, Y, paint);
				canvas.drawText(value + "", 0, Y, paint);
			}

			paint.setARGB(255, 100, 100, 100);

			// Dividing by length + 2 leaves an empty strip on each side; for example, width 300
			// with 98 samples gives 3 px per column.
			float xStrip = width * 1.0f / (samples.length + 2);
			for (int i = 0; i < samples.length; i++) {
				// Integer arithmetic: a value equal to maxValue reaches y 0, and smaller ones
				// round toward the centre line.
				canvas.drawLine((i + 1) * xStrip, 100, (i + 1) * xStrip, 100
						- (samples[i] * 100 / maxValue), paint);
			}

			for (int i = 0; i < secondSamples.length; i++) {
				canvas.drawLine((i + 1) * xStrip, 100, (i + 1) * xStrip, 100
						- (secondSamples[i] * 100 / maxValue), paint);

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
