/*
 * Keeps AudioPlayMediaActivity.drawInterval in step with an integer text field and never lets it
 * drop below 1.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 数值输入监听器：解析输入的整数，最小为 1
 */
public class MediaCountWatcher implements TextWatcher {
    public final AudioPlayMediaActivity activity;

    public MediaCountWatcher(AudioPlayMediaActivity activity) {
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
        // "0" is stored and then raised to 1. Empty text keeps the previous value. Non-numeric
        // text throws inside the try and leaves drawInterval unchanged.
        try {
            String value = s.toString();
            if (value != null && !value.equals("")) {
                activity.drawInterval = Integer.parseInt(value);
            }
            if (activity.drawInterval < 1) {
                activity.drawInterval = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
