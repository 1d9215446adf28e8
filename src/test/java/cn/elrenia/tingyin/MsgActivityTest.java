/*
 * Tests the messages screen, which builds its rows from the stored sign-in id, ad preferences and
 * the servmsg table. message() fills servmsg directly, so the test controls which rows are
 * expired, repeated or of another type. Rows are checked by index after a full pause-to-resume
 * cycle, and the links are checked by their serv.php form.
 */
package cn.elrenia.tingyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.callbacks.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    /**
     * Inserts one servmsg row; t1 is the expiry in epoch seconds, and 0 is used for rows that are
     * to stay.
     */
    static void message(SQLiteDatabase db, int type, String text, long expire) {
        ContentValues v = new ContentValues();
        v.put("lei", type);
        v.put("str", text);
        v.put("t1", expire);
        db.insert("servmsg", null, v);
    }

    @Test
    public void listsVersionLinksAdsAndUnexpiredMessages() {
        AppCom app = (AppCom) RuntimeEnvironment.getApplication();
        // The third part of "ut" is the id the header must end with; the ADs key 77 becomes the
        // ad's urlid.
        app.getSharedPreferences("info", 0).edit().putString("ut", "1700000000,123456,4321").apply();
        app.getSharedPreferences("ADs", 0).edit().putString("77", "录音笔优惠").apply();
        long now = System.currentTimeMillis() / 1000;
        SQLiteDatabase db = AppHelper.openDatabase(null, app);
        // The expired row, the type-2 row and the second copy of the old message must not be
        // listed.
        message(db, 4, "<b>旧消息</b>", 0);
        message(db, 4, "过期消息", now - 10);
        message(db, 2, "状态消息", 0);
        message(db, 4, "<a href='http://www.site.example/a'>新消息</a>", now + 3600);
        message(db, 4, "<b>旧消息</b>", 0);

        ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class).setup();
        MsgActivity activity = controller.get();
        controller.pause().stop().start().resume();// rows are rebuilt, not piled up
        LinearLayout list = activity.findViewById(R.id.linearlayoutMsg);
        assertTrue(((TextView) activity.findViewById(R.id.textView53)).getText().toString().endsWith("UTID: 4321"));
        // 2 + 10 + 1 + 2 = 15 children; index 2 is the website, 12 the ad, and 13 and 14 the two
        // kept messages, with their HTML removed.
        assertEquals(2 + 10 + 1 + 2, list.getChildCount());
        assertEquals("官方网站WebSite", text(list, 2));
        assertEquals("录音笔优惠", text(list, 12));
        assertEquals("旧消息", text(list, 13));// newest first, the repeated text once
        assertEquals("新消息", text(list, 14));

        // The website link carries the sign-in time from "ut" and the encoded target URL with
        // from=app2, then a sign.
        list.getChildAt(2).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("http://app-server.example/app/2/serv.php?app=2,"));
        assertTrue(url, url.contains(",1700000000,") && url.contains("&toUrl=http%3A%2F%2Fwww.site.example%2Fapp%2F2%2F%3Ffrom%3Dapp2&sign="));
        // The ad link puts urlid=77 before the app parameters.
        list.getChildAt(12).performClick();
        url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("http://app-server.example/app/2/serv.php?urlid=77&app=2,"));
        activity.findViewById(R.id.button12).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JiageActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void withoutAnIdAsksForTheNetwork() {
        // With no "ut" stored, the header ends with the request to go online instead of an id.
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.textView53)).getText().toString().endsWith("本APP需要连网使用，请联网后重新打开。"));
    }

    static String text(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i)).getText().toString();
    }
}
