package app.callbacks;

import android.graphics.drawable.Drawable;
import android.text.Html;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.MainActivity;

import java.io.File;

public class HtmlImageGetter implements Html.ImageGetter {
    public final MainActivity activity;
    public final int imageSize;
    public final String tag;

    public HtmlImageGetter(MainActivity activity, int imageSize, String tag) {
        this.activity = activity;
        this.imageSize = imageSize;
        this.tag = tag;
    }

    public Drawable getDrawable(String url) {
        Drawable drawable = null;
        try {
            String fileName = url.replace(":", "").replace("/", "");
            String filePath = AppCom.placeholder + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                new Thread(new ImageDownloadTask(activity, url, imageSize, tag)).start();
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
