/*
 * Mirrors the checkbox into the player activity's showSum flag, but blocks turning it on while
 * feature 9 is disabled.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayActivity;

public class AudioOptionAListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioPlayActivity activity;
    public final CheckBox box;
    
    public AudioOptionAListener(AudioPlayActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (AppHelper.isFeatureDisabled(9) && b) {// 显示总和功能
            AppHelper.showSubscribeDialog(activity.context);
            // setChecked(false) runs this listener again with false, which passes the gate and
            // stores false.
            box.setChecked(false);
            return;
        }
        activity.showSum = b;
    }
}
