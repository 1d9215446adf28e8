/*
 * Opens the app's shared SQLite database at startup and builds signed server links. loadUserTokens
 * keeps a two-part token, created once and stored in preferences. buildUrl and buildLinkUrl join
 * appId, the first token and a clock shifted by timeOffset, then add an MD5 of that text plus the
 * second token and a fixed suffix. The static database is opened in onCreate and closed in
 * onTerminate.
 */
package cn.elrenia.tingyin;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.callbacks.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class AppCom extends Application
{
    public static String appId,   picPath="";
    public static int   timeOffset, reserved4a,reserved4b,spareInt;
    public static SQLiteDatabase database;
    public String[] loadUserTokens() { //返回 String[2] {time,rand}，首次生成后保存在 info/ut

        SharedPreferences dhc=getSharedPreferences("info",MODE_PRIVATE);
        String str	=dhc.getString("ut","");
        if (str.equals("")) {
            long mils=System.currentTimeMillis();
            int time =(int)( mils/1000 );
            // mils%1000 is 0..999 and nextFloat is in [0,1), so the result stays under 1e9 and
            // fits an int; for example 123 and 0.5 give 123,500,000.
            int rand=(int)( (mils%1000+new SecureRandom().nextFloat())*1000000 );
            str=time+","+rand;
            SharedPreferences.Editor ed=dhc.edit();
            ed.putString("ut",str);
            ed.apply();
        }
        // The stored value always has one comma, so this gives {time, rand}.
        return str.split(",");
    }

    public void openDatabase() {
        database = SQLiteDatabase.openOrCreateDatabase(getFilesDir() + "/0.db", null);
        //创建table
        database.execSQL("create table if not exists gnt (t0 Integer primary key, lei Integer default 0, jiage Integer default 0, gn Integer default 0, tlei Integer default 0, "
                +" payx Integer default 0,sfj Integer default 0, sft Integer default 0, tend Integer default 0, ddID Integer default 0, bz text default '')");
    }
    public String buildUrl(String url) { // 纯数字用urlid，否则url编码后作为toUrl；末尾附签名
        long Tim=System.currentTimeMillis()/1000+AppCom.timeOffset ;
        String[] sa=loadUserTokens();
        // Only a non-empty run of digits matches, since "+" needs at least one digit.
        if (url.matches("[0-9]+")) {
            String base="http://app-server.example/app/2/serv.php?urlid="+url +"&app=2,"+AppCom.appId+","+sa[0]+","+Tim;
            return base+","+AppHelper.md5Hex(base+sa[1]+"YOUR_SIGN_SALT");
        }
        String base="http://app-server.example/app/2/serv.php?app=2,"+AppCom.appId+","+sa[0]+","+Tim+"&toUrl=";
        try {
            // The signature covers the raw url, but the link carries its URL-encoded form.
            return base+URLEncoder.encode(url,"UTF-8")+"&sign="+AppHelper.md5Hex(base+url+sa[1]+"YOUR_SIGN_SALT");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d("URLEncodeErr",""+e.getMessage());
            return base+url+"&sign="+AppHelper.md5Hex(base+url+sa[1]+"YOUR_SIGN_SALT");
        }
    }

    public String buildLinkUrl(String url) { // 纯数字用urlid，否则在url后追加#app,2,...；末尾附签名
        long Tim=System.currentTimeMillis()/1000+timeOffset;
        String[] sa=loadUserTokens();
        String base;
        if (url.matches("[0-9]+")) base="http://app-server.example/app/2/serv.php?urlid="+url+"&app=2,"+appId+","+sa[0]+","+Tim;
        else base=url+"#app,2,"+appId+","+sa[0]+","+Tim;
        return base+","+AppHelper.md5Hex(base+sa[1]+"YOUR_SIGN_SALT");
    }
    @Override public void onCreate() {
        super.onCreate();
        openDatabase();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null check covers the case where onCreate never opened the database.
        if(database!=null) database.close();
    }
}
