/*
 * Opens the audio player screen from the recorder. While a recording is in progress it refuses
 * with a short toast instead.
 */
package app.recorder.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.elrenia.tingyin.AudioPlayMediaActivity;
import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

public class PlayRecordingListener implements View.OnClickListener {
    public final MediaRecordActivity activity;

    public PlayRecordingListener(MediaRecordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only the recording flag is checked, so a paused recording still counts as recording and
        // blocks playback.
        if(activity.recording){
            Toast.makeText(activity.getApplicationContext(), "正在录音，请停止后再点此播放", Toast.LENGTH_SHORT).show();
            return;
        }
        // player UI:
        Intent intent = new Intent(activity, AudioPlayMediaActivity.class);
        // The intent carries no extras, so the player screen opens without a chosen file.
        activity.startActivity(intent);
    }
}
