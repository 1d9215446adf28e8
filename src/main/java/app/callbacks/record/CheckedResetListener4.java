/*
 * Keeps a checkbox on AudioRecordActivity1 from staying ticked while AppHelper reports feature 4
 * disabled. Ticking it then shows the subscribe dialog and unticks the box again. Unticking the
 * box, or ticking it with the feature enabled, is left alone.
 */
package app.callbacks.record;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.callbacks.AppHelper;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;

public class CheckedResetListener4 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Supplies the context that the subscribe dialog is built with.
     */
    public final AudioRecordActivity1 activity;
    public final CheckBox checkBox;

    public CheckedResetListener4(AudioRecordActivity1 activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the tick is gated. An untick never reaches the feature check.
        if(isChecked) {
            if(AppHelper.isFeatureDisabled(4)) {
                AppHelper.showSubscribeDialog(this.activity.context);
                // This calls the listener again with isChecked false, which that check ignores, so
                // there is no loop.
                this.checkBox.setChecked(false);
            }
        }

    }
}
