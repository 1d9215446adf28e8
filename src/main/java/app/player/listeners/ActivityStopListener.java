/*
 * Hands a stop click straight to the activity's stopPlayback. The listener holds no state of its
 * own.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;

public class ActivityStopListener implements View.OnClickListener {
    public final MediaPlayActivity activity;

    public ActivityStopListener(MediaPlayActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stopPlayback();
    }
}
