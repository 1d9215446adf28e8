/*
 * Watches an EditText on AudioRecordActivity. While AppHelper reports feature 4 disabled, any
 * non-blank value other than "0" brings up the subscribe dialog and is replaced with "0". Blank
 * text is never touched, and with the feature enabled every value stays as typed.
 */
package app.callbacks.record;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.callbacks.AppHelper;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

public class ValueResetWatcher implements TextWatcher {

    public final AudioRecordActivity activity;
    public final EditText editText;

    public ValueResetWatcher(AudioRecordActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void beforeTextChanged(CharSequence s, int i, int j, int k){}

    public void onTextChanged(CharSequence s, int i, int j, int k){}

    public void afterTextChanged(Editable s){
        // Trimming makes " 0 " count as "0" and whitespace-only text count as blank. For example,
        // "5" is reset to "0", while "0" and "" are left alone.
        String vals = s.toString().trim();
        if(vals != null && !vals.equals("")) {

            if(AppHelper.isFeatureDisabled(4)) {
                // setText("0") fires this watcher again, so stop once the value is already reset
                if(!vals.equals("0")) {
                    AppHelper.showSubscribeDialog(this.activity.context);
                    editText.setText("0");
                }
            }
        }
    }
}
