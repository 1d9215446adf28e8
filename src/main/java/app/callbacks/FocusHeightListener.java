/*
 * Focus listener that sets the play activity's waveform view minimum height to 10 only when the
 * view gains focus. Losing focus changes nothing.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

public class FocusHeightListener implements View.OnFocusChangeListener {
    public final AudioPlayActivity activity;

    public FocusHeightListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)//触发了某某控件的获得焦点的事件
        {
            int height = 10;
            activity.waveformView.setMinimumHeight(height);
        }
    }
}
