/*
 * Stops an active recording on AudioRecordActivity and releases its recorder. It also resets the
 * record button icon and clears the recording and paused flags. If the output file exists, it
 * opens a "delete recording" dialog. Deletion happens only when the confirm button runs
 * DeleteFileClick; the cancel button uses CancelDialogClick.
 */
package app.callbacks.record;

import android.view.View;

import androidx.appcompat.app.AlertDialog;


import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

import java.io.File;

public class RecordDeleteClick implements View.OnClickListener {

    public final AudioRecordActivity activity;

    public RecordDeleteClick(AudioRecordActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Taps while idle are ignored, so no dialog appears once recording has already stopped.
        if (!this.activity.recording) return;
        this.activity.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        this.activity.recording = false;
        this.activity.paused = false;
        // Stop and release run only on a live recorder. Nulling it afterwards keeps the released
        // object from being stopped or released again.
        if(this.activity.recorder != null) {
            this.activity.recorder.stop();
            this.activity.recorder.release();
            this.activity.recorder = null;
        }
        // A null or empty outputName means no file was named, so the recorder is stopped but no
        // deletion is offered.
        if (this.activity.outputName != null && !this.activity.outputName.equals("")) {
            File file = new File(this.activity.outputName);
            if (file.exists()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity.context);
                alertDialog.setTitle("删除录音");
                alertDialog.setMessage("删除" + this.activity.outputName);
                alertDialog.setNegativeButton("取消", new CancelDialogClick(this.activity));
                alertDialog.setPositiveButton("确认删除", new DeleteFileClick(this.activity, file));
                alertDialog.create().show();
            }
        }
        this.activity.recording = false;
        this.activity.paused = false;

    }
}
