/*
 * Acts as the negative button of the delete-recording dialog. Pressing it just dismisses the
 * dialog, and the recording file stays.
 */
package app.recorder.listeners;

import android.content.DialogInterface;

import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(MediaRecordActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // do nothing
    }
}
