/*
 * Points the activity's file list at the recordings folder, which is the app storage path followed
 * by "rec/MR/", and then refreshes the list.
 */
package app.player.listeners;

import android.view.View;

import app.callbacks.AppHelper;

import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;

public class ActivityRecordPathListener implements View.OnClickListener {
    public final MediaPlayActivity activity;

    public ActivityRecordPathListener(MediaPlayActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The suffix is joined by plain string concatenation, so it forms a subfolder only if
        // getStoragePath ends with a separator.
        activity.dirPath = AppHelper.getStoragePath(activity.getApplicationContext())+"rec/MR/";
        activity.refreshFileList();
    }
}
