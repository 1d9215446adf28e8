/*
 * Focus listener that sets the media play activity's cover view minimum height to 10 whenever
 * focus is gained or lost.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class MediaHeightFocusListener implements View.OnFocusChangeListener {
	public final AudioPlayMediaActivity activity;

	public MediaHeightFocusListener(AudioPlayMediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.coverView.setMinimumHeight(10);
	}
}
