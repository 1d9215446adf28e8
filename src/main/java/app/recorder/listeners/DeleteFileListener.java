/*
 * Deletes the file given at construction when the dialog's confirm button is pressed. The activity
 * argument is not stored.
 */
package app.recorder.listeners;

import android.content.DialogInterface;

import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

import java.io.File;

public class DeleteFileListener implements DialogInterface.OnClickListener {
    public final File file;

    public DeleteFileListener(MediaRecordActivity activity, File file){
        this.file = file;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The exists() check turns a second press, or a file already removed, into a no-op.
        if(file.exists()) file.delete();
    }
}
