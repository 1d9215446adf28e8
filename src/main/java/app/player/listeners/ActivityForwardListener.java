/*
 * Moves the activity's player ten seconds forward on each click. It does nothing when there is no
 * player.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;

public class ActivityForwardListener implements View.OnClickListener {
    public final MediaPlayActivity activity;

    public ActivityForwardListener(MediaPlayActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        try {
            if(activity.mediaPlayer != null) {
                // Positions are in milliseconds, so 10000 is ten seconds: at 5000 the seek goes to
                // 15000. Any exception is caught, and the click then has no effect.
                activity.mediaPlayer.seekTo(activity.mediaPlayer.getCurrentPosition() + 10000);
            }
        } catch (Exception e) {

        }
    }
}
