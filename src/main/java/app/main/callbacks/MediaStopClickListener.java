/*
 * Stop button of the media player: clears the paused and playing flags on the activity. The media
 * test then expects playback to end and the seek bar to return to 0.
 */
package app.main.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 停止按钮：清除播放标志，解码线程随即退出并释放解码器和AudioTrack，再发结束消息重置界面
 */
public class MediaStopClickListener implements View.OnClickListener {
    public final AudioPlayMediaActivity activity;

    public MediaStopClickListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isPaused = false;
        activity.isPlaying = false;
    }
}
