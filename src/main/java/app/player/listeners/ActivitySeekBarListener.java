/*
 * Seeks the activity's player to the point where the user releases the seek bar, reading progress
 * as a percentage of the track.
 */
package app.player.listeners;

import android.util.Log;
import android.widget.SeekBar;

import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;

public class ActivitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MediaPlayActivity activity;

    public ActivitySeekBarListener(MediaPlayActivity activity){
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This only logs, so moving the thumb does not seek until the touch ends.
        Log.i("seekbar", "" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("seekbarstoptrack", "" + seekBar.getProgress());
        // When the player is paused or missing, releasing the bar leaves playback unchanged.
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // Integer math divides the duration by 100 first: a 250000 ms track at progress 40
            // gives 2500 * 40 = 100000 ms.
            activity.mediaPlayer.seekTo((activity.mediaPlayer.getDuration() / 100) * seekBar.getProgress());
        }

    }
}
