/*
 * Tests JiageActivity, the feature purchase page: prices fetched from StubServer, choosing
 * features and a duration, the base price, asking for a discount price, restoring a held discount
 * from the "info" preferences, validating the payment form and writing orders into the gnt table
 * of AppCom.database. The stub server is started once per class; each test clears spareInt and
 * timeOffset so no feature is owned. open() returns only once the first feature price has arrived,
 * since prices load asynchronously. A discount fetched in one test page is read back by a second
 * page opened later in the same test.
 */
package cn.elrenia.tingyin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JiageActivityTest {
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.startOnce();
    }

    @Before
    public void locked() {
        AppCom.spareInt = 0;
        AppCom.timeOffset = 0;
    }

    static JiageActivity open() {
        JiageActivity page = Robolectric.buildActivity(JiageActivity.class).setup().get();
        // featurePrices[0] turning positive is the sign that the stub server's prices have been
        // applied.
        Wait.until("prices", () -> page.featurePrices[0] > 0);
        return page;
    }

    static String text(JiageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pricesChoiceDiscountAndPayment() {
        JiageActivity page = open();
        assertTrue(text(page, R.id.textView37).contains("每30分钟可获取一次") && text(page, R.id.textView37).contains("24小时内"));
        assertEquals("15天", text(page, R.id.radioButton2));
        assertFalse(page.findViewById(R.id.radioButton6).isEnabled());// 365 days has no rate

        page.findViewById(R.id.button9).performClick();
        // Paying before picking features and a duration is refused with a toast.
        assertEquals("请先选好功能和时长", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < page.checkBoxIds.length; i++) {
            if (i != 0 && i != 4) page.findViewById(page.checkBoxIds[i]).performClick();
        }
        assertEquals(0x11, page.featureMask);
        page.findViewById(R.id.radioButton2).performClick();
        assertEquals("基础价：￥14.0", text(page, R.id.textView35));// (3 + 5) * 1.8
        page.findViewById(R.id.radioButton5).performClick();
        assertFalse(((RadioButton) page.findViewById(R.id.radioButton2)).isChecked());
        assertEquals("基础价：￥112.0", text(page, R.id.textView35));// (3 + 5) * 14
        page.findViewById(R.id.button9).performClick();
        // After a valid choice the pay button shows the amount due and the payee.
        assertEquals("待付金额：￥112.0 收款人：张三", text(page, R.id.textView47));

        page.findViewById(R.id.button10).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming sends the discount request; its answer arrives later, hence the wait on
        // discountPrice.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Wait.until("discount", () -> page.discountPrice > 0);
        float discount = page.discountPrice;
        // The accepted range is half to one and a half times the 112 base price.
        assertTrue(discount >= 56 && discount <= 168);
        assertEquals("随缘价：￥" + discount, text(page, R.id.textView36));
        assertEquals("随缘价买", text(page, R.id.button10));
        assertEquals("" + discount, text(page, R.id.editTextNumber));
        page.findViewById(R.id.button9).performClick();
        // While a discount is held, the pay button refuses to buy at it.
        assertEquals("随缘价有效价内暂不能按此价购买", ShadowToast.getTextOfLatestToast());

        JiageActivity again = open();// within the discount's minutes the page restores it
        assertEquals("随缘价：￥" + discount, text(again, R.id.textView36));
        // The button shows the hours left, 23 or 24, of the held discount.
        assertTrue(text(again, R.id.button9).matches("2[34]h小时后"));
        assertFalse(again.basePriceMode);
        assertEquals(0x11, again.savedMask);
        again.findViewById(R.id.button10).performClick();
        assertEquals("" + discount, text(again, R.id.editTextNumber));

        again.findViewById(R.id.button11).performClick();
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
        // Payment channel 8 shows imageView9; a second click on 9 hides it while payChannel stays
        // 9.
        again.findViewById(R.id.radioButton8).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.imageView9).getVisibility());
        again.findViewById(R.id.radioButton9).performClick();
        assertEquals(9, again.payChannel);
        again.findViewById(R.id.radioButton9).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.imageView9).getVisibility());
        ((EditText) again.findViewById(R.id.editTextTextPersonName)).setText("张,三");
        again.findViewById(R.id.button11).performClick();
        // A name containing a comma is refused before the time field is checked.
        assertEquals("不能含有'\",;\\等符号", ShadowToast.getTextOfLatestToast());
        ((EditText) again.findViewById(R.id.editTextTextPersonName)).setText("张三");
        ((EditText) again.findViewById(R.id.editTextTime)).setText("昨天");
        again.findViewById(R.id.button11).performClick();
        assertEquals("填写有误", ShadowToast.getTextOfLatestToast());
        // Neither refused submit wrote an order.
        assertEquals(0, orders().getCount());

        // Re-rendering the payment info for the discount refills the fields the submit validates,
        // so the next click goes through.
        again.renderPaymentInfo(discount);
        again.findViewById(R.id.button11).performClick();
        // The order number comes back asynchronously as "ok" followed by the number and a comma.
        Wait.until("order number", () -> text(again, R.id.textView49).startsWith("ok"));
        Cursor c = orders();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));// lei: discount
        assertEquals(0x11, c.getInt(1));
        // ddID holds the number between "ok" and the first comma of the reply.
        assertEquals(Integer.parseInt(text(again, R.id.textView49).substring(2).split(",")[0]), c.getInt(2));
        assertEquals(0, AppCom.spareInt);// a payment unlocks nothing
    }

    @Test
    public void heldDiscountIsChargedToTheCent() {// 67.2f * 100 is 6719.9995 as a float
        // Stores a held discount of 67.2 directly, with timestamps one day and 30 minutes ahead of
        // now in epoch seconds, so open() restores it without asking the server.
        int now = (int) (System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putString("syj", "67.2,17,4," + (now + 86400) + "," + (now + 1800)).commit();
        JiageActivity page = open();
        page.findViewById(R.id.button10).performClick();
        assertEquals("待付金额：￥67.2 收款人：张三", text(page, R.id.textView47));
        assertEquals("67.2", text(page, R.id.editTextNumber));
        page.findViewById(R.id.radioButton7).performClick();
        page.findViewById(R.id.button11).performClick();
        Wait.until("order number", () -> text(page, R.id.textView49).startsWith("ok"));
        Cursor c = AppCom.database.rawQuery("select jiage, sfj from gnt", null);
        c.moveToFirst();
        // Both amount columns hold cents; 6720 rather than 6719 shows the float product is
        // rounded, not truncated.
        assertEquals(6720, c.getInt(0));
        assertEquals(6720, c.getInt(1));
    }

    static Cursor orders() {
        // lei, gn and ddID are checked as order type, feature mask and order number.
        return AppCom.database.rawQuery("select lei, gn, ddID from gnt", null);
    }

    @Test
    public void ownedAndAllFeatureButtonsCheckTheBoxes() {
        JiageActivity page = open();
        // Owned mask 0x5 (bits 0 and 2) is set after the page opens, so the owned button reads it
        // at click time and checks boxes 5 and 7 but not 6.
        AppCom.spareInt = 0x5;
        page.findViewById(R.id.radioButton10).performClick();
        assertTrue(checked(page, R.id.checkBox5) && !checked(page, R.id.checkBox6) && checked(page, R.id.checkBox7));
        // The all-features button also checks the last box, 22.
        page.findViewById(R.id.radioButton11).performClick();
        assertTrue(checked(page, R.id.checkBox6) && checked(page, R.id.checkBox22));
    }

    static boolean checked(JiageActivity page, int id) {
        return ((CheckBox) page.findViewById(id)).isChecked();
    }
}
