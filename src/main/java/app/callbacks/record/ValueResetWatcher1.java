/*
 * Watches an EditText on AudioRecordActivity1. While AppHelper reports feature 4 disabled, any
 * non-blank value other than "0" brings up the subscribe dialog and is replaced with "0". Blank
 * text is left alone.
 */
package app.callbacks.record;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.callbacks.AppHelper;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;

public class ValueResetWatcher1 implements TextWatcher {

    public final AudioRecordActivity1 activity;
    public final EditText editText;

    public ValueResetWatcher1(AudioRecordActivity1 activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void beforeTextChanged(CharSequence s, int i, int j, int k){}

    public void onTextChanged(CharSequence s, int i, int j, int k){}

    public void afterTextChanged(Editable s){
        // Trimming makes " 0 " count as "0", so a padded zero is not reset again.
        String vals = s.toString().trim();
        if(vals != null && !vals.equals("")) {

            if(AppHelper.isFeatureDisabled(4)) {
                // setText("0") fires afterTextChanged once more. This test ends that second call,
                // so the dialog shows once per change.
                if(!vals.equals("0")) {
                    AppHelper.showSubscribeDialog(this.activity.context);
                    editText.setText("0");
                }
            }
        }
    }
}
