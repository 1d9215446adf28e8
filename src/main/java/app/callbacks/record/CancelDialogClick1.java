/*
 * Dialog button listener that does no work on click, so pressing that button only closes the
 * dialog.
 */
package app.callbacks.record;

import android.content.DialogInterface;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;

public class CancelDialogClick1 implements DialogInterface.OnClickListener {

    public CancelDialogClick1(AudioRecordActivity1 activity) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
