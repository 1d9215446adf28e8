/*
 * Watches the sample rate field and copies a positive whole number into the given RecorderConfig's
 * sampleRate.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 采样率输入监听器：输入的正整数设为录音采样率，空或非数字时保持原值
 */
public class SampleRateTextWatcher implements TextWatcher {
    public final RecorderConfig settings;

    public SampleRateTextWatcher(RecorderConfig settings) {
        this.settings = settings;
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
            // Surrounding spaces are trimmed, so " 8000 " parses. Empty or non-numeric text throws
            // and is only printed, which keeps the old rate.
            int value = Integer.parseInt(s.toString().trim());
            if (value > 0) {
                settings.sampleRate = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
