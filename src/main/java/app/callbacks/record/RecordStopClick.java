/*
 * Ends an active recording on AudioRecordActivity through its stopRecording method. It then resets
 * the record button icon and clears the recording and paused flags.
 */
package app.callbacks.record;

import android.view.View;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

public class RecordStopClick implements View.OnClickListener {

    public final AudioRecordActivity activity;

    public RecordStopClick(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps while idle are ignored, so stopRecording only runs with a recording in progress.
        if (!this.activity.recording) return;
        this.activity.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        this.activity.stopRecording();
        this.activity.recording = false;
        this.activity.paused = false;
    }
}
