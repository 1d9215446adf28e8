/*
 * Focus listener that sets the play activity's waveform view minimum height to 10 on every focus
 * change, whether focus is gained or lost.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

public class ActivityFocusListener implements View.OnFocusChangeListener {
    public final AudioPlayActivity activity;

    public ActivityFocusListener(AudioPlayActivity activity){
        this.activity=activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.waveformView.setMinimumHeight(10);
    }
}
