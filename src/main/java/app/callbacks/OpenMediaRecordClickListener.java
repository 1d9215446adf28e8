/*
 * Click handler that launches MediaRecordActivity from the main activity with an explicit Intent;
 * the clicked view is ignored and no extras are passed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import cn.elrenia.tingyin.MainActivity;
import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

public class OpenMediaRecordClickListener implements View.OnClickListener {
    public final MainActivity activity;
    
    public OpenMediaRecordClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MediaRecordActivity.class);
        activity.startActivity(intent);
    }
}
