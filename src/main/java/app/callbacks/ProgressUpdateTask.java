/*
 * Runs on the UI handler once a second: it redraws the waveform when waveformPending is set, then
 * posts a fresh copy of itself, and nothing here ends the chain.
 */
package app.callbacks;

import cn.elrenia.tingyin.AudioPlayActivity;

public class ProgressUpdateTask implements Runnable {
    public final AudioPlayActivity activity;

    public ProgressUpdateTask(AudioPlayActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.waveformPending) {
            activity.drawWaveform();
        }
        activity.uiHandler.postDelayed(new ProgressUpdateTask(activity), 1000);
    }
}
