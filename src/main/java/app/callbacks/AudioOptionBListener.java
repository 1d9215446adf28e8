/*
 * Mirrors the checkbox into the player activity's showPeaks flag; here the gate blocks turning it
 * off while feature 10 is disabled.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayActivity;

public class AudioOptionBListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioPlayActivity activity;
    public final CheckBox box;
    
    public AudioOptionBListener(AudioPlayActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (AppHelper.isFeatureDisabled(10) && !b) {// 显示峰值功能
            AppHelper.showSubscribeDialog(activity.context);
            // Re-checking runs this listener again with true, which passes the gate and keeps
            // showPeaks true.
            box.setChecked(true);
            return;
        }
        activity.showPeaks = b;
    }
}
