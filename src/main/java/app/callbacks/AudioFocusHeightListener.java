/*
 * Sets the minimum height of the activity's waveformView to 10 pixels on every focus change,
 * whether the view gains or loses focus.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 焦点变化时设置视图最小高度
 */
public class AudioFocusHeightListener implements View.OnFocusChangeListener {
    public final AudioPlayActivity activity;

    public AudioFocusHeightListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.waveformView.setMinimumHeight(10);
    }
}
