/*
 * Ends the service-side recording for AudioRecordActivity1 through the activity's stopRecord
 * method. It then resets the record button icon and clears AudioRecordService's recording and
 * paused flags.
 */
package app.callbacks.record;

import android.view.View;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.AudioRecord.AudioRecordService;

public class StopRecordClick implements View.OnClickListener {

    public final AudioRecordActivity1 activity;

    public StopRecordClick(AudioRecordActivity1 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Any exception, including one thrown by stopRecord, is printed and skips the flag reset.
        // recording then stays true, so other listeners still treat the session as live.
        try {
            if (!AudioRecordService.recording) return;
            this.activity.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
            this.activity.stopRecord();
            AudioRecordService.recording = false;
            AudioRecordService.paused = false;
        }catch (Exception e) {e.printStackTrace();}
    }
}
