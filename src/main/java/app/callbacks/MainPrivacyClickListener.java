/*
 * On click, loads the privacy statement asset into the given TextView through
 * MainActivity.loadHtmlAsset, replacing whatever that view showed before.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import cn.elrenia.tingyin.MainActivity;

/**
 * 隐私条款点击监听器——加载隐私声明HTML
 */
public class MainPrivacyClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView textView;

    public MainPrivacyClickListener(MainActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        activity.loadHtmlAsset("html/yinsizc.html", textView, false);
    }
}
