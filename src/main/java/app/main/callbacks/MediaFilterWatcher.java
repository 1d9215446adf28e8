/*
 * Watches the jump step field and stores its number of seconds in the activity's jumpStepUs,
 * converted to microseconds.
 */
package app.main.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 进幅输入监听器：输入的秒数换算为微秒，作为前后跳转的步长，最小为 1 秒
 */
public class MediaFilterWatcher implements TextWatcher {
    public final AudioPlayMediaActivity activity;

    public MediaFilterWatcher(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            String value = s.toString();
            if (value != null && !value.equals("")) {
                // Example: "5" gives 5000000, and "0" or "-3" gives 1000000. Empty text keeps the
                // old step, and text that is not a number is printed and otherwise ignored.
                activity.jumpStepUs = Math.max(1, Integer.parseInt(value)) * 1000000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
