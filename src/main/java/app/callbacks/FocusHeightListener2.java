/*
 * On gaining focus, sets the media player's cover view minimum height to 10; losing focus changes
 * nothing.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class FocusHeightListener2 implements View.OnFocusChangeListener {
    public final AudioPlayMediaActivity activity;
    
    public FocusHeightListener2(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) activity.coverView.setMinimumHeight(10);
    }
}
