/*
 * Lets the user pick features and a duration, prices the choice from unit prices sent by the
 * server, and records a hand-entered payment both in a local table and on the server. fetchPrices
 * starts a PriceTask whose reply fills featurePrices, durationRates, the price bounds and the
 * timing values; the checkbox and radio listeners then update featureMask and selectedDuration and
 * call calculatePayableAmount to refresh basePrice. A second, discount price arrives in a
 * TYPE_SESSION reply and is stored in the "syj" preference with two expiry times; while it holds,
 * basePriceMode is false and payments use savedMask and savedType. The shared updatingChecks flag
 * makes the listeners ignore changes the code makes itself. Submitting a payment inserts a "gnt"
 * row keyed by the current second, and the order reply later writes its order number into that
 * row.
 */
package cn.elrenia.tingyin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AppHelper;
import app.callbacks.PurchaseDialogListener;
import app.callbacks.PurchaseRequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JiageActivity extends AppCompatActivity {
    /**
     * Bounds the computed base price is clamped to. Both come from the price reply and stay 0
     * until it arrives.
     */
    public int minPrice=0, maxPrice=0;
    /**
     * Per-feature unit prices. Index x matches bit x of featureMask and the x-th entry of
     * checkBoxIds.
     */
    public float[] featurePrices=new float[18];
    /**
     * Multipliers for the six durations, indexed by selectedDuration in the same order as radioIds
     * and dayOptions.
     */
    public float[] durationRates=new float[6];
    public float multiplier=1;
    /**
     * selectedDuration is -1 until a duration radio button is chosen. The two minute values are
     * defaults that the price reply replaces.
     */
    public int selectedDuration=-1,refreshMinutes=30,durationMinutes=24;
    /**
     * 0x3ffff sets the 18 low bits, so every feature starts selected. The expiry fields hold Unix
     * seconds. payChannel stays -1 until a payment method is tapped, then becomes 7, 8 or 9.
     */
    public int featureMask=0x3ffff,baseExpireTime=0,vipExpireTime=0,payChannel=-1;
    public float basePrice=0,discountPrice=0;
    /**
     * basePriceMode false means the discount price, savedMask and savedType drive payment.
     * updatingChecks is raised while the code itself changes checkboxes or radio buttons.
     */
    public boolean basePriceMode=true,updatingChecks=false;
    /**
     * Day counts for each duration index. They are used to compute the order end time.
     */
    public int[] dayOptions={7,15,30,90,180,365};
    /**
     * Feature mask and duration index that belong to the stored discount price.
     */
    public int savedType=0,savedMask=0;

    public Context context;
    public SharedPreferences prefs;
    public AppCom appCom;
    /**
     * Array position is the bit index in featureMask. Reordering it changes which price each box
     * adds.
     */
    public final int[] checkBoxIds = new int []
            {R.id.checkBox5,R.id.checkBox6,R.id.checkBox7,R.id.checkBox8,R.id.checkBox9,R.id.checkBox10,
             R.id.checkBox11,R.id.checkBox12,R.id.checkBox13,R.id.checkBox14,R.id.checkBox15,
             R.id.checkBox16,R.id.checkBox17,R.id.checkBox18,R.id.checkBox19,R.id.checkBox20,R.id.checkBox21,  R.id.checkBox22};
    /**
     * The two groups together hold the six duration buttons. Checking one group clears the other.
     */
    private final  int[] RGID=new int[] {R.id.radiogroup1,R.id.radiogroup2};
    public final int[] radioIds=new int[]{R.id.radioButton,R.id.radioButton2,R.id.radioButton3,R.id.radioButton4,R.id.radioButton5,R.id.radioButton6};

    /**
     * Sums the prices of the set feature bits, scales the sum by the chosen duration rate and by
     * multiplier, and clamps it. Example: bits 0 and 2 at prices 5 and 8, rate 1.5, multiplier 1
     * give 13 × 1.5 = 19.5, which truncates to 19.
     */
    @SuppressLint("SetTextI18n")
    public void calculatePayableAmount(){
        // Nothing is computed before prices have loaded (featurePrices[0] still 0), before a
        // duration is chosen, or when that duration has no rate.
        if (this.featurePrices[0] <= 0 || this.selectedDuration < 0 || this.durationRates[this.selectedDuration] <= 0)
            return;
        // a is an int, so each += drops the fractional part of the running total.
        int a = 0;
        for (int x = 0; x < this.featurePrices.length; x++)
            if ((this.featureMask & (1 << x)) > 0)
                a += this.featurePrices[x];
        this.basePrice = (int) (a * this.durationRates[this.selectedDuration]*this.multiplier);
        if (this.basePrice < 0) return;
        // The minimum is applied first and the maximum last, so if maxPrice is below minPrice the
        // result is maxPrice.
        if (this.basePrice < this.minPrice)
            this.basePrice = this.minPrice;
        if (this.basePrice > this.maxPrice)
            this.basePrice = this.maxPrice;
        TextView v1 = (TextView) findViewById(R.id.textView35);
        v1.setText(new StringBuilder("基础价：￥").append(this.basePrice).toString());
    }

    @SuppressLint("SetTextI18n")
    public void renderPaymentInfo(float amount) {//显示应付账款等信息
        if (amount <= 0) return;
        // Math.round gives thousandths as an int and integer division by 10 drops the last digit,
        // so 19.987 becomes 19987, then 1998, then 19.98.
        amount = Math.round(amount * 1000) / 10 / 100F;
        // Also fills the amount field and puts the current time in the time field, in the same
        // pattern that the submit handler parses.
        Toast.makeText(getApplicationContext(),"请在下方付款",Toast.LENGTH_SHORT).show();
        ((TextView) findViewById(R.id.textView47)).setText("待付金额：￥"+amount+" 收款人：张三");
        ((EditText) findViewById(R.id.editTextNumber)).setText("" + amount);
        ((EditText) findViewById(R.id.editTextTime)).setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date()));
    }

    /**
     * The request names the user as session[0], with session[2] joined by an underscore when
     * present. session[1] goes to buildSignedUrl with the parameters, and the reply is handled in
     * PriceTask mode TYPE_GET_PRICE.
     */
    public void fetchPrices() {//从网络获取单价
        String[] session=appCom.loadUserTokens();
        String a="getdanjia="+session[0]+(session.length>2?"_"+session[2]:"")+","+AppCom.reserved4a+","+AppCom.reserved4b+",1,"+Build.VERSION.SDK_INT+","+Build.FINGERPRINT;
        String b="https://www.shop.example/app/2/jiage.php?"+AppHelper.buildSignedUrl(a,session[1]);
        new PriceTask(PriceTask.TYPE_GET_PRICE).execute(new String[]{b});
    }
    /**
     * Returns null when the text contains a single quote, double quote, comma, semicolon or
     * backslash; (?s) lets the check see past line breaks. Commas matter because the fields are
     * later joined with commas into one request value.
     */
    public String readField(EditText aa) {
        String b = aa.getText().toString();
        if (b.matches("(?s).*['\",;\\\\].*")) return null;
        else return b;
    }
    /**
     * Bit x of mask decides box x, so -1 checks all 18 boxes. While the flag is up, each checkbox
     * listener returns at once, so these changes do not pass through its featureMask update or
     * price recalculation.
     */
    public void setFeatureChecks(int mask) {//按隐藏码勾选/取消勾选功能checkbox
        updatingChecks =true;
        for (int x = 0; x < checkBoxIds.length; x++) {
            CheckBox cb = findViewById(checkBoxIds[x]);
            boolean checked = (mask & (1 << x)) > 0;
            cb.setChecked(checked);
        }
        updatingChecks =false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiage);
        context=this;
        // Any exception during setup is only logged, and the page stays open in whatever state
        // setup reached.
        try {
            appCom=(AppCom) this.getApplication();
            prefs = getSharedPreferences("info", Context.MODE_PRIVATE);
            bindListeners();
            bindPaymentViews();
            fetchPrices();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void bindListeners() {
        for (int checkBoxId : checkBoxIds) {
            CheckBox cb = findViewById(checkBoxId);

            //勾起/落功能时，更改价格
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    // Changes made by setFeatureChecks or by the radio handler are ignored here.
                    if (updatingChecks) return;
                    // The user is only warned; the mask below is still updated.
                    if (!basePriceMode&&vipExpireTime>0)
                        Toast.makeText(getApplicationContext(),"随缘价有效期，功能时长改变无效",Toast.LENGTH_LONG).show();

                    int checkID = checkBox.getId();//-1无效
                    int index;
                    for (index = 0; index < checkBoxIds.length; index++) {
                        if (checkBoxIds[index] == checkID)
                            break;
                    }
                    if (index < checkBoxIds.length) //已找到匹配
                        featureMask = isChecked ? (featureMask | 1 << index) : (featureMask & ~(1 << index));
                    calculatePayableAmount();
                }
            });

        }
        for (int aRGID : RGID) {
            //根据时长选择按钮更改账款
            RadioGroup rg = findViewById(aRGID);
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i)//i:选中按钮的ID
                {
                    Log.d("rg", radioGroup.getId() + "," + radioGroup.getCheckedRadioButtonId() + "," + i);
                    if (updatingChecks) return;
                    // clearCheck on a group calls this with no checked button, and the call stops
                    // here.
                    if (radioGroup.getCheckedRadioButtonId() == -1) return;//按钮本不存在，系统原因
                    // Unchecking a button also calls this listener with the old id; the test keeps
                    // only the button that is now checked.
                    if (radioGroup.getCheckedRadioButtonId() == i) {//新勾上的按钮还在
                        // Raised so that clearing the other group below does not run this handler
                        // again.
                        updatingChecks = true;
                        try {
                            int j;
                            for (j = 0; j < radioIds.length; j++) {
                                if (radioIds[j] == i)
                                    break;
                            }
                            if (j < radioIds.length) {
                                // The position in radioIds becomes the duration index used for
                                // durationRates, dayOptions and the order request.
                                selectedDuration = j;
                                Log.d("j", j + "/" + radioIds.length);
                                calculatePayableAmount();
                            }
                            //清除非本组之radiogroup按钮
                            for (int othergroup : RGID) {
                                if (othergroup != radioGroup.getId()) {
                                    RadioGroup otherRg = (RadioGroup) findViewById(othergroup);
                                    otherRg.clearCheck();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updatingChecks = false;
                    }
                }
            });

        }
        //以下实现随缘价的事件绑定
        final Button but1 = findViewById(R.id.button9);
        final Button but2 = findViewById(R.id.button10);
        but1.setOnClickListener(a-> {
            if (basePriceMode) {
                // A positive basePrice already implies loaded prices and a chosen duration, so
                // this mostly catches an empty feature selection.
                if (basePrice <= 0 || featureMask <= 0 || (featureMask & 0x0ffffff) == 0) {
                    Toast.makeText(context, "请先选好功能和时长", Toast.LENGTH_SHORT).show();//此处basePrice>0已隐含条件：各功能单价>0，时长单价>0
                    return;
                }
                basePriceMode = true;
                renderPaymentInfo(basePrice);
            }else
                Toast.makeText(getApplicationContext(),"随缘价有效价内暂不能按此价购买",Toast.LENGTH_SHORT).show();
        });
        but2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button label is the mode switch: after a discount price has been obtained or
                // restored it reads "随缘价买" and pays at that price; before that it asks for a new
                // price.
                if (but2.getText().toString().equals("随缘价买")) {
                    if (discountPrice <= 0) return;
                    basePriceMode = false;
                    renderPaymentInfo(discountPrice);
                } else {
                    if (basePrice <= 0 || featureMask <= 0 || (featureMask & 0x0ffffff) == 0) {
                        Toast.makeText(context, "请先选好功能和时长", Toast.LENGTH_SHORT).show();//此处basePrice>0已隐含条件：各功能单价>0，时长单价>0
                        return;
                    }
                    // Durations over 120 minutes are shown in whole hours: 150 becomes "2小时".
                    // Confirming hands control to PurchaseRequestListener.
                    new AlertDialog.Builder(context).setTitle("提醒").setMessage(new StringBuilder("请确认已选择好功能和时长，获取随缘价后有效期内功能时长均不能改变，每").append(refreshMinutes).append("分钟可获取一次，且").append(durationMinutes>120?""+(durationMinutes/60)+"小时":""+durationMinutes+"分钟").append("内将不能按照基础价支付。").toString())
                            .setPositiveButton("确认",new PurchaseRequestListener(JiageActivity.this)).setNegativeButton("取消",new PurchaseDialogListener(JiageActivity.this)).create()
                            .show();
                }
            }
        });
//以下恢复上次付款的情况，特殊处理（进入本页时的对应功能勾起）以及购买选项
        String syj = prefs.getString("syj", "");//随缘价，功能码，时长码，基础价恢复时间，随缘价失效时间
        if (!syj.equals("")) {
            String[] syjs = syj.split(",");

            this.discountPrice = Float.parseFloat(syjs[0]);
            // Returning here leaves the rest of this method, including the two radio button
            // bindings at its end, unrun.
            if (discountPrice<=0) return;
            this.savedMask = Integer.parseInt(syjs[1]);
            this.savedType=Integer.parseInt(syjs[2]);
            this.baseExpireTime=Integer.parseInt(syjs[3]);
            this.vipExpireTime=Integer.parseInt(syjs[4]);

            int now=(int)(System.currentTimeMillis()/1000);
            // While the lock lasts, the base-price button shows the time left. Example: 150
            // minutes left shows "2h小时后", and 90 shows "90分钟后".
            if (now<baseExpireTime){
                basePriceMode=false;
                int minutes=(baseExpireTime-now)/60;
                if (minutes>120)
                    but1.setText(new StringBuilder().append(minutes / 60).append("h小时后").toString());
                else
                    but1.setText(new StringBuilder().append(minutes).append("分钟后").toString());
            }
            // A still-valid discount price restores its label, mode and checked features. An
            // expired one zeroes vipExpireTime so the checkbox warning stops.
            if (now<vipExpireTime){
                but2.setText("随缘价买");
                ((TextView) findViewById(R.id.textView36)).setText(new StringBuilder("随缘价：￥").append(discountPrice).toString());
                basePriceMode=false;
                setFeatureChecks(savedMask);
            }else vipExpireTime=0;

        }
        //以下设置买全部功能和不能改变
        final RadioButton canChange=findViewById(R.id.radioButton10);
        final RadioButton cantChange=findViewById(R.id.radioButton11);
        canChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks the boxes whose bits are set in AppCom.spareInt.
                setFeatureChecks(AppCom.spareInt);
            }
        });
        cantChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int now=(int)(System.currentTimeMillis()/1000);
                // Uses the discount's feature mask while it is valid, otherwise -1, which checks
                // every box.
                setFeatureChecks(now<vipExpireTime?savedMask:-1);
            }
        });

    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public class PriceTask extends AsyncTask {
        static final int TYPE_DEFAULT = 0;
        static final int TYPE_GET_PRICE = 1;
        static final int TYPE_SESSION = 2;
        static final int TYPE_ORDER = 3;

        // timestamp is the t0 key of the local "gnt" row that an order reply updates.
        public int mode=TYPE_DEFAULT,timestamp=0;

        public PriceTask(int m){
            super();
            mode=m;
        }
        public PriceTask(int m,int t0){
            super();
            mode=m;
            timestamp=t0;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Log.d("url", url);
            // The whole reply body is returned as one string for onPostExecute.
            return new AppHelper().downString(url);
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = (String) o;
            Log.d("re", result);
            // An "err:" reply is shown in every mode and then still passes through the mode
            // branches below, which reject it by prefix except in TYPE_ORDER.
            if (result.startsWith("err:")) Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            if (mode==TYPE_GET_PRICE) {
                if (result.equals("") || result.indexOf("dj:") != 0) {
                    Toast.makeText(JiageActivity.this, "请重新进入本页", Toast.LENGTH_LONG).show();
                }else {
                    // After "dj:" come 18 feature prices, 6 duration rates, minPrice, maxPrice,
                    // refreshMinutes and durationMinutes (indices 0–27), an optional multiplier at
                    // 28, and six day labels at 29–34.
                    String[] objs = result.trim().substring(3).split(",");
                    int statPos = featurePrices.length + durationRates.length;
                    if (objs.length >= statPos + 4) {
                        for (int i = 0; i < featurePrices.length; i++) {
                            float a = Float.parseFloat(objs[i]);
                            // A negative feature price keeps the previous value. A duration rate
                            // is taken only when positive.
                            if (a >= 0)
                                featurePrices[i] = a;
                        }
                        for (int i = 0; i < durationRates.length; i++) {
                            float a = Float.parseFloat(objs[featurePrices.length + i]);
                            if (a > 0)
                                durationRates[i] = a;
                        }
                        minPrice = Integer.parseInt(objs[statPos]);
                        maxPrice = Integer.parseInt(objs[statPos + 1]);
                        refreshMinutes = Integer.parseInt(objs[statPos + 2]);
                        durationMinutes = Integer.parseInt(objs[statPos + 3]);
                        TextView tx1 = (TextView) findViewById(R.id.textView37);
                        tx1.setText(Html.fromHtml(new StringBuilder("注：<a href='http://www.shop.example/yx/syj/?from=app2'>随缘价</a>每").append(refreshMinutes).append("分钟可获取一次，选择随缘价后").append(durationMinutes > 120 ? "" + (durationMinutes / 60) + "小时" : "" + durationMinutes + "分钟").append("内将不能按照基础价支付。随缘价可能很高或很低，您可多试几次。").toString()));
                        tx1.setLinksClickable(true);
                        tx1.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    if (objs.length > statPos + 4)
                        multiplier=Float.parseFloat(objs[statPos + 4]);
                    // Index statPos + 4 holds the multiplier, so the labels start one position
                    // later.
                    int radioStatPos = statPos + 5;
                    if (objs.length >= radioStatPos + radioIds.length) {//如果有天数描述
                        for (int i = 0; i < radioIds.length; i++) {
                            RadioButton b = findViewById(radioIds[i]);
                            b.setText(objs[radioStatPos + i] + getString(R.string.day));
                            // The rate string is read again here, so a duration whose rate is zero
                            // or negative gets its button disabled even though durationRates kept
                            // its old value.
                            if (Float.parseFloat(objs[featurePrices.length + i]) <= 0) {//如果此时长价未定义
                                b.setChecked(false);
                                b.setEnabled(false);
                                b.setClickable(false);
                            }
                        }
                    }
                }
            }
            if (mode==TYPE_SESSION) {
                if (result.equals("") || result.indexOf("syj:") != 0) {
                    Toast.makeText(JiageActivity.this, "请重新获取随缘价", Toast.LENGTH_LONG).show();
                }else {
                    // Drops the "syj:" prefix; the rest must parse as a float or this throws.
                    result = result.trim().substring(4);
                    discountPrice = Float.parseFloat(result);
                    if (discountPrice <= 0) return;
                    int now=(int)(System.currentTimeMillis()/1000);
                    // The base price is locked for durationMinutes and the discount stays valid
                    // for refreshMinutes, both counted in seconds from now.
                    baseExpireTime=now+durationMinutes * 60;
                    vipExpireTime = now+refreshMinutes * 60;
                    // Stored with the current savedMask and savedType so that bindListeners can
                    // restore the state when the page is opened again.
                    prefs.edit().putString("syj",
                            discountPrice+","+savedMask+","+savedType+","+baseExpireTime+","+vipExpireTime
                    ).apply();

                    final Button but1 = findViewById(R.id.button9);
                    but1.setText(durationMinutes > 120 ? "" + (durationMinutes / 60) + "h小时后" : "" + durationMinutes + "分钟后");
                    final Button but2 = findViewById(R.id.button10);
                    but2.setText("随缘价买");
                    ((TextView) findViewById(R.id.textView36)).setText(new StringBuilder("随缘价：￥").append(discountPrice).toString());
                    basePriceMode = false;
                    renderPaymentInfo(discountPrice);
                }
            }
            if (mode==TYPE_ORDER) {
                Toast.makeText(JiageActivity.this, result, Toast.LENGTH_LONG).show();
                // An accepted reply looks like "ok<number>,...", for example "ok1234,received",
                // which gives order number 1234.
                if (result.indexOf("ok") == 0) {
                    int pos=result.indexOf(",");
                    if (pos>0) {
                        int ddID=Integer.parseInt(result.substring(2, pos));// 保存单号
                        if (ddID>0) {
                            ContentValues c = new ContentValues();
                            c.put("ddID", ddID);
                            // The row is found by the t0 second stored when the payment was
                            // submitted.
                            AppCom.database.update("gnt", c, "t0=" + timestamp, null);
                        }
                    }
                }
                ((TextView)findViewById(R.id.textView49)).setText(result);//将返回的文字留在页面上
            }
        }

    }

    //设置付款方式及提交付款信息
    public void bindPaymentViews() {
        final TextView tx1 = findViewById(R.id.textView48);
        final ImageView img1 = findViewById(R.id.imageView9);
        final RadioButton radio1 = findViewById(R.id.radioButton7);
        final RadioButton radio2 = findViewById(R.id.radioButton8);
        final RadioButton radio3 = findViewById(R.id.radioButton9);
        radio1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { //点击时，或显示该资料，或取消其显示

                // This method toggles a text description; the other two show, switch or hide the
                // shared payment image.
                tx1.setVisibility(tx1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                img1.setVisibility(View.GONE);//收款码图片不显示
                payChannel=7;
            }
        });
        radio2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { //点击时，或显示该图片，或取消其显示
                tx1.setVisibility(View.GONE);//描述不显示
                // A hidden image shows this method's picture. If it already shows this method's
                // picture it is hidden, and if it shows the other method's picture it is switched.
                if (img1.getVisibility()==View.GONE){//不显示则显示
                    img1.setVisibility(View.VISIBLE);
                    img1.setImageResource(R.drawable.weixinshoukuan);
                    payChannel=8;
                }else{//显示
                    if (payChannel==8) img1.setVisibility(View.GONE);//是微信图片，不显示
                    else{//前者是支付宝图片，更换为微信
                        payChannel=8;
                        img1.setImageResource(R.drawable.weixinshoukuan);
                    }
                }
            }
        });
        radio3.setOnClickListener(new View.OnClickListener() {//同前
            public void onClick(View v) { //点击时，或显示该资料，或取消其显示
                tx1.setVisibility(View.GONE);//描述不显示
                if (img1.getVisibility()==View.GONE){
                    img1.setVisibility(View.VISIBLE);
                    img1.setImageResource(R.drawable.alipayshoukuan);
                    payChannel=9;
                }else{
                    if (payChannel==9) img1.setVisibility(View.GONE);//是支付宝图片，不显示
                    else{
                        payChannel=9;
                        img1.setImageResource(R.drawable.alipayshoukuan);
                    }
                }
            }
        });
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Tapping the image hides it but leaves payChannel unchanged.
                img1.setVisibility(View.GONE);
            }
        });

        final Button but1 = findViewById(R.id.button11);
        but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payChannel<0){
                    Toast.makeText(getApplicationContext(),"请选择付款方式",Toast.LENGTH_LONG).show();
                    return;
                }
                EditText ed1 = findViewById(R.id.editTextNumber);
                EditText ed2 = findViewById(R.id.editTextTime);
                EditText ed3 = findViewById(R.id.editTextTextPersonName);
                EditText ed5 = findViewById(R.id.editTextTextPersonName2);
                EditText ed6 = findViewById(R.id.editTextPhone);
                EditText ed7 = findViewById(R.id.editTextTextEmailAddress);
                EditText ed8 = findViewById(R.id.editTextTextPersonName3);
                // Converts the price to cents the same way renderPaymentInfo rounds: 19.5 gives
                // 19500, then 1950.
                int dan = Math.round((basePriceMode ? basePrice : discountPrice) * 1000) / 10; // 单价，以分为单位
                //经直接输入检验尽量减少无效情况&准备数据
                int jine = 0; // 金额，以分为单位，便于用Int传数据
                int shijian = 0; // 时间, 这是unix时间戳
                String xinxi3 = "";
                try {// 取出输入的数据
                    jine = Math.round(Float.parseFloat(ed1.getText().toString()) * 1000) / 10;
                    String s = ed2.getText().toString().trim(); //格式 yyyy.MM.dd HH:mm:ss
                    SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    // The parse fails unless the text keeps the pattern renderPaymentInfo writes,
                    // and the catch below then reports bad input.
                    shijian = (int) (f.parse(s).getTime() / 1000);
                    //姓名、电话、邮箱等信息
                    String name1 = readField(ed3);
                    String name2 = readField(ed5);
                    String name3 = readField(ed8);
                    String phone = readField(ed6);
                    String email = readField(ed7);
                    if (name1 == null || name2 == null || name3 == null || phone == null || email == null) {
                        Toast.makeText(getApplicationContext(), "不能含有'\",;\\等符号", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The person fields and contact fields go in a fixed comma order, which is why
                    // readField rejects commas.
                    xinxi3 = name1 + "," + name2 + "," + phone + "," + email + "," + name3;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "填写有误", Toast.LENGTH_LONG).show();
                    return;
                }
                // The paid amount, in cents, is compared with minPrice, and the payment time must
                // be positive.
                if (jine < minPrice|| shijian <= 0) {
                    Toast.makeText(getApplicationContext(), "付款信息填写正确？", Toast.LENGTH_LONG).show();
                    return;
                }
                String[] session=appCom.loadUserTokens();
                // The flag after the user is 0 for a base-price order, with featureMask and
                // selectedDuration, or 1 for a discount order, with savedMask and savedType.
                String a1= "setpay0=" + session[0] + (session.length > 2 ? "_" + session[2] : "") + (basePriceMode ? ",0," + dan + "," + featureMask + "," + selectedDuration : ",1," + dan + "," + savedMask + "," + savedType);
                String a3= a1 + "," + payChannel + "," + jine + "," + shijian + "," + xinxi3 + "," + AppCom.reserved4a + "," + AppCom.reserved4b + ",1," + Build.VERSION.SDK_INT + "," + Build.FINGERPRINT; //设置参数与数据
                String a2="https://www.shop.example/app/2/jiage.php?"+AppHelper.buildSignedUrl(a3,session[1]); //生成网址，传给任务工
                //先将订单保存于数据库（t0作ID）
                if (AppCom.database==null)
                    appCom.openDatabase();
                int timeNow=(int)(System.currentTimeMillis()/1000); //这是unix时间戳
                // Order end is the payment time plus the chosen number of days. Example: index 2
                // adds 30 × 86400 = 2592000 seconds.
                int tend=shijian+dayOptions[basePriceMode?selectedDuration:savedType]*24*3600; //订单期限
                ContentValues gnt8=new ContentValues();
                // The insert second is the row's key, and the order task below receives it to
                // write the order number into this row.
                gnt8.put("t0",timeNow);
                gnt8.put("lei",basePriceMode?0:1);
                gnt8.put("jiage",dan);
                gnt8.put("gn",basePriceMode?featureMask:savedMask);
                gnt8.put("tlei",basePriceMode?selectedDuration:savedType);
                gnt8.put("payx",payChannel);
                gnt8.put("sfj",jine);
                gnt8.put("sft",shijian);
                gnt8.put("tend",tend);
                AppCom.database.insert("gnt", null, gnt8);
                //提交付款信息到服务器，获取单号，反馈信息于本页底部
                new PriceTask(PriceTask.TYPE_ORDER,timeNow).execute(new String[]{a2});
            }
        });
    }
}
