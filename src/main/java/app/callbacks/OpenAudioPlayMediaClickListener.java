/*
 * Click handler that launches AudioPlayMediaActivity from the main activity with an explicit
 * Intent; the clicked view is ignored and no extras are passed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;
import cn.elrenia.tingyin.MainActivity;

public class OpenAudioPlayMediaClickListener implements View.OnClickListener {
    public final MainActivity activity;
    
    public OpenAudioPlayMediaClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AudioPlayMediaActivity.class);
        activity.startActivity(intent);
    }
}
