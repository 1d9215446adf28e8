/*
 * Parses the field's text as an integer and applies it to the media player activity as both mWaveH
 * and the cover view's minimum height.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.tingyin.AudioPlayMediaActivity;

// 调整音频Cover控件高度执行
public class HeightTextWatcher2 implements TextWatcher {
    public final AudioPlayMediaActivity activity;
    
    public HeightTextWatcher2(AudioPlayMediaActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        try {
            String text = editable.toString();
            // Empty text is skipped, and a non-numeric value throws into the catch below, so both
            // the stored value and the view keep their previous height.
            if (text != null && !text.equals("")) {
                // mWaveH is set before the view, so the stored value and the view's minimum
                // height stay equal.
                activity.mWaveH = Integer.parseInt(text);
                activity.coverView.setMinimumHeight(activity.mWaveH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
