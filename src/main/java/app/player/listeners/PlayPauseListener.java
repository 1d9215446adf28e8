/*
 * One button serves as start, pause and resume for the player. The state comes from the service's
 * static started and paused flags rather than from activity fields, so the listener sees the reset
 * done by the completion handler.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;
import cn.elrenia.tingyin.MediaPlay.MediaPlayIntentService;

public class PlayPauseListener implements View.OnClickListener {
    public final MediaPlay1Activity activity;

    public PlayPauseListener(MediaPlay1Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Once a track completes, started is false again, so the next click starts playback
            // instead of resuming.
            if(MediaPlayIntentService.started == false){
                activity.startPlayback();
            }else{
                if (!MediaPlayIntentService.paused) {
                    activity.pausePlayback();
                } else // resume (continue)
                {
                    // paused is cleared only after start() returns without throwing. When the
                    // player is null, neither the flag nor the icon changes.
                    if (activity.mediaPlayer !=null && MediaPlayIntentService.started && MediaPlayIntentService.paused) {
                        try {
                            activity.mediaPlayer.start();
                            MediaPlayIntentService.paused = false;
                            activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
