/*
 * Opens AudioPlayActivity from AudioRecordActivity. While the activity's recording flag is set, it
 * shows a short toast asking the user to stop recording first, and stays on the screen.
 */
package app.callbacks.record;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.elrenia.tingyin.AudioPlayActivity;
import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

public class RecordPlayClick implements View.OnClickListener {
    public final AudioRecordActivity activity;

    public RecordPlayClick(AudioRecordActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        // A paused recording still blocks playback, because pausing leaves recording true.
        if (this.activity.recording) {
            Toast.makeText(this.activity.context, "正在录音，请停止后再点此播放", Toast.LENGTH_SHORT).show();
            return;
        }
        this.activity.startActivity(new Intent(this.activity.context, AudioPlayActivity.class));
    }
}
