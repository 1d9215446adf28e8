/*
 * Logs seek bar movement and, when the user lets go, turns the bar position into a seek target in
 * microseconds for AudioPlayMediaActivity.
 */
package app.callbacks;

import android.util.Log;
import android.widget.SeekBar;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class MediaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayMediaActivity activity;

    public MediaSeekBarListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.i("seekbar", "" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("seekbarstoptrack", "" + seekBar.getProgress());
        // The target scales durationUs by progress over max, so 60000000 us at 25 of 100 gives
        // 15000000.
        activity.mSeekToUs = activity.durationUs * seekBar.getProgress() / seekBar.getMax();
        activity.seekPending = true;
        // When nothing is playing, it calls startPlayback and then at once onPlaybackPaused, with
        // seekPending already set.
        if (!activity.isPlaying) {
            activity.startPlayback();
            activity.onPlaybackPaused();
        }
    }
}
