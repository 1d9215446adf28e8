/*
 * Stops the recording held in AudioRecordService's static fields for AudioRecordActivity1,
 * releases its recorder and offers to delete the output. It clears both flags and resets the icon
 * first. A confirmation dialog appears only if outputName names an existing file. DeleteFileClick1
 * deletes on confirm, and CancelDialogClick1 is attached to cancel.
 */
package app.callbacks.record;

import android.view.View;

import androidx.appcompat.app.AlertDialog;


import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.AudioRecord.AudioRecordService;

import java.io.File;

public class StopAndDeleteClick implements View.OnClickListener {

    public final AudioRecordActivity1 activity;

    public StopAndDeleteClick(AudioRecordActivity1 activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Taps while idle are ignored, so no dialog appears once recording has stopped.
        if (!AudioRecordService.recording) return;
        this.activity.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        AudioRecordService.paused = false;
        AudioRecordService.recording = false;
        // stop is wrapped so that an exception from it cannot skip release. Nulling the static
        // recorder afterwards keeps other service-side callers from using the released object.
        if(AudioRecordService.recorder != null) {
            try {
                AudioRecordService.recorder.stop();
            } catch (Exception e) {
            }
            AudioRecordService.recorder.release();
            AudioRecordService.recorder = null;
        }

        // An unset or empty outputName skips the dialog. The recorder and flags are still reset,
        // but nothing is offered for deletion.
        if (AudioRecordService.outputName != null && !AudioRecordService.outputName.equals("")) {
            File file = new File(AudioRecordService.outputName);
            if (file.exists()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity.context);
                alertDialog.setTitle("删除录音");
                alertDialog.setMessage("删除" + AudioRecordService.outputName);
                alertDialog.setNegativeButton("取消", new CancelDialogClick1(this.activity));
                alertDialog.setPositiveButton("确认删除", new DeleteFileClick1(this.activity, file));
                alertDialog.create().show();
            }
        }
        AudioRecordService.paused = false;
        AudioRecordService.recording = false;
    }
}
