/*
 * Feeds an integer text field into AudioPlayMediaActivity.silenceThreshold, with positive values
 * allowed only when feature bit 12 is enabled.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

/**
 * 阈值输入监听器：功能未订购时弹出订购提示并重置为 0
 */
public class MediaValueWatcher implements TextWatcher {
    public final AudioPlayMediaActivity activity;
    public final EditText editText;

    public MediaValueWatcher(AudioPlayMediaActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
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
            // Trimming lets " 7 " parse. Blank text is ignored, and non-numeric text throws inside
            // the try.
            String value = s.toString().trim();
            if (value == null || value.equals("")) {
                return;
            }
            int v = Integer.parseInt(value);
            // Resetting the text to "0" fires this watcher again; that pass is not gated, so
            // silenceThreshold ends at 0 after the prompt.
            if (v > 0 && AppHelper.isFeatureDisabled(12)) {
                AppHelper.showSubscribeDialog(activity.context);
                editText.setText("0");
                return;
            }
            activity.silenceThreshold = v;
            // Negative input passes the gate, so "-5" is stored and then clamped to 0.
            if (activity.silenceThreshold < 0) {
                activity.silenceThreshold = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
