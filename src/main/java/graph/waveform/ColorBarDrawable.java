/*
 * Turns int arrays into a strip of 1-pixel coloured columns, each value made into an opaque
 * colour. A height below 15 keeps the default of 20, and a scale below 2 keeps 1.
 */
package graph.waveform;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * 每个采样绘制一条竖线；有第二组数据时，每列分四段绘制。
 */
public class ColorBarDrawable extends Drawable {
	public int[] samples = null;
	public int[] secondSamples = null;
	public int height = 20;
	public int scale = 1;

	public ColorBarDrawable(int[] samples,int[] samples2, int height, int scale) {
		this.samples = samples;
		this.secondSamples = samples2;
		if (height >= 15) {
			this.height = height;
		}
		if (scale > 1) {
			this.scale = scale;
		}
		
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		int color;
		if(secondSamples==null) {
			for (int i = 0; i < samples.length; i++) {
				// Shifting by 8 puts the low byte into green; for example, 0x40 becomes green 64,
				// and values above 0xFF spill into red.
				color = samples[i] << 8;
				paint.setColor(color | 0xFF000000);
				canvas.drawLine(i, 0, i, height, paint);
			}
			
			return;
		}
		
		// 四段：原值、第二组数据、按scale缩放后的值、立方根
		int bottomtotal = 20;
		
		// Example: height 20 gives bands 0 to 5, 5 to 10, 10 to 15 and 15 to 20.
		int part = height / 4 ;
		
		for (int i = 0; i < samples.length; i++) {
			// 高字节足够大时保留原透明度，否则设为不透明
			if (((samples[i] & 0xFF000000) >>> 24) > bottomtotal) {
				color = samples[i] ;
			} else {
				color = samples[i] | 0xFF000000;
			}
			
			paint.setColor(color);
			canvas.drawLine(i, 0, i, part, paint);

			color = secondSamples[i];
			
			paint.setColor(color | 0xFF000000);
			canvas.drawLine(i, part, i, height * 2 / 4, paint);
			
			// Integer division by scale happens before the shift into green; for example, 600 with
			// scale 3 gives 200, drawn as green 200.
			color = samples[i] / scale;
			color = color << 8;
			paint.setColor(color | 0xFF000000);
			canvas.drawLine(i, height * 2 / 4, i, height * 3 / 4, paint);
			
			color = samples[i];
			// The cube root is truncated and lands in blue; for example, 1000 gives blue 10.
			color = (int) Math.pow(color, 1.0 / 3);
			color = color | 0xFF000000;
			paint.setColor(color);
			canvas.drawLine(i, height * 3 / 4, i, height, paint);
			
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
