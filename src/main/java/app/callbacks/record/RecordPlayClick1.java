/*
 * Opens AudioPlayActivity from AudioRecordActivity1 unless recording is under way. While
 * recording, it shows a short toast asking the user to stop first. The check reads
 * AudioRecordService's static recording flag rather than a field of the activity.
 */
package app.callbacks.record;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.elrenia.tingyin.AudioPlayActivity;
import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.AudioRecord.AudioRecordService;

public class RecordPlayClick1 implements View.OnClickListener {
    public final AudioRecordActivity1 activity;

    public RecordPlayClick1(AudioRecordActivity1 activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        // Static state is shared with the other service-side listeners. A paused recording still
        // counts here, since pausing never clears recording.
        if (AudioRecordService.recording) {
            Toast.makeText(this.activity.context, "正在录音，请停止后再点此播放", Toast.LENGTH_SHORT).show();
            return;
        }
        this.activity.startActivity(new Intent(this.activity.context, AudioPlayActivity.class));
    }
}
