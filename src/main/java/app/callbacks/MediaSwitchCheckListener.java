/*
 * Guards the auto-scale checkbox: unchecking always clears autoScale, and checking sets it only
 * when AppHelper.isFeatureDisabled(14) is false.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class MediaSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioPlayMediaActivity activity;
    public final CheckBox checkBox;

    public MediaSwitchCheckListener(AudioPlayMediaActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!isChecked || !AppHelper.isFeatureDisabled(14)) {
            activity.autoScale = isChecked;
        } else {
            // Otherwise the subscribe dialog appears and the box is reset, which calls this
            // listener again with false and clears autoScale.
            AppHelper.showSubscribeDialog(activity.context);
            checkBox.setChecked(false);
        }
    }
}
