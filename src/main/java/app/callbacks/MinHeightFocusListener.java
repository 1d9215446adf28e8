/*
 * When the watched view gains focus, sets the minimum height of the activity's coverView to 10
 * pixels; losing focus changes nothing.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 获得焦点时设置视图最小高度
 */
public class MinHeightFocusListener implements View.OnFocusChangeListener {
    public final AudioPlayMediaActivity activity;

    public MinHeightFocusListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.coverView.setMinimumHeight(10);
        }
    }
}
