/*
 * Guards the loop checkbox on AudioPlayMediaActivity: unchecking always clears loopEnabled, while
 * checking sets it only when AppHelper.isFeatureDisabled(15) is false.
 */
package app.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

public class MediaLoopCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AudioPlayMediaActivity activity;
    public final CheckBox checkBox;

    public MediaLoopCheckListener(AudioPlayMediaActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!AppHelper.isFeatureDisabled(15) || !isChecked) {
            activity.loopEnabled = isChecked;
        } else {
            // Otherwise the subscribe dialog is shown and the box is unchecked, which fires this
            // listener again with false and leaves loopEnabled false.
            AppHelper.showSubscribeDialog(activity.context);
            checkBox.setChecked(false);
        }
    }
}
