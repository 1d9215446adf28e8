/*
 * Requests a backward jump of stepBlocks, counted in all blocks in peaks mode or in kept blocks
 * otherwise. At block 3 with stepBlocks 10 the target is -7, which AudioDecodeTask raises to 1.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

public class RewindClickListener implements View.OnClickListener {
    public final AudioPlayActivity activity;

    public RewindClickListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.showPeaks) {
            activity.seekBlock = activity.playedBlocks - activity.stepBlocks;
        } else {
            activity.seekKeptBlock = activity.playedKeptBlocks - activity.stepBlocks;
        }
        activity.seekPending = true;
    }
}
