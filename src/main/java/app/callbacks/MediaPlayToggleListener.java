/*
 * Drives AudioPlayMediaActivity's play button from its isPlaying and isPaused flags.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 播放/暂停切换监听器
 */
public class MediaPlayToggleListener implements View.OnClickListener {
    public final AudioPlayMediaActivity activity;

    public MediaPlayToggleListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            boolean playing = activity.isPlaying;
            // When nothing is playing, playback starts. When it is playing but not paused,
            // onPlaybackPaused runs. When it is paused, this method only clears isPaused and shows
            // the pause icon; it makes no player call of its own.
            if (!playing) {
                activity.startPlayback();
            } else {
                boolean paused = activity.isPaused;
                if (paused) {
                    if (playing && paused) {
                        activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                        activity.isPaused = false;
                    }
                    activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    activity.onPlaybackPaused();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
