/*
 * Watches a recorder screen's size field and writes the parsed number into settings.maxMegabytes,
 * showing the subscribe dialog and resetting the field to 0 when a positive value is entered on a
 * screen whose feature is disabled.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CountTextWatcher implements TextWatcher{
    public final RecorderConfig settings;
    public final EditText text;
    
    public CountTextWatcher(RecorderConfig settings, EditText text) {
        this.settings = settings;
        this.text = text;
    }
    
    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        int value = 0;
        // Empty or unparsable input leaves value at 0.
        try {
            String input = editable.toString().trim();
            if (!input.equals("")) {
                value = Integer.parseInt(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Feature 1 gates MediaRecordActivity and feature 3 the two AudioRecordActivity names; any
        // other activityName is never gated.
        if (value > 0 && ((settings.activityName.equals("MediaRecordActivity") && AppHelper.isFeatureDisabled(1)) || ((settings.activityName.equals("AudioRecordActivity") || settings.activityName.equals("AudioRecordActivity1")) && AppHelper.isFeatureDisabled(3)))) {
            // 试验版本，显示订阅提示
            AppHelper.showSubscribeDialog(settings.context);
            // setText runs afterTextChanged again with "0", which skips the gate and stores 0.
            text.setText("0");
            return;
        }
        
        settings.maxMegabytes = value;
    }
}
