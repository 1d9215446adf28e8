/*
 * Hosts the app's main screen: it wires buttons to the recording and playback features, shows a
 * one-time agreement dialog, requests runtime permissions and then either shows local help text or
 * contacts the server. A start runs onStart, then requestPermissions (directly or through the
 * permission result), then startUpdateCheck, which sets the picture cache path and opens the
 * database before anything uses them. The server reply comes back through ServerRequestTask and is
 * parsed by handleServerMessages, which updates statusText, logText or imageView and stores some
 * records in the servmsg table. The handler lets worker threads change those same views on the UI
 * thread.
 */
package cn.elrenia.tingyin;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.callbacks.AgreementClickListener;
import app.callbacks.AppHelper;
import app.callbacks.ExitDialogListener;
import app.callbacks.HtmlImageGetter;
import app.callbacks.ImageDownloadTask;
import app.callbacks.LinkClickListener2;
import app.callbacks.MainAgreementClickListener;
import app.callbacks.MainMovementMethod;
import app.callbacks.MainMsgClickListener;
import app.callbacks.MainPrivacyClickListener;
import app.callbacks.OpenAudioPlayClickListener;
import app.callbacks.OpenAudioPlayMediaClickListener;
import app.callbacks.OpenAudioRecord1ClickListener;
import app.callbacks.OpenMediaPlay1ClickListener;
import app.callbacks.OpenMediaRecordClickListener;
import app.callbacks.StatsReportTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public String versionName = "";
    public SQLiteDatabase database = null;
    public Context context;
    public TextView statusText, logText;
    public ImageView imageView;
    public AppCom app;
    /**
     * Created during field initialisation, so it is bound to the main thread's looper and its code
     * always touches views on the UI thread. Only what == 3 is handled; arg1 picks the action: 1
     * shows a Bitmap, 4 shows an image from a URI string, 2 appends text plus a random footer
     * line, and 3 or 5 replace statusText or logText with HTML.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    switch (msg.arg1) {
                        case 1:
                            imageView.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 4:
                            imageView.setImageURI(Uri.parse((String) msg.obj));
                            break;
                        case 2:{
                            String urls[]={
                                    "By <a href='http://author.example/?from=app,2'>author.example</a> @ <a href='http://www.portal.example/?from=app,2'><img src='http://img.portal.example/pic/logo256.gif'/>portal.example</a> <a href='http://www.search.example/?from=app,2'>search.example</a>",
                                    "<a href='http://www.search.example/?from=app,2'>5家搜索帮咱一起搜，质量好，效率高~</a>",
                                    "<a href='http://www.portal.example/urls/?from=app,2'>portal 网址导航</a>",
                                    "本APP遵从<a href='http://portal.example/101/?from=app,2'>《知识应用与回报协议》</a>",
                                    "<a href='http://www.portal.example/html/donate.html?from=app2,1'>赏捐tip,donate</a>",
                                    "<a href='http://www.portal.example/xinxi/?from=app,2'>信息发布、定制、订阅</a>",
                                    "<a href='http://www.portal.example/qiye/?from=app,2'>企业信息化、自动化、生产线定制</a>",
                                    "<a href='http://www.portal.example/app/?from=app2'>软件开发定制</a> <a href='http://www.portal.example/liuyan/?from=app2'>留言 反馈</a>",
                                    "打开网络，及时获取消息、通知、版本更新等",
                            };
                            try {
                                logText.append("\n"+msg.obj+"\n\n");

                                // nextInt(9) returns 0 to 8, which matches the nine entries of
                                // urls exactly, so adding or removing an entry means changing this
                                // bound too.
                                logText.append(Html.fromHtml(urls[(new Random()).nextInt(9)], AppHelper.imgGetter, null));
                                logText.setLinksClickable(true);
                                logText.setMovementMethod(LinkMovementMethod.getInstance());
                                logText.append("\n");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        }
                        case 3:
                        case 5: {// 3: statusText, 5: logText
                            TextView v = msg.arg1 == 3 ? statusText : logText;
                            // The getter receives arg1 and the raw HTML as well as the activity,
                            // so it knows which view and which source text the images belong to.
                            v.setText(Html.fromHtml((String) msg.obj, new HtmlImageGetter(MainActivity.this, msg.arg1, (String) msg.obj), null));
                            v.setLinksClickable(true);
                            v.setMovementMethod(LinkMovementMethod.getInstance());
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a server-supplied picture in v, from the cache when a non-empty cached file exists and
     * otherwise through a background ImageDownloadTask. Relies on startUpdateCheck having set
     * AppCom.picPath. When url is given, a tap opens it in a viewer: urlType 1 passes it through
     * app.buildUrl, 2 through app.buildLinkUrl, and any other value uses it unchanged.
     */
    public void loadImage(ImageView v, String str, final String url, final int urlType) {
        if (v == null) {
            return;
        }
        if (url != null && !url.equals("")) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = url;
                    if (urlType == 1) link = app.buildUrl(link);
                    if (urlType == 2) link = app.buildLinkUrl(url);
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
                }
            });
        }
        if (str != null && !str.equals("")) {
            boolean isUseCache = false;
            String filename = str.replace("/", "").replace(":", "");
            File file = new File(AppCom.picPath, filename);
            if (file.exists() && file.length() > 0) {
                isUseCache = true;
                try {
                    // The path is built by plain concatenation, so it only works because picPath
                    // already ends with a separator.
                    v.setImageURI(Uri.parse(AppCom.picPath + filename));
                    Log.i("imgusecache", filename);
                } catch (Exception ex) {
                    isUseCache = false;
                    ex.printStackTrace();
                    Log.e("imgloadcacheErr", filename + ex.getMessage());
                }
            }
            // A failed cache load also falls through to a fresh download.
            if (isUseCache == false) {
                new Thread(new ImageDownloadTask(this, str, 4, null)).start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        context = this;

        app = (AppCom) getApplication();

        prefs = getSharedPreferences("info", MODE_PRIVATE);

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // appId and reserved4a are set before the suffix is parsed, so a non-numeric suffix,
            // which makes parseInt throw into the catch, leaves them set and reserved4b unchanged.
            versionName = pi.versionName;
            AppCom.appId = versionName;
            AppCom.reserved4a = pi.versionCode;
            int p = versionName.indexOf("_");
            // Only a '_' after the first character counts: for a versionName "abc_7" p is 3 and
            // reserved4b becomes 7, while "_7" or a name with no '_' is ignored.
            if (p > 0) {
                AppCom.reserved4b = Integer.parseInt(versionName.substring(p + 1));
            }
            Log.i("appver", versionName + "," + AppCom.appId + "," + AppCom.reserved4a + "," + AppCom.reserved4b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        statusText = (TextView) findViewById(R.id.textView28);
        logText = (TextView) findViewById(R.id.textView29);
        imageView = (ImageView) findViewById(R.id.imageView8);

        Button btn = (Button) findViewById(R.id.button0);
        btn.setOnClickListener(new OpenMediaRecordClickListener(this));
        btn = (Button) findViewById(R.id.button2);
        btn.setOnClickListener(new OpenAudioRecord1ClickListener(this));
        btn = (Button) findViewById(R.id.button3);
        btn.setOnClickListener(new OpenAudioPlayClickListener(this));
        btn = (Button) findViewById(R.id.button4);
        btn.setOnClickListener(new OpenMediaPlay1ClickListener(this));
        btn = (Button) findViewById(R.id.button7);
        btn.setOnClickListener(new OpenAudioPlayMediaClickListener(this));
        btn = (Button) findViewById(R.id.button8);
        btn.setOnClickListener(new MainMsgClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                startUpdateCheck();
                break;
            case 100:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so until the user agrees the
        // dialog appears again on each start. After that, each start goes through
        // requestPermissions and startUpdateCheck, which reopens the database that onStop closed.
        boolean hasShowXieyi = prefs.getBoolean("agreeXieyi", false);
        if (!hasShowXieyi) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.xieyiyinsizc, null);

            TextView txtXieyi, txtZhengce, txtShuoming;
            txtXieyi = (TextView) dialogView.findViewById(R.id.textView22);
            txtZhengce = (TextView) dialogView.findViewById(R.id.textView23);
            txtShuoming = (TextView) dialogView.findViewById(R.id.textView24);
            txtXieyi.setOnClickListener(new MainAgreementClickListener(this, txtShuoming));
            txtZhengce.setOnClickListener(new MainPrivacyClickListener(this, txtShuoming));

            txtShuoming.setMovementMethod(new MainMovementMethod(this));
            loadHtmlAsset("html/userxieyi.html", txtShuoming, false);//加载协议说明

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            // The dialog cannot be dismissed with back or an outside tap, so the user must pick
            // one of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("同意", new AgreementClickListener(this));
            builder.setNegativeButton("取消", new ExitDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            requestPermissions();
        }
    }

    /**
     * Checks each needed permission; if any is denied, all of them are requested together with
     * request code 1, and onRequestPermissionsResult then starts the update check. When nothing is
     * denied, the check starts at once.
     */
    public void requestPermissions() {
        String[] permissionsNeed = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK};
        int[] permissions = {0, 0, 0, 0, 0};
        boolean notshoudong = false;
        for (int i = 0; i < permissionsNeed.length; i++) {
            permissions[i] = checkCallingOrSelfPermission(permissionsNeed[i]);
            if (permissions[i] == PackageManager.PERMISSION_DENIED) {
                Log.i("needPermission", permissionsNeed[i] + "," + permissions[i]);
                notshoudong = true;
            }
        }
        if (notshoudong) {
            ActivityCompat.requestPermissions(this, permissionsNeed, 1);//申请授权
        } else startUpdateCheck();
    }

    /**
     * Downloads one URL off the UI thread and hands the text to handleServerMessages on the UI
     * thread. The time and nonce that were signed into the request are kept in fields so the reply
     * can be checked against them. requestMode above 0 lets one time-resync retry happen.
     */
    public class ServerRequestTask extends AsyncTask {
        public int requestType = 0;
        public int requestMode = 0;
        public int requestTime = 0;
        public int requestNonce = 0;

        public ServerRequestTask(int type, int mode, int time, int nonce) {
            this.requestType = type;
            this.requestMode = mode;
            this.requestTime = time;
            this.requestNonce = nonce;
        }

        @Override
        public Object doInBackground(Object[] object) {
            // Only the first URL passed to execute is downloaded.
            String urls[] = (String[]) object;
            Log.d("url", urls[0]);
            String str = new AppHelper().downString(urls[0]);

            return str;
        }

        @Override
        public void onPostExecute(Object o) {
            String re = (String) o; //返回值
            super.onPostExecute(re);

            try {
                // A null or empty reply is dropped silently, so a failed download produces no
                // visible change.
                if (re == null || re.equals("") || re.length() <= 0) return;

                Log.d("re", re);

                // Only requestType 2 is processed; any other type ignores the reply.
                if (requestType == 2) {
                    handleServerMessages(re, requestMode, requestTime, requestNonce);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits the reply on ';' into records, each handled inside its own try, so a bad or empty
     * record (charAt(0) throws on "") is skipped and the rest still run. Records starting with 'e'
     * or "t:" adjust the clock offset; the others are comma-separated: type first, then for types
     * below 101 optional hours, zhifou and target, and the last two fields are text and url.
     */
    public void handleServerMessages(String reply, int mode, int time, int nonce) {
        String t[] = reply.split(";");
        for (String str : t) {
            try {
                int msgType = 0, zhifou = 1, target = 0, hours = 0;
                if (str.charAt(0) == 'e') {
                    if (str.indexOf("err:t:") == 0) {
                        // The offset is server time minus local seconds: server 1000 against local
                        // 990 gives 10, which later requests add to the local clock.
                        AppCom.timeOffset = Integer.parseInt(str.substring(6)) - (int) (System.currentTimeMillis() / 1000L);
                        // Only a request made with mode above 0 retries, and the retry uses mode
                        // 0, so a second time error cannot cause another request.
                        if (mode > 0) {
                            long now = System.currentTimeMillis();
                            int t1 = (int) (now / 1000) + AppCom.timeOffset;
                            now %= 1000;
                            int r = (int) ((now + new Random().nextFloat()) * 1000000);
                            new ServerRequestTask(2, 0, t1, r).execute(new String[]{"http://www.portal.example/app/2/serv.php?" + buildServerUrl(t1, r, true)});
                        }
                    }
                    continue;
                } else if (str.indexOf("t:") == 0) {
                    AppCom.timeOffset = Integer.parseInt(str.substring(2)) - (int) (System.currentTimeMillis() / 1000L);
                    continue;
                }
                String logs[] = str.split(",");
                int logsLen = logs.length;
                if (logsLen < 2) continue;
                try {
                    msgType = Integer.parseInt(logs[0]);
                    // Each optional field is read only when enough fields remain to keep the final
                    // two for text and url. For "2,5,1,0,Hi,u" (6 fields) hours is 5, zhifou 1 and
                    // target 0; "2,Hi,u" keeps the defaults 0, 1 and 0.
                    if (msgType < 101) {
                        if (logsLen > 2) hours = Integer.parseInt(logs[1]);
                        if (logsLen > 3) zhifou = Integer.parseInt(logs[2]);
                        if (logsLen > 4) target = Integer.parseInt(logs[3]);
                    }
                } catch (Exception ex) {
                    // fields that fail to parse keep their defaults
                }

                // target 0 (also the value kept when parsing fails, and always the value for type
                // 101) writes to statusText; any other value writes to logText.
                TextView v = target == 0 ? statusText : logText;
                try {
                    ContentValues values = new ContentValues();
                    values.put("lei", msgType);
                    values.put("zf", zhifou);
                    switch (msgType) {
                        case 2:
                            if (v != null) {
                                // The text is only shown when non-empty, but the click handler is
                                // always replaced with one that opens the last field.
                                int i = logsLen - 2;
                                if (logs[i] != null && !logs[i].equals("")) {
                                    v.setText(logs[i]);
                                }
                                v.setOnClickListener(new LinkClickListener2(this, logs[logsLen - 1], zhifou));
                            }
                            values.put("str", logs[logsLen - 2]);
                            values.put("url", logs[logsLen - 1]);
                            break;
                        case 3:
                            loadImage(imageView, logs[logsLen - 2], logs[logsLen - 1], zhifou);
                            values.put("str", logs[logsLen - 2]);
                            values.put("url", logs[logsLen - 1]);
                            break;
                        case 4:
                            // The greedy prefix takes every leading "digits," group, so for
                            // "4,0,1,1,<b>a,b</b>" group 2 is "<b>a,b</b>". Unlike types 2 and 3,
                            // commas inside the HTML survive this way.
                            Pattern p = Pattern.compile("^(\\d+,)+(.+)$");
                            Matcher m = p.matcher(str);
                            m.find();
                            String row = m.group(2);
                            // Passes 3 or 5, the same codes the handler uses, so the getter refers
                            // to the view that is actually being filled.
                            v.setText(Html.fromHtml(row, new HtmlImageGetter(this, target == 0 ? 3 : 5, row), null));
                            values.put("str", row);
                            break;
                        case 101:
                            if (logsLen >= 3) {
                                String[] tokens = getAppParams();
                                // The expected value is an MD5 over "101,", the value, the three
                                // user tokens, and the time and nonce of this request, so a reply
                                // copied from another request fails the check. A match stores the
                                // value in AppCom.spareInt.
                                if (logs[2].equals(AppHelper.md5Hex("101," + logs[1] + "," + tokens[0] + tokens[1] + tokens[2] + String.valueOf(time) + String.valueOf(nonce)))) {
                                    AppCom.spareInt = Integer.parseInt(logs[1]);
                                } else {
                                    Toast.makeText(getApplicationContext(), "err:gn功能2", Toast.LENGTH_LONG).show();
                                    String appVersion = AppCom.appId;
                                    Log.d("n", logsLen + ":" + str);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "err:gn功能1", Toast.LENGTH_LONG).show();
                                String appVersion = AppCom.appId;
                                Log.d("n", logsLen + ":" + str);
                            }
                            break;
                        default:
                            break;
                    }
                    v.setLinksClickable(true);
                    v.setMovementMethod(LinkMovementMethod.getInstance());

                    // t1 is the expiry time from the hours field, 0 when none is given
                    int now = (int) (System.currentTimeMillis() / 1000L);
                    // hours 5 gives now + 18000 seconds; zero or negative hours store 0.
                    int expire = hours <= 0 ? 0 : hours * 3600 + now;
                    values.put("t1", expire);

                    // Only types 1 to 5 are saved, so type 101 and unknown types are never
                    // inserted.
                    if (msgType > 0 && msgType < 6) {//保存到数据库
                        database.insert("servmsg", null, values);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Builds the request query: ';'-separated fields (protocol numbers, versionName, tokens 0 and
     * 2, SDK level, build fingerprint), then either ";0" or the nonce and the ddIDs of gnt rows
     * whose tend is after time, with their own MD5 over those ids, the tokens and time. appct
     * picks the form: "app=" prefix with "&t=time&sign=", or ';' separators. The final MD5 covers
     * everything built so far, including the time.
     */
    public String buildServerUrl(int time, int nonce, boolean appct) {
        String data = "", finish = "";
        String sApp = appct ? "app=" : "";
        String token[] = getAppParams();
        StringBuilder sb = new StringBuilder();
        sb = sb.append(sApp).append("2;2;").append(versionName).append(";").append(token[0]).append("_").append(token[2]).append(";1;").append(Build.VERSION.SDK_INT).append(";").append(Build.FINGERPRINT);
        // The nonce leads the id list: nonce 42 with rows "a" and "b" gives "42,a,b,", and that
        // exact string, trailing comma included, is hashed.
        String ddids = nonce + ",";
        // Reads through AppCom.database, not this activity's database field.
        Cursor c = AppCom.database.query("gnt", new String[]{"ddID", "lei", "gn", "tlei", "sfj"}, "tend>" + time, null, null, null, null);
        if (c == null || c.getCount() <= 0) {
            sb = sb.append(";0");
        } else {
            while (c.moveToNext()) {
                finish = c.getString(0);
                ddids = ddids + finish + ",";
                data = data + c.getInt(2) + "," + c.getInt(3) + ",";
            }
            sb.append(";").append(ddids);
            sb.append(AppHelper.md5Hex(ddids + token[0] + token[1] + token[2] + time));
        }
        if (c != null) c.close();
        String signed;
        StringBuilder url;
        if (appct) {
            signed = sb.toString() + "&t=" + time;
            url = new StringBuilder(signed).append("&sign=");
        } else {
            signed = sb.toString() + ";" + time;
            url = new StringBuilder(signed).append(";");
        }
        return url.append(AppHelper.md5Hex(signed + "YOUR_SIGN_SALT")).toString();
    }

    /**
     * Reads a UTF-8 asset and shows it as HTML, replacing or appending to txtOut. When the asset
     * cannot be read, or is empty, the view is left unchanged.
     */
    public final void loadHtmlAsset(String asset, TextView txtOut, boolean append) {
        String html = null;
        try {
            InputStream in = getAssets().open(asset);
            html = readStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            html = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            html = null;
        }

        // only when the asset was read successfully
        if (html != null && !html.equals("")) {
            Spanned str = Html.fromHtml(html, AppHelper.imgGetter, null);
            if (!append) txtOut.setText(str);
            else txtOut.append(str);
            txtOut.setLinksClickable(true);
            txtOut.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Must run before loadImage or handleServerMessages, because it sets the picture path and
     * opens the database they use. Without a usable third token (absent, empty or "0") it shows
     * the version and help text and sends a statistics report; otherwise it sends a server request
     * with mode 1.
     */
    public void startUpdateCheck() {

        AppCom.picPath = AppHelper.resolveStorageDir("pic/", this);

        database = AppHelper.openDatabase(database, context);

        boolean isLogined = true;
        String[] tokens = getAppParams();

        if (tokens.length < 3 || tokens[2].equals("") || tokens[2].equals("0")) isLogined = false;

        if (!isLogined) {
            logText.append("\n" + "本APP版本：" + versionName + "\n");
            loadHtmlAsset("html/shuoming.html", logText, true);//加载说明
            // Set after loadHtmlAsset, so it replaces the link movement method that loadHtmlAsset
            // installs on logText.
            logText.setMovementMethod(ScrollingMovementMethod.getInstance());//可滚动
            new Thread(new StatsReportTask(this, 1)).start();
        } else {
            long now = System.currentTimeMillis();
            // t1 is the local time in seconds corrected by the last server offset.
            int t1 = (int) (now / 1000) + AppCom.timeOffset;
            now %= 1000;
            // The nonce is the current millisecond, 0 to 999, plus a random fraction, times one
            // million: millisecond 123 and fraction 0.5 give 123500000, below the int limit for
            // every input.
            int r = (int) ((now + new Random().nextFloat()) * 1000000);
            new ServerRequestTask(2, 1, t1, r).execute(new String[]{"http://www.portal.example/app/2/serv.php?" + buildServerUrl(t1, r, true)});
        }
    }

    /**
     * Returns the whole stream with each line ending in "\n", so any non-empty result ends with a
     * newline and an empty stream gives "". A read error returns the lines read so far. The stream
     * is not closed here; callers close it.
     */
    public static String readStream(InputStream inStream) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader buffReader = new BufferedReader(reader);

        String line = null;
        StringBuilder result = new StringBuilder("");
        try {
            while ((line = buffReader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Log.i("uri", uri.toString());
                            // Only the read and write grant flags from the result are kept,
                            // because takePersistableUriPermission accepts only those.
                            int flag = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(uri, flag);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The chosen location is stored under "sharepath" so later starts can
                            // reuse it.
                            editor.putString("sharepath", uri.toString());
                            editor.apply();
                        }
                    }
                }
                break;
            default:
        }

        // Runs for every result code and request code, including a cancelled picker.
        startUpdateCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing here pairs with startUpdateCheck reopening the database on the next start;
        // handleServerMessages catches the exception if a late reply arrives after this.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Callers read indices 0 to 2 of the result; only startUpdateCheck checks the length first.
     */
    public String[] getAppParams() {
        return app.loadUserTokens();
    }
}
