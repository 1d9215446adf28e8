/*
 * Forwards a stop click to the MediaPlay1Activity's stopPlayback. The listener keeps no state of
 * its own.
 */
package app.player.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;

public class StopListener implements View.OnClickListener {
    public final MediaPlay1Activity activity;

    public StopListener(MediaPlay1Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.stopPlayback();
    }
}
