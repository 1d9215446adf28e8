/*
 * Confirm-button listener that deletes the given file, if it still exists, when the button is
 * pressed. The activity argument is not stored.
 */
package app.callbacks.record;

import android.content.DialogInterface;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;

import java.io.File;

public class DeleteFileClick1 implements DialogInterface.OnClickListener {
    public final File file;

    public DeleteFileClick1(AudioRecordActivity1 activity, File file) {
        this.file = file;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The existence check covers a file removed after the dialog opened. File.delete returns
        // false rather than throwing when it cannot delete.
        if(this.file.exists())this.file.delete();
    }

}
