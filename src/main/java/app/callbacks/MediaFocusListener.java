/*
 * Focus listener that sets the media play activity's cover view minimum height to 10 on every
 * focus change, gained or lost.
 */
package app.callbacks;

import android.view.View;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class MediaFocusListener implements View.OnFocusChangeListener {
    public final AudioPlayMediaActivity activity;
    public MediaFocusListener(AudioPlayMediaActivity activity){
        this.activity=activity;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.coverView.setMinimumHeight(10);
    }
}
