/*
 * Shows an information page with the app version, then either the UTID value or a notice that the
 * app must be online, and a button that opens JiageActivity. It also shows a list that every
 * onStart rebuilds from three sources. First comes a fixed set of labelled web links, then entries
 * stored in the ADs preferences, then up to 50 distinct HTML messages from the servmsg table.
 * onCreate must run first, because onStart relies on the context and AppCom application it stores.
 */
package cn.elrenia.tingyin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AppHelper;
import app.callbacks.LinkClickListener;
import app.callbacks.UrlClickListener;

import java.util.ArrayList;
import java.util.Map;

public class MsgActivity extends AppCompatActivity {
    public SQLiteDatabase database;
    public AppCom appCom;
    public Context context;
    @Override
    public void onStart() {
        super.onStart();
        // The returned handle replaces the field; the query below runs only if it is non-null and
        // open.
        database = AppHelper.openDatabase(this.database, this.context);
        final TextView textView=(TextView)findViewById(R.id.textView53);
        String txt=new StringBuilder("软件版本Ver：").append(AppCom.appId).toString();
        textView.setText(txt);
        String[] ut=appCom.loadUserTokens();

        // The UTID is shown only when the array has at least three entries and the third is
        // non-null, non-empty and not "0"; an array of length 2, for example, shows the notice
        // instead.
        if(ut.length<=2 || ut[2]==null||ut[2].equals("")||ut[2].equals("0")){
            textView.append("\n本APP需要连网使用，请联网后重新打开。");
        }else{
            txt= new StringBuilder("\n\nUTID: ").append(ut[2]).toString();
            textView.append(txt);
        }
        Button button=(Button)findViewById(R.id.button12);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MsgActivity.this.context, JiageActivity.class);
                MsgActivity.this.startActivity(intent);
            }
        });
        final LinearLayout linearLayout=(LinearLayout)findViewById(R.id.linearlayoutMsg);
        // Keeps the first two children and drops everything an earlier onStart added, so returning
        // to the activity does not duplicate the list.
        linearLayout.removeViews(2,linearLayout.getChildCount()-2);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,10,10);
        // Pairs of label and URL; each label becomes a clickable TextView whose UrlClickListener
        // receives the URL.
        String[][] ms={{"官方网站WebSite","http://www.site.example/app/2/?from=app2"},
                {"site.example","http://www.site.example/?from=app2"},
                {"search.example--5家搜索帮咱一起搜，质量好，效率高~","http://search.example/?from=app2"},
                {"《知识应用与回报协议》","http://www.site.example/101/?from=app2"},
                {"赏捐,tip,donate","http://www.site.example/html/donate.html?from=app2"},
                {"信息发布、定制、订阅","http://www.site.example/xinxi/?from=app2"},
                {"企业信息化、自动化、生产线定制","http://www.site.example/qiye/?from=app2"},
                {"软件开发定制","http://www.site.example/app/?from=app2"},
                {"留言 反馈","http://www.site.example/liuyan/?from=app2"},
                {"site 网址导航","http://www.site.example/urls/?from=app2"}
                };


        for(int i=0;i<ms.length;i++){
            TextView textView1=new TextView(this.context);
            String[] ss=ms[i];
            textView1.setText(ss[0]);
            textView1.setOnClickListener(new UrlClickListener(this,ss[1]));
            linearLayout.addView(textView1,params);
        }
        // Each preference key is handed to LinkClickListener and its value is shown as text; a
        // non-String value fails the cast, and only that entry is skipped.
        SharedPreferences sp=this.getSharedPreferences("ADs",Context.MODE_PRIVATE);
        Map map=sp.getAll();
        Log.d("ADs",""+map.size());
        for(Object k:map.keySet()){
            if(k instanceof java.lang.String){
                try {
                    String key = (String) k;
                    String str = (String) map.get(key);
                    Log.d(key, str);
                    TextView textView1 = new TextView(this.context);
                    textView1.setText(str);
                    textView1.setOnClickListener(new LinkClickListener(this, key));
                    linearLayout.addView(textView1, params);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        if(database!=null && database.isOpen()){
            // 未过期的服务器消息，最新的在前
            String sql=new StringBuilder("t1=0 or t1>").append(System.currentTimeMillis()/1000).toString();
            Cursor cursor=database.query("servmsg",new String[]{"t0","lei","str"}
                    ,sql,null,null,null,"t0 desc","50");
            Log.d("sel count",""+cursor.getCount());
            if(cursor.getCount()>0){
                ArrayList<String> strings=new ArrayList<String>();
                while(cursor.moveToNext()){
                    TextView textView1=new TextView(this.context);
                    try {
                        String s=cursor.getString(2);
                        // Messages with identical text are shown once; the first row read, the one
                        // with the highest t0, is the one kept.
                        if(strings.contains(s))continue;
                        strings.add(s);
                        // Only rows whose lei is 4 are displayed, as HTML with images from
                        // AppHelper.imgGetter and clickable links; other values reach the empty
                        // default and are dropped.
                        switch (cursor.getInt(1)){
                            case 4:
                                textView1.setText(Html.fromHtml(s,AppHelper.imgGetter,null));
                                textView1.setLinksClickable(true);
                                textView1.setMovementMethod(LinkMovementMethod.getInstance());
                                linearLayout.addView(textView1,params);
                            default:

                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }


            }
            cursor.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        this.context=this;
        // The cast requires the application object to be an AppCom, otherwise ClassCastException;
        // onStart depends on both fields set here.
        this.appCom=(AppCom) this.getApplication();
    }


}
