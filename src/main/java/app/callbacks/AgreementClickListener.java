/*
 * Handles the positive answer of an agreement dialog: it records consent in the private "info"
 * preferences under agreeXieyi, then asks MainActivity to request its permissions.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.elrenia.tingyin.MainActivity;

public class AgreementClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AgreementClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("info", Context.MODE_PRIVATE).edit();
        edit.putBoolean("agreeXieyi", true);
        edit.apply();
        activity.requestPermissions();
    }
}
