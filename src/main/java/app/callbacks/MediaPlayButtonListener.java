/*
 * On click, hands control straight to AudioPlayMediaActivity.resetPlayback and does nothing else.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 按钮点击监听器——重置播放
 */
public class MediaPlayButtonListener implements View.OnClickListener {
    public final AudioPlayMediaActivity activity;

    public MediaPlayButtonListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetPlayback();
    }
}
