/*
 * Sends one report request on a worker thread. It builds a semicolon-separated command from the
 * app parameters, an RSA-encrypted time value, the SDK level, the screen size and the build
 * fingerprint. It signs the command with an MD5 digest and fetches it with AppHelper.downString. A
 * reply starting with "t:" corrects AppCom.timeOffset and, while retryCount is above zero, starts
 * another report. A reply starting with "0:", "ok" or "OK" stores the number it carries as the
 * third comma-separated field of the "ut" preference.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.MainActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class StatsReportTask implements Runnable {
    public final MainActivity activity;
    public final int retryCount;

    public StatsReportTask(MainActivity activity, int retryCount) {
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        StringBuilder urlBuilder = new StringBuilder("http://www.stats-host.example/app/com.php?");
        String[] params = activity.getAppParams();
        String cmdBase = "0;2;" + AppCom.reserved4a + ";" + AppCom.reserved4b + ";" + params[0] + ";";
        // params[1] must parse as an int; a non-numeric value throws and ends the report.
        int rand = Integer.parseInt(params[1]);
        // Seconds since the epoch, shifted by the offset an earlier "t:" reply stored.
        int now = ((int) (System.currentTimeMillis() / 1000)) + AppCom.timeOffset;
        String tokens = "";
        // The plaintext is the decimal text of rand XOR now, so the encrypted value changes every
        // second.
        byte[] data = (tokens + (rand ^ now)).getBytes();
        try {
            data = (tokens + (rand ^ now)).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] encrypted = null;
        String modulus = "009e7c1c18609c457fc655c1f964bbd55ad47090d91906eb694793472bf1f7a16eec8b6271b055d3bcd5635e50ada8178cdaa2791a470bfadfd5166efba5122123b5c1980a0908b0b9bc593ce7cf8f47c1abc371665c59c74c1c19f4d3d2aab745e4bd7210e59a9c7539c867f7eec3407c0b605cf808cde45f1b1defbd7eaaf387";
        String exponent = "10001";
        try {
            // The hex strings are parsed as the modulus and exponent of the public key.
            BigInteger m = new BigInteger(modulus, 16);
            BigInteger e = new BigInteger(exponent, 16);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(m, e));
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // If any key or cipher step fails, encrypted stays null.
            encrypted = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        String encryptedHex = AppHelper.bytesToHex(encrypted);
        String cmdPrefix = cmdBase + encryptedHex + ";1;" + Build.VERSION.SDK_INT + ";";
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String screenInfo = cmdPrefix + dm.widthPixels + ";" + dm.heightPixels + ";";
        // The field order is
        // 0;2;reserved4a;reserved4b;params[0];hex;1;SDK;width;height;fingerprint;3;now, and the
        // signature follows after one more semicolon.
        String cmd = screenInfo + Build.FINGERPRINT + ";3;" + now;
        // The command is signed with the MD5 of the command plus a fixed suffix
        String finalCmd = cmd + ";" + AppHelper.md5Hex(cmd + "vendor.example");
        String cmdUrl = urlBuilder.append(finalCmd).toString();
        String result = new AppHelper().downString(cmdUrl);
        // A null reply, or one of at most one character, is ignored.
        if (result != null && result.length() > 1) {
            int newTimestamp;
            if (result.indexOf("t:") == 0) {
                newTimestamp = Integer.parseInt(result.substring(2));
                // A reply of "t:1000" while the local clock reads 900 sets timeOffset to 100, so
                // the next report's now matches the server.
                AppCom.timeOffset = newTimestamp - ((int) (System.currentTimeMillis() / 1000));
                // Each retry passes retryCount - 1, so a start value of 2 allows at most two more
                // reports.
                if (retryCount > 0) {
                    new Thread(new StatsReportTask(activity, retryCount - 1)).start();
                }
            } else if (result.indexOf("0:") == 0 || result.indexOf("ok") == 0 || result.indexOf("OK") == 0) {
                // The first two characters are dropped in every case, so "OK42" yields 42.
                newTimestamp = Integer.parseInt(result.substring(2));
                if (newTimestamp < 0) {
                    return;
                }
                String[] userTokens = activity.getAppParams();
                // Parameters [a, b] with 42 give "a,b,42", and [a, b, 0, x] give "a,b,42,x"; a
                // third field already set to something other than 0 skips both branches.
                if (userTokens.length == 2) {
                    tokens = userTokens[0] + "," + userTokens[1] + "," + newTimestamp;
                } else if (userTokens.length > 2 && (userTokens[2].equals("") || userTokens[2].equals("0"))) {
                    userTokens[2] = "" + newTimestamp;
                    for (String token : userTokens) {
                        tokens = tokens + "," + token;
                    }
                    tokens = tokens.substring(1);
                }
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putString("ut", tokens);
                editor.apply();
            }
        }
    }
}
