/*
 * On click, loads the user agreement asset into the given TextView through
 * MainActivity.loadHtmlAsset. It uses the same TextView as the privacy listener.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import cn.elrenia.tingyin.MainActivity;

/**
 * 服务协议点击监听器——加载用户协议HTML
 */
public class MainAgreementClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView textView;

    public MainAgreementClickListener(MainActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        activity.loadHtmlAsset("html/userxieyi.html", textView, false);
    }
}
