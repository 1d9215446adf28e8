/*
 * Ends an active recording without offering deletion. It restores the record icon, calls
 * stopRecording and clears the paused and recording flags.
 */
package app.recorder.listeners;

import android.view.View;

import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

public class StopRecordingListener implements View.OnClickListener {
    public final MediaRecordActivity activity;

    public StopRecordingListener(MediaRecordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try{
        // The early return makes a click with no recording a no-op.
        if(!activity.recording) return;
        activity.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        activity.stopRecording();
        activity.paused = false;
        // Clearing both flags means the next record-toggle click starts a new recording instead of
        // resuming.
        activity.recording = false;
        } catch(Exception e){
            // If stopRecording or the icon change throws, the trace is printed and the flags keep
            // their earlier values.
            e.printStackTrace();
        }
    }
}
