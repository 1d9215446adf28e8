/*
 * Click listener that stops playback on AudioPlayActivity through stopPlayback, whichever view was
 * pressed.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

public class PlayClickListener implements View.OnClickListener {
    public final AudioPlayActivity activity;

    public PlayClickListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.stopPlayback();
    }
}
