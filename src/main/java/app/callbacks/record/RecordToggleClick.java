/*
 * One button starts, pauses and resumes recording for AudioRecordActivity1. Its state lives in
 * AudioRecordService's static recording, paused and recorder fields. When idle, it requires a
 * positive integer in editTextNumberDecimalglz and a ticked checkBoxJzl. It then starts recording
 * if RECORD_AUDIO is granted, or requests that permission with code 100. While recording, it
 * toggles pause by stopping or restarting the same AudioRecord without releasing it.
 */
package app.callbacks.record;

import android.Manifest;
import android.media.AudioRecord;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.AudioRecord.AudioRecordService;
import cn.elrenia.tingyin.R;

public class RecordToggleClick implements View.OnClickListener {

    public final AudioRecordActivity1 activity;

    public RecordToggleClick(AudioRecordActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The icon is chosen from the state before this tap: ic_btn_speak_now while actively
        // recording (this tap pauses), otherwise presence_audio_online. It changes even if
        // validation below then returns without starting.
        this.activity.recordButton.setImageResource((AudioRecordService.recording && !AudioRecordService.paused)? android.R.drawable.ic_btn_speak_now:android.R.drawable.presence_audio_online);
        if (!AudioRecordService.recording) {
            try {
                EditText editTextNumberDecimalglz = (EditText)this.activity.findViewById(R.id.editTextNumberDecimalglz);
                String glzval = editTextNumberDecimalglz.getText().toString();

                // Empty or non-integer text such as "" or "2.5" throws, and the catch shows the
                // "invalid input" toast. "0" or "-3" parse fine but fail the next check, which
                // shows the longer toast asking for the noise filter value and method.
                int glz = Integer.parseInt(glzval);
                CheckBox checkBoxJzl = this.activity.findViewById(R.id.checkBoxJzl);
                boolean jzl = checkBoxJzl.isChecked();

                if(glz <= 0 || !jzl) {
                    Toast.makeText(this.activity.context, "本录音格式需设置最后一行的噪音过滤值和滤噪方式，否则文件会很大。", Toast.LENGTH_LONG).show();
                    return;
                }
            }catch (Exception e) {
                Toast.makeText(this.activity.context, "填写有误", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Records at once if permission is already held. Otherwise this tap only requests
            // permission with code 100 and does not start recording.
            if (this.activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                this.activity.startRecord();
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            }
        } else {
            if(AudioRecordService.paused) {
                // resume the paused recorder
                try {
                    AudioRecord recorder = AudioRecordService.recorder;
                    if (recorder != null) {
                        recorder.startRecording();
                    }
                    // paused is cleared inside the try. If startRecording throws, the state stays
                    // paused and a later tap retries the resume.
                    AudioRecordService.paused = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // pause by stopping the recorder without releasing it
                AudioRecordService.paused = true;
                AudioRecord recorder = AudioRecordService.recorder;
                if (recorder != null) {
                    try {
                        // Any exception from stop is discarded, and paused stays true either way.
                        recorder.stop();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
