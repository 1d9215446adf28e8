/*
 * Watches the wave height field of the media player and stores its number in maxAmplitude, which
 * stays at least 1 after every edit.
 */
package app.main.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 幅高输入监听器：解析输入的整数作为波形满幅值，最小为 1
 */
public class MediaGainWatcher implements TextWatcher {
    public final AudioPlayMediaActivity activity;

    public MediaGainWatcher(AudioPlayMediaActivity activity) {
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
            // Empty text keeps the old value. Text that is not a number throws before the clamp,
            // is printed, and also keeps the old value.
            if (value != null && !value.equals("")) {
                activity.maxAmplitude = Integer.parseInt(value);
            }
            // Example: 0 or -7 gives 1, and the media test types 3000 and reads back 3000.
            if (activity.maxAmplitude < 1) {
                activity.maxAmplitude = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
