/*
 * Click handler that launches AudioPlayActivity from the main activity with an explicit Intent;
 * the clicked view is ignored and no extras are passed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import cn.elrenia.tingyin.AudioPlayActivity;
import cn.elrenia.tingyin.MainActivity;

public class OpenAudioPlayClickListener implements View.OnClickListener {
    public final MainActivity activity;
    
    public OpenAudioPlayClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AudioPlayActivity.class);
        activity.startActivity(intent);
    }
}
