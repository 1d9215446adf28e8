/*
 * Parses a recorder screen's duration field into settings.duration, accepting a plain integer, a
 * product written with asterisks or a colon-separated time, and gates positive values behind
 * feature 0 or 2 depending on settings.activityName.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DurationTextWatcher implements TextWatcher {
    public final RecorderConfig settings;
    public final EditText text;
    
    public DurationTextWatcher(RecorderConfig settings, EditText text) {
        this.settings = settings;
        this.text = text;
    }
    
    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }
    
    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        int value = 0;
        String text = editable.toString().trim();
        try {
            if (text != null && !text.equals("")) {
                // Each factor is multiplied in, e.g. "565*8" gives 4520; an empty leading factor
                // as in "*3" fails to parse and yields 0.
                if (text.contains("*")) {// 是否为输入大小，比如：565*8，4*343
                    value = 1;
                    String[] ary = text.split("\\*");
                    for (int i = 0; i < ary.length; i++) {
                        value *= Integer.parseInt(ary[i]);
                    }
                } else {
                    if (text.contains(":")) {// 是否为书写时间格式，比如：3:22
                        // With limit 3 the first part is multiplied by 60 once for each part after
                        // it: "3:22" gives 3*60+22 = 202 and "1:02:03" gives 3723, while a fourth
                        // part stays inside the third piece and fails to parse.
                        String atime[] = text.split(":", 3);
                        value = Integer.parseInt(atime[0]);
                        if (atime.length > 1) value = value * 60 + Integer.parseInt(atime[1]);
                        if (atime.length > 2) value = value * 60 + Integer.parseInt(atime[2]);
                    } else {
                        value = Integer.parseInt(text);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Any parse failure resets value to 0 rather than keeping a partial product or sum.
            value = 0;
            e.printStackTrace();
        }
        
        if (value > 0 && ((settings.activityName.equals("MediaRecordActivity") && AppHelper.isFeatureDisabled(0)) || ((settings.activityName.equals("AudioRecordActivity") || settings.activityName.equals("AudioRecordActivity1")) && AppHelper.isFeatureDisabled(2)))) {
            // 试验版本，显示订阅提示
            AppHelper.showSubscribeDialog(settings.context);
            // The local text shadows the field, so this.text names the EditText; resetting it runs
            // this watcher again with "0".
            this.text.setText("0");
            return;
        }
        
        settings.duration = value;
    }
}
