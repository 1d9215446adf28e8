/*
 * When the watched view gains focus, sets the minimum height of the activity's waveformView to 10
 * pixels; losing focus changes nothing.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 获得焦点时设置视图最小高度
 */
public class AudioFocusGainListener implements View.OnFocusChangeListener {
    public final AudioPlayActivity activity;

    public AudioFocusGainListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.waveformView.setMinimumHeight(10);
        }
    }
}
