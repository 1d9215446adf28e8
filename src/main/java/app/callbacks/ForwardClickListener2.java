/*
 * Step back button: sets the activity's seek target ten steps of stepBlocks before the current
 * position, and raises seekPending for the player to act on.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 上一段：一次后退十个步长（stepBlocks 块），与快进相对
 */
public class ForwardClickListener2 implements View.OnClickListener {
    public final AudioPlayActivity activity;

    public ForwardClickListener2(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Example: stepBlocks 2 from block 27 targets block 7.
        if (activity.showPeaks) {
            activity.seekBlock = activity.playedBlocks - activity.stepBlocks * 10L;
        } else {
            activity.seekKeptBlock = activity.playedKeptBlocks - activity.stepBlocks * 10L;
        }
        activity.seekPending = true;
    }
}
