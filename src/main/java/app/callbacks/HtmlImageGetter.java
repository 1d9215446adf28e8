/*
 * Supplies images for Html rendering from a local cache under AppCom.picPath, keyed by the URL
 * with ':' and '/' removed.
 */
package app.callbacks;

import android.graphics.drawable.Drawable;
import android.text.Html;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.MainActivity;

import java.io.File;

public class HtmlImageGetter implements Html.ImageGetter {
    public final MainActivity activity;
    public final int arg;
    public final String objectTag;

    public HtmlImageGetter(MainActivity activity, int arg, String objectTag) {
        this.activity = activity;
        this.arg = arg;
        this.objectTag = objectTag;
    }

    public Drawable getDrawable(String url) {
        // Any failure, including an unreadable file, leaves the result null.
        Drawable drawable = null;
        try {
            String fileName = url.replace(":", "").replace("/", "");
            String filePath = AppCom.picPath + fileName;
            File file = new File(filePath);
            // A missing file starts a background ImageDownloadTask and returns null, so the image
            // stays absent until the download posts its message carrying arg and objectTag.
            if (!file.exists()) {
                new Thread(new ImageDownloadTask(activity, url, arg, objectTag)).start();
                return null;
            }
            drawable = Drawable.createFromPath(filePath);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        } catch (Exception e) {
        }
        return drawable;
    }
}
