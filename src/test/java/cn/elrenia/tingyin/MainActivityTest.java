package cn.elrenia.tingyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;
import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;
import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;
import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.startOnce();
    }

    @Test
    public void firstStartAsksForAgreementThenStoresIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.textView24);
        assertTrue(text.getText().toString().contains("用户协议"));

        dialog.findViewById(R.id.textView23).performClick();
        assertTrue(text.getText().toString().contains("隐私政策"));
        dialog.findViewById(R.id.textView22).performClick();
        assertTrue(text.getText().toString().contains("用户协议"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("info", 0).getBoolean("agreeXieyi", false));
        // No permission is granted yet, so the app asks for them under request 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("info", 0).getBoolean("agreeXieyi", false));
    }

    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {MainActivity.class, MsgActivity.class, JiageActivity.class, AudioPlayActivity.class,
                AudioPlayMediaActivity.class, AudioRecordActivity.class, AudioRecordActivity1.class,
                MediaPlayActivity.class, MediaPlay1Activity.class, MediaRecordActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
