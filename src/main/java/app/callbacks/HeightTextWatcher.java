/*
 * Text watcher that parses the typed number into the play activity's imageHeight and applies it as
 * the waveform view's minimum height.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elrenia.tingyin.AudioPlayActivity;

public class HeightTextWatcher implements TextWatcher{
    public final AudioPlayActivity activity;
    public HeightTextWatcher(AudioPlayActivity activity){
        this.activity=activity;
    }
    @Override
    public void beforeTextChanged(CharSequence  v, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        try {
            String valueStr = s.toString();
            // An empty field is skipped, so clearing the box keeps the last height.
            if (valueStr==null||valueStr.equals("")) return;
            // Non-numeric or out-of-int-range text throws NumberFormatException, which is caught
            // below and leaves imageHeight unchanged.
            activity.imageHeight = Integer.parseInt(valueStr);
            activity.waveformView.setMinimumHeight(activity.imageHeight);
        }catch (Exception e){e.printStackTrace();}
    }
}
