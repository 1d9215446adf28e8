/*
 * Requests a seek of jumpStepUs backwards: with positionUs 10,000,000 and a step of 5,000,000 the
 * target is 5,000,000. seekPending tells the player to act on it.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 跳转监听器：目标位置为当前位置减去偏移量，并标记待跳转
 */
public class MediaNextClickListener implements View.OnClickListener {
    public final AudioPlayMediaActivity activity;

    public MediaNextClickListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mSeekToUs = activity.positionUs - activity.jumpStepUs;
        activity.seekPending = true;
    }
}
