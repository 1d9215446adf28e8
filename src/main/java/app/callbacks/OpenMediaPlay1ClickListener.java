/*
 * Click handler that launches MediaPlay1Activity from the main activity with an explicit Intent;
 * the clicked view is ignored and no extras are passed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import cn.elrenia.tingyin.MainActivity;
import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;

public class OpenMediaPlay1ClickListener implements View.OnClickListener {
    public final MainActivity activity;
    
    public OpenMediaPlay1ClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MediaPlay1Activity.class);
        activity.startActivity(intent);
    }
}
