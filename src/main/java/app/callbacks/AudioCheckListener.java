/*
 * Checkbox listener that turns automatic waveform preview on or off in the play activity. When
 * feature 11 is disabled, checking the box opens the subscribe dialog instead and unchecks it.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayActivity;

public class AudioCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final AudioPlayActivity activity;
    public final CheckBox checkBox;

    public AudioCheckListener(AudioPlayActivity activity, CheckBox cb){
        this.activity=activity;
        this.checkBox=cb;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked&&AppHelper.isFeatureDisabled(11)){
            AppHelper.showSubscribeDialog((activity.context));
            // Unchecking calls onCheckedChanged again with isChecked false, which takes the else
            // branch and stores autoPreview as false.
            checkBox.setChecked(false);
        }else {
            //是否自动试听波形图
            activity.autoPreview = isChecked;
            if (activity.autoPreview) {
                activity.buildWaveform();
            }
        }
    }
}
