/*
 * Dialog button listener that does no work on click, so pressing that button only closes the
 * dialog.
 */
package app.callbacks.record;

import android.content.DialogInterface;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

public class CancelDialogClick implements DialogInterface.OnClickListener {

    public CancelDialogClick(AudioRecordActivity activity) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
