/*
 * Points AudioPlayActivity.currentDir at "rec/ha/" under the storage root and reloads the file
 * list. Only the root folder is created on the way.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 选择录音路径监听器
 */
public class AudioRecordPathListener implements View.OnClickListener {
    public final AudioPlayActivity activity;

    public AudioRecordPathListener(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentDir = AppHelper.getStoragePath(
                activity.getApplicationContext()) + "rec/ha/";
        activity.refreshFileList();
    }
}
