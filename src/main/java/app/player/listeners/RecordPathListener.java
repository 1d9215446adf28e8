/*
 * Switches the MediaPlay1Activity file list to the recordings folder under app storage and
 * refreshes it.
 */
package app.player.listeners;

import android.view.View;

import app.callbacks.AppHelper;

import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;

public class RecordPathListener implements View.OnClickListener {
    public final MediaPlay1Activity activity;

    public RecordPathListener(MediaPlay1Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // String concatenation adds "rec/MR/" directly, so the result depends on getStoragePath
        // ending with a separator.
        activity.dirPath = AppHelper.getStoragePath(activity.getApplicationContext())+"rec/MR/";
        activity.refreshFileList();
    }
}
