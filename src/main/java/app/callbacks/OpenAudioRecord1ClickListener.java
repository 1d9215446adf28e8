/*
 * Click handler that launches AudioRecordActivity1 from the main activity with an explicit Intent;
 * the clicked view is ignored and no extras are passed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.MainActivity;

public class OpenAudioRecord1ClickListener implements View.OnClickListener {
    public final MainActivity activity;
    
    public OpenAudioRecord1ClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AudioRecordActivity1.class);
        activity.startActivity(intent);
    }
}
