/*
 * Moves the activity's player ten seconds back on each click. It does nothing when there is no
 * player.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;

public class ActivityRewindListener implements View.OnClickListener {
    public final MediaPlayActivity activity;

    public ActivityRewindListener(MediaPlayActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if(activity.mediaPlayer != null) {
                // At 25000 ms the target is 15000, and at 4000 the value passed is -6000. Any
                // exception is caught, and the click then has no effect.
                activity.mediaPlayer.seekTo(activity.mediaPlayer.getCurrentPosition() - 10000);
            }
        } catch (Exception e) {

        }
    }
}
