/*
 * Handles taps on the record button. The icon is chosen from the recording and paused flags as
 * they were before this tap. The tap then does one of three things: it starts recording,
 * requesting the microphone permission first if needed; it resumes a paused recorder; or it pauses
 * a running one by stopping it. Pause and resume change only activity.paused and the recorder,
 * while activity.recording stays true.
 */
package app.callbacks.record;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

public class RecordButtonListener implements View.OnClickListener {
  public final AudioRecordActivity activity;

  @Override
  public void onClick(View button) {

    // 设置资源
    activity.recordButton.setImageResource(activity.recording && !activity.paused ? android.R.drawable.ic_btn_speak_now
        : android.R.drawable.presence_audio_online);
    // 未在录音时开始录音
    if (!activity.recording) {
      // 检查权限
      if (activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
          != PackageManager.PERMISSION_GRANTED) {
        // When permission is missing, this tap only makes the request with code 100 and does not
        // start recording.
        ActivityCompat.requestPermissions(activity,
            new String[]{Manifest.permission.RECORD_AUDIO}, 100);
      } else {
        // 如果有权限，直接运行
        activity.startRecording();
      }
    } else {
      // 暂停中则恢复录音
      if (activity.paused) {
        // paused is cleared again after the try, so it ends false whether or not startRecording
        // throws.
        try {
          if (activity.recorder != null) {
            activity.recorder.startRecording();
          }
          activity.paused = false;
        } catch (Exception e) {
          e.printStackTrace();
        }
        activity.paused = false;
      } else { // 录音中则暂停
        // paused is set before stop, so RecordLoopTask, which checks paused at the top of each
        // pass, sleeps instead of reading from the stopped recorder.
        activity.paused = true;
        if (activity.recorder != null) {
          activity.recorder.stop();
        }
        activity.paused = true;
      }
    }
  }

  public RecordButtonListener(final AudioRecordActivity activity) {
    this.activity = activity;
  }
}
