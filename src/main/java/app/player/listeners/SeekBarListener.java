/*
 * Seeks the MediaPlay1Activity player when the user lets go of the seek bar, treating progress as
 * a percentage of the duration.
 */
package app.player.listeners;

import android.util.Log;
import android.widget.SeekBar;

import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MediaPlay1Activity activity;

    public SeekBarListener(MediaPlay1Activity activity){
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This only logs, so dragging by itself does not move playback.
        Log.i("seekbar", "" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("seekbarstoptrack", "" + seekBar.getProgress());
        // Any exception from the player is caught, so a failed seek leaves playback where it was.
        try {
            if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                // Integer math divides first: a 180000 ms track at progress 25 gives 1800 * 25 =
                // 45000 ms. A paused or missing player is left alone.
                activity.mediaPlayer.seekTo((activity.mediaPlayer.getDuration() / 100) * seekBar.getProgress());
            }
        } catch (Exception e) {

        }
    }
}
