/*
 * Turns the seek bar position at release into a target block index on the player activity and
 * flags a pending seek; progress changes during the drag are only logged.
 */
package app.callbacks;

import android.util.Log;
import android.widget.SeekBar;

import cn.elrenia.tingyin.AudioPlayActivity;

public class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayActivity activity;
    
    public AudioSeekListener(AudioPlayActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        Log.i("seekbar", "" + i);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("seekbarstoptrack", "" + seekBar.getProgress());
        if (activity.audioInfo == null) return;
        // 计算播放偏移量
        if (!activity.showPeaks) {
            activity.seekKeptBlock = (seekBar.getProgress() * activity.audioInfo.totalKeptBlockCount) / seekBar.getMax();
        } else {
            activity.seekBlock = (seekBar.getProgress() * activity.audioInfo.totalBlockCount) / seekBar.getMax();
        }
        activity.seekPending = true;
        // When idle, startPlayback and pausePlayback run back to back, so the activity ends paused
        // with seekPending already set.
        if (!activity.playing) {
            activity.startPlayback();
            activity.pausePlayback();
        }
    }
}
