/*
 * One button serves as start, pause and resume for the activity's player, chosen by the activity's
 * isPrepared and isPaused flags. An unprepared player starts playback, a playing one pauses and a
 * paused one resumes.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;

public class ActivityPlayPauseListener implements View.OnClickListener {
    public final MediaPlayActivity activity;

    public ActivityPlayPauseListener(MediaPlayActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Before preparation the whole click goes to startPlayback. The pause and resume
            // branches below act on a prepared player.
            if(activity.isPrepared == false){
                activity.startPlayback();
            }else{
                if (!activity.isPaused) {
                    activity.pausePlayback();
                } else // resume (continue)
                {
                    // Resume runs only when a player exists. isPaused is cleared only after
                    // start() returns without throwing.
                    if (activity.mediaPlayer != null && activity.isPrepared && activity.isPaused) {
                        try {
                            activity.mediaPlayer.start();
                            activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                            activity.isPaused = false;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                    // The pause icon is set here whether or not the resume block above ran.
                    activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
