/*
 * Dialog click listener that closes MainActivity with finish, whichever button was pressed, since
 * the button index is ignored.
 */
package app.callbacks;

import android.content.DialogInterface;

import cn.elrenia.tingyin.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
