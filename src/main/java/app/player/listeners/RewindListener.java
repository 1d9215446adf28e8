/*
 * Moves the MediaPlay1Activity player ten seconds back on each click. It does nothing when there
 * is no player.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;

public class RewindListener implements View.OnClickListener {
    public final MediaPlay1Activity activity;

    public RewindListener(MediaPlay1Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if(activity.mediaPlayer != null) {
                // Positions are in milliseconds: at 30000 the target is 20000. Near the start of
                // the track the value passed can be negative. Exceptions leave the position
                // unchanged.
                activity.mediaPlayer.seekTo(activity.mediaPlayer.getCurrentPosition() - 10000);
            }
        } catch (Exception e) {

        }
    }
}
