/*
 * Drives AudioPlayActivity's play button as a three-state toggle over its playing and paused
 * flags.
 */
package app.callbacks;

import android.media.AudioTrack;
import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 播放/暂停切换监听器
 */
public class AudioPlayToggleListener implements View.OnClickListener {
    public final AudioPlayActivity activity;

    public AudioPlayToggleListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // When nothing is playing, playback starts. When it is paused, the AudioTrack resumes
            // directly and the icon switches to pause. Otherwise pausePlayback runs. A paused
            // state with no track changes nothing.
            if (!activity.playing) {
                activity.startPlayback();
            } else if (activity.paused) {
                AudioTrack track = activity.audioTrack;
                if (track != null) {
                    activity.paused = false;
                    track.play();
                    activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
                }
            } else {
                activity.pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
