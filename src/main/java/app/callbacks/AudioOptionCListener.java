/*
 * Mirrors the checkbox into normalizeWaveform, blocking the switch to on while feature 8 is
 * disabled.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayActivity;

public class AudioOptionCListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioPlayActivity activity;
    public final CheckBox box;
    
    public AudioOptionCListener(AudioPlayActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // b is tested first, so unchecking never queries the feature state; the setChecked(false)
        // below comes back here and stores false.
        if (b && AppHelper.isFeatureDisabled(8)) {// 显示归一化功能
            AppHelper.showSubscribeDialog(activity.context);
            box.setChecked(false);
            return;
        }
        activity.normalizeWaveform = b;
    }
}
