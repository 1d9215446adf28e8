/*
 * Feeds an integer text field into AudioPlayActivity.dilvValue, with positive values allowed only
 * when feature bit 6 is enabled.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.elrenia.tingyin.AudioPlayActivity;

/**
 * 阈值输入监听器：功能未订购时弹出订购提示并重置为 0
 */
public class AudioValueWatcher implements TextWatcher {
    public final AudioPlayActivity activity;
    public final EditText editText;

    public AudioValueWatcher(AudioPlayActivity activity, EditText editText) {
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
            // dilvValue ends at 0 after the prompt.
            if (v > 0 && AppHelper.isFeatureDisabled(6)) {
                AppHelper.showSubscribeDialog(activity.context);
                editText.setText("0");
                return;
            }
            activity.dilvValue = v;
            // Negative input passes the gate, so "-5" is stored and then clamped to 0.
            if (activity.dilvValue < 0) {
                activity.dilvValue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
