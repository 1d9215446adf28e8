package app.recorder.listeners;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

public class RecordToggleListener implements View.OnClickListener {
    public final MediaRecordActivity activity;

    public RecordToggleListener(MediaRecordActivity activity){
        this.activity = activity;
    }

    // toggle record (record/pause)
    @Override
    public void onClick(View view) {
        // toggle "Record" button icon
        activity.recordButton.setImageResource(activity.recording && !activity.paused ? android.R.drawable.ic_btn_speak_now : android.R.drawable.presence_audio_online);


        // The icon above is chosen from the state before this toggle. When not recording, the next
        // branch starts a new recording.
        if(activity.recording == false) {
            //start recording
            if (activity.checkCallingOrSelfPermission(RECORD_AUDIO) == PERMISSION_GRANTED) {
                activity.startRecording();
            } else {
                // Without the permission, it asks with request code 100. Recording does not start
                // on this click.
                ActivityCompat.requestPermissions(activity, new String[]
                        {RECORD_AUDIO}, 100);
            }
        } else {
            if(activity.paused) {
                // paused, resume recording
                if (activity.recorder != null) {
                    // MediaRecorder pause and resume exist only from API 24.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        try {
                            activity.recorder.resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared whenever a recorder exists, even when no resume call was made.
                    activity.paused = false;
                }
            } else {
                // recording: pause, or stop below API 24
                if (activity.recorder != null) {

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        try {
                            activity.recorder.pause();
                            // Set only if pause() did not throw, so paused reflects an actual pause.
                            activity.paused = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Below API 24 there is no pause, so this click ends the recording
                        // instead.
                        activity.stopRecording();
                    }
                }

            }
        }

    }

}
