/*
 * Watches the step field and stores its number in the activity's stepBlocks. The fast forward and
 * step back buttons multiply that value by ten.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 进幅输入监听器：解析输入的整数作为快进快退的块数，最小为 1
 */
public class FrequencyTextWatcher2 implements TextWatcher {
    public final AudioPlayActivity activity;

    public FrequencyTextWatcher2(AudioPlayActivity activity) {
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
            // Empty text keeps the old step. Text that is not a number throws before the clamp, is
            // printed, and also keeps the old step.
            if (value != null && !value.equals("")) {
                activity.stepBlocks = Integer.parseInt(value);
            }
            // 0 or a negative number becomes 1, so a step moves at least ten blocks.
            if (activity.stepBlocks < 1) {
                activity.stepBlocks = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
