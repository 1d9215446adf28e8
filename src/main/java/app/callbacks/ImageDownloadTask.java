/*
 * Fetches one image with HTTP GET and a 5-second connect timeout, and stores it in AppCom.picPath
 * under the same derived name HtmlImageGetter checks. After a complete write it sends message 3 to
 * MainActivity's handler. That message has arg1 set to arg and obj set to objectTag, or to the
 * file path when objectTag is null. Failures and non-200 replies are only logged, and a partly
 * written file is deleted.
 */
package app.callbacks;

import android.os.Message;
import android.util.Log;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadTask implements Runnable {

    public final MainActivity activity;
    public final String url;
    public final int arg;
    public final String objectTag;

    public ImageDownloadTask(MainActivity activity, String url, int arg, String objectTag) {
        this.activity = activity;
        this.url = url;
        this.arg = arg;
        this.objectTag = objectTag;
    }

    @Override
    public void run() {
        String fileName = this.url.replace(":", "").replace("/", "");
        String filePath = AppCom.picPath + fileName;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            URL imgUrl = new URL(this.url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Only status 200 writes a file; any other code is logged below and no message is
            // sent.
            if (200 == conn.getResponseCode()) {
                is = conn.getInputStream();
                File file = new File(filePath);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = is.read(buffer);
                    // read returns -1 at end of stream.
                    if (len <= -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
                fos.close();
                fos = null;// whole: only a file left open below is partial and deleted
                Log.d("imgdowned", url);
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = arg;
                msg.obj = (this.objectTag == null) ? filePath : this.objectTag;
                activity.handler.sendMessage(msg);
                return;
            }
            Log.d("conn", "" + conn.getResponseCode());
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e("IOerr", "" + ioe.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("err", "" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                new File(filePath).delete();
            }
            // disconnect runs on every path, releasing the connection even after a failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
