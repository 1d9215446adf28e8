/*
 * Static helpers plus one per-instance download lock, shared by the activities and listeners. Html
 * image lookups read pictures from AppCom.picPath, downString fetches one URL body at a time
 * through the isDown flag, and getStoragePath picks the root folder that openDatabase and the
 * record-path listeners build on. buildSignedUrl signs query strings through md5Hex, which uses
 * bytesToHex. isFeatureDisabled reads the feature bits in AppCom.spareInt, and callers use its
 * result to decide when to show showSubscribeDialog.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import app.text.StringHelper;
import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.JiageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppHelper {
    public static Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                source = source.replace(":", "");
                source = source.replace("/", "");

                String filepath = AppCom.picPath + source;
                File f = new File(filepath);
                if (!f.exists()) {
                    return null;
                }

                drawable = Drawable.createFromPath(filepath);
                if (drawable != null) {
                    drawable.setBounds(
                            0,
                            0,
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
            } catch (Exception e) {
            }
            return drawable;
        }
    };

    /**
     * True while downString has a request in progress; other calls on the same instance wait until
     * it drops back to false.
     */
    public boolean isDown = false;

    /**
     * Polls every 100 ms until no other download on this instance is running. For an HTTP 200 it
     * returns the body as a UTF-8 string; for any other status, a bad URL or an I/O failure it
     * returns null.
     */
    public synchronized String downString(String url) {
        HttpURLConnection conn = null;
        // 等待其他下载结束
        while (true) {
            try {
                if (isDown) {
                    Log.i("Hou getUrl", "isRunning");
                    Thread.sleep(100);
                } else {
                    break;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // An interrupted wait returns null at once without making a request.
                this.isDown = false;
                return null;
            }
        }

        isDown = true;
        String result = null;
        try {
            URL url1 = new URL(url);

            conn = (HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");

            // Any status other than 200 leaves result null, so callers see the same null as for a
            // network failure.
            if (200 == conn.getResponseCode()) {
                InputStream in = conn.getInputStream();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int line;
                while (-1 != (line = in.read(buf))) {
                    baos.write(buf, 0, line);
                    baos.flush();
                }
                // The body is decoded once, after it is fully buffered, so a multibyte UTF-8
                // character that straddles two 1024-byte reads stays intact.
                result = baos.toString("utf-8");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every exception is caught above, so this line always runs once the flag is set, and a
        // failed request never leaves later callers polling.
        this.isDown = false;
        if (conn != null) {
            conn.disconnect();
        }
        return result;
    }

    /**
     * The positive button opens JiageActivity from the given context; if that fails, the error is
     * logged under a tag that includes the caller's class name. The negative handler is empty, so
     * that button only dismisses the dialog. The context must be able to host a dialog window,
     * such as an Activity.
     */
    public static void showSubscribeDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("此功能需订购使用")
                .setPositiveButton("订购", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(context,
                                    JiageActivity.class);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("errstartjiage"
                                    + context.getClass().getSimpleName(),
                                    e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

    }

    /**
     * Writes each byte as two lowercase hex digits. Formatter treats a negative byte as unsigned,
     * so {0x0A, (byte) 0xFF} becomes "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        final StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (int i = 0, len = bytes.length; i < len; i++) {
            hexString.append(String.format("%02x", bytes[i]));
        }
        return hexString.toString();
    }

    /**
     * Reuses the handle if it is still open; otherwise it opens or creates 1.db under the storage
     * root and makes sure servmsg exists. Callers must store the returned handle, because
     * reassigning the parameter does not change their variable. If opening throws, the original
     * argument is returned, which may be null or closed.
     */
    public static SQLiteDatabase openDatabase(SQLiteDatabase db, Context con) {
        if (db != null && db.isOpen()) {
            return db;
        }

        try {
            String path = AppHelper.getStoragePath(con);

            db = SQLiteDatabase.openOrCreateDatabase(path + "1.db", null);
            String sql = "create table if not exists servmsg (t0 Integer primary key, t1 Integer default 0, lei Integer default 0, zf Integer default 1, str text default '', url text default '')";
            db.execSQL(sql);

            Log.i("db1", db.isOpen() ? "open" : "notopen");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    public static String getStoragePath(Context context) {
        return resolveStorageDir("", context);
    }

    /**
     * Picks the first usable root: a fixed folder on mounted external storage, then the app's
     * external files directory, then "test/" under the internal files directory. The root always
     * ends in '/', so subfolder is appended as it is and should carry its own trailing slash. The
     * full path is created if it is missing.
     */
    public static String resolveStorageDir(String subfolder, Context context) {
        String storagePath = "";
        try {

            String sdStatus = Environment.getExternalStorageState();
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                storagePath = Environment.getExternalStorageDirectory()
                        + "/cn/zen/TingYin/";
            }
        } catch (Exception e) {
            e.printStackTrace();
            storagePath = "";
        }

        if (storagePath.equals("")) {
            try {
                // getExternalFilesDir returns null when shared storage is unavailable, so the
                // value is checked before use.
                File externalDir = context.getExternalFilesDir(null);
                if (externalDir != null) storagePath = externalDir + "/";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (storagePath.equals("")) {
            storagePath = context.getFilesDir() + "/test/";
        }

        storagePath = storagePath + subfolder;

        try {
            File destDir = new File(storagePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("path", storagePath);
        return storagePath;
    }

    /**
     * 将秒数转换为【时:分:秒】格式的字符串。
     *
     * @param seconds 要转换的总秒数
     * @return 【时:分:秒】格式的字符串，如 01:03:08。<br />
     * 若秒数小于 0，则返回 null
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            return null;
        }
        // Example: 3725 s gives 5 remaining seconds and 62 minutes, which split into 2 minutes and
        // 1 hour, giving "01:02:05". Hours are not wrapped, so 360000 s gives "100:00:00".
        int remainSeconds = seconds % 60;
        int totalMinutes = seconds / 60;
        int remainMinutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        return (hours < 10 ? "0" + hours : hours) + ":"
                + (remainMinutes < 10 ? "0" + remainMinutes : remainMinutes)
                + ":" + (remainSeconds < 10 ? "0" + remainSeconds : remainSeconds);
    }

    /**
     * 判断指定位的功能是否未开通。
     *
     * @param bit 功能位索引
     * @return true 表示该功能需要订购才能使用
     */
    public static boolean isFeatureDisabled(int bit) {
        // Shift binds tighter than &, so this tests bit number 'bit' of AppCom.spareInt. For bit 6
        // the mask is 64, and a spareInt of 0x40 means the feature is on. Java keeps only the low
        // five bits of an int shift count, so bit 33 tests the same bit as bit 1.
        return (1 << bit & AppCom.spareInt) == 0;
    }

    /**
     * 返回给定字符串的 UTF-8 编码对应的 MD5 值（32 位十六进制小写字符串）。
     *
     * @param input 要计算 MD5 的原始字符串
     * @return MD5 串；输入为 null 或空串时原样返回，出错时返回 null
     */
    public static String md5Hex(String input) {
        if (input == null || input.equals("")) {
            return input;
        }
        String md5 = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes makes the result independent of the platform charset.
            // bytesToHex turns the 16-byte digest into 32 characters.
            byte[] md5bytes = md.digest(input.getBytes("UTF-8"));
            md5 = bytesToHex(md5bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 格式化文件大小为带单位的字符串（B / KB / MB / GB / TB）。
     *
     * @param fileS 文件大小（字节）
     * @return 格式化后的文件大小字符串，保留单位后缀
     */
    public static String formatFileSize(long fileS) {
        // Each step is a truncating division by 1024 and runs only while the value is above 5120.
        // So 6,000,000 becomes 5859 KB and then 5 MB, while 5000 stays "5000B". Negative sizes
        // stay in bytes.
        String fileSizeString = fileS + "B";
        if (fileS > 5 * 1024) {
            fileS >>= 10;
            fileSizeString = fileS + "KB";
        }
        if (fileS > 5 * 1024) {
            fileS >>= 10;
            fileSizeString = fileS + "MB";
        }
        if (fileS > 5 * 1024) {
            fileS >>= 10;
            fileSizeString = fileS + "GB";
        }
        if (fileS > 5 * 1024) {
            fileS >>= 10;
            fileSizeString = fileS + "TB";
        }
        return fileSizeString;
    }

    /**
     * 在参数串后追加时间戳和签名参数（由 md5Hex 计算）
     *
     * @param url 原始参数串
     * @param securityKey 参与签名的密钥
     * @return 带签名的参数串
     */
    public static String buildSignedUrl(String url, String securityKey) {
        // The timestamp is seconds since the epoch plus AppCom.timeOffset. It is appended before
        // signing, so the hash covers both the parameters and the timestamp, and the key goes only
        // into the hash, never into the output. Input "a=1" becomes "a=1&t=T&sign=" followed by
        // md5Hex of "a=1&t=T" plus the key.
        String url2 = StringHelper.newBuilderWith(url, "&t=").append(System.currentTimeMillis() / 1000 + AppCom.timeOffset).toString();
        url2 = StringHelper.newBuilderWith(url2, "&sign=").append(md5Hex(url2
                + securityKey)).toString();
        return url2;
    }
}
