/*
 * Stops an active recording, then asks in a confirmation dialog whether to delete the file it was
 * written to.
 */
package app.recorder.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

import java.io.File;

public class DeleteRecordingListener implements View.OnClickListener {
    public final MediaRecordActivity activity;

    public DeleteRecordingListener(MediaRecordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // When no recording is in progress, the click does nothing at all.
        if(!activity.recording) return;
        activity.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        activity.stopRecording();


        // The dialog appears only if outputPath is non-empty and names an existing file. Otherwise
        // the recording just stops.
        if(activity.outputPath!=null && !activity.outputPath.equals("")) {
            File file = new File(activity.outputPath);
            if(file.exists()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);

                dialog.setTitle("删除录音");
                dialog.setMessage(new StringBuilder("删除").append(activity.outputPath).toString());
                dialog.setNegativeButton("取消", new CancelDialogListener(activity));
                dialog.setPositiveButton("确认删除", new DeleteFileListener(activity, file));
                // show() does not wait for an answer, so the flags below are reset right away,
                // whichever button is pressed later.
                dialog.create().show();
            }
        }
        activity.paused = false;
        activity.recording = false;
    }
}
