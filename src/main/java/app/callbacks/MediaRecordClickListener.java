/*
 * Points AudioPlayMediaActivity.folderPath at "rec/MR/" under the storage root and reloads the
 * file list. Only the root folder is created on the way.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 选择录音路径监听器
 */
public class MediaRecordClickListener implements View.OnClickListener {
    public final AudioPlayMediaActivity activity;

    public MediaRecordClickListener(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.folderPath = AppHelper.getStoragePath(
                activity.getApplicationContext()) + "rec/MR/";
        activity.refreshFileList();
    }
}
