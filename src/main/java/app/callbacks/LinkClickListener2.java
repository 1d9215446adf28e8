/*
 * Opens a URL with an ACTION_VIEW intent on click. Mode 1 rewrites it with app.buildUrl, mode 2
 * with app.buildLinkUrl, and any other mode uses it unchanged.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.elrenia.tingyin.MainActivity;

public class LinkClickListener2 implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final int mode;

    public LinkClickListener2(MainActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    public void onClick(View view) {
        // Failures, such as no installed app handling the link, are printed and otherwise ignored.
        try {
            String processedUrl = url;
            if (mode == 1) {
                processedUrl = activity.app.buildUrl(url);
            }
            if (mode == 2) {
                processedUrl = activity.app.buildLinkUrl(url);
            }
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(processedUrl)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
