/*
 * Stores the checkbox state in waveEnabled and loads the waveform when enabled, refusing to enable
 * it while feature 17 is disabled.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class MediaPlayCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    public final AudioPlayMediaActivity activity;
    public final CheckBox box;
    
    public MediaPlayCheckListener2(AudioPlayMediaActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b && AppHelper.isFeatureDisabled(17)) {// 显示音频波形
            AppHelper.showSubscribeDialog(activity.context);
            box.setChecked(false);
            return;
        }
        activity.waveEnabled = b;
        // The flag is set before loadWaveform runs; unchecking only clears the flag and loads
        // nothing.
        if (b) activity.loadWaveform();
    }
}
