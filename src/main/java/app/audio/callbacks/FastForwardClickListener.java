/*
 * Fast forward button: sets the activity's seek target ten steps of stepBlocks past where playback
 * stands, and raises seekPending for the player to act on.
 */
package app.audio.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 快进：一次前进十个步长（stepBlocks 块），按显示方式对应全部块或有效块
 */
public class FastForwardClickListener implements View.OnClickListener {
    public final AudioPlayActivity activity;

    public FastForwardClickListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With peaks shown the target counts every block, and otherwise only kept blocks. Example:
        // stepBlocks 2 from block 7 targets block 27.
        if (activity.showPeaks) {
            activity.seekBlock = activity.playedBlocks + activity.stepBlocks * 10L;
        } else {
            activity.seekKeptBlock = activity.playedKeptBlocks + activity.stepBlocks * 10L;
        }
        activity.seekPending = true;
    }
}
