/*
 * Sets the media play activity's cover view minimum height to 10 on each focus change, without
 * checking whether focus was gained.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class PlayerFocusListener implements View.OnFocusChangeListener {
	public final AudioPlayMediaActivity activity;

	public PlayerFocusListener(AudioPlayMediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.coverView.setMinimumHeight(10);
	}
}
