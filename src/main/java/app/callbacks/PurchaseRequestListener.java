/*
 * On confirm, saves the current feature mask and duration and builds a comma-separated pricing
 * request from the user tokens, price, AppCom values and device data. It signs that request and
 * starts a PriceTask with it. loadUserTokens must return at least two entries: the first begins
 * the request and the second is the signing key.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.Build;

import app.text.StringHelper;
import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.JiageActivity;

/**
 * 价格对话框按钮回调：保存当前选择，
 * 拼接参数后向服务器的jiage.php发送定价请求。
 */
public class PurchaseRequestListener implements android.content.DialogInterface.OnClickListener
{

    /**
     * 所属的JiageActivity实例
     */
    public final JiageActivity activity;

    /**
     * 构造价格按钮回调
     *
     * @param activity JiageActivity实例
     */
    public PurchaseRequestListener(JiageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 保存当前选择
        activity.savedMask = activity.featureMask;
        // These copies hold the exact choice that this request prices.
        activity.savedType = activity.selectedDuration;

        String[] ts = activity.appCom.loadUserTokens();

        // 拼接请求参数
        String p3 = "";
        // A third token, when present, is joined to the first with '_'. With tokens {u, k, x},
        // price 30, mask 5 and duration 12, the request begins "getsyjia=u_x,30,5,12".
        if (ts.length > 2)
            p3 = StringHelper.newBuilder(
                    "_").append(ts[2]).toString();

        String p = StringHelper.newBuilder(
                "getsyjia=").append(ts[0]).append(p3).append(",").append(activity.basePrice).append(
                ",").append(activity.featureMask).append(",").append(
                activity.selectedDuration).toString();

        p = StringHelper.newBuilderWith(
                p, ",").append(AppCom.reserved4a).append(",").append(
                AppCom.reserved4b).toString();

        // The literal 1, the SDK level and the build fingerprint come last. The string is then
        // signed with ts[1], so the key appears only inside the hash.
        p = StringHelper.newBuilderWith(
                p, ",1,").append(Build.VERSION.SDK_INT).append(",").append(
                Build.FINGERPRINT).toString();

        // 向服务器请求定价
        activity.new PriceTask(2).execute(new String[]{StringHelper.newBuilder(
                "http://www.zen.example/app/2/jiage.php?").append(
                AppHelper.buildSignedUrl(p, ts[1])).toString()});
    }

}
