/*
 * Robolectric tests for the main screen: the first-start agreement dialog and what accepting or
 * refusing it stores, that every screen starts, sign-in and server messages through StubServer,
 * the menu buttons, retrying a time error, an image download that breaks off, and where files are
 * stored. The tests share static state in AppCom (timeOffset, spareInt, picPath) and the "info"
 * preferences, so each test that depends on them sets them first. startAgreed is the common way
 * past the agreement with permissions granted. Server replies arrive on background threads, so
 * results are polled with Wait.until rather than asserted at once.
 */
package cn.elrenia.tingyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

import app.callbacks.AppHelper;
import app.callbacks.ImageDownloadTask;
import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;
import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity1;
import cn.elrenia.tingyin.MediaPlay.MediaPlay1Activity;
import cn.elrenia.tingyin.MediaPlay.MediaPlayActivity;
import cn.elrenia.tingyin.MediaRecord.MediaRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs once before any test in this class, because the sign-in and message tests need the
     * server to answer from their first request.
     */
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.startOnce();
    }

    @Test
    public void firstStartAsksForAgreementThenStoresIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog is the one MainActivity showed during setup, since agreeXieyi is not
        // yet stored.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // textView24 holds the document text; clicking textView23 and then textView22 must swap
        // the text and swap it back, which the two checks below confirm.
        TextView text = dialog.findViewById(R.id.textView24);
        assertTrue(text.getText().toString().contains("用户协议"));

        dialog.findViewById(R.id.textView23).performClick();
        assertTrue(text.getText().toString().contains("隐私政策"));
        dialog.findViewById(R.id.textView22).performClick();
        assertTrue(text.getText().toString().contains("用户协议"));

        // Accepting posts work to the main looper, so it is idled before the stored flag and the
        // permission request are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("info", 0).getBoolean("agreeXieyi", false));
        // No permission is granted yet, so the app asks for them under request 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Clearing the dialog record lets the null check prove that a second launch, with the flag
        // now stored, shows no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Refusing must both finish the activity and leave agreeXieyi unset, so the dialog appears
        // again on the next start.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("info", 0).getBoolean("agreeXieyi", false));
    }

    @Test
    public void everyScreenOpens() {
        // MainActivity is in the list too; any screen that finishes itself during setup fails with
        // its simple name as the message.
        Class<?>[] screens = {MainActivity.class, MsgActivity.class, JiageActivity.class, AudioPlayActivity.class,
                AudioPlayMediaActivity.class, AudioRecordActivity.class, AudioRecordActivity1.class,
                MediaPlayActivity.class, MediaPlay1Activity.class, MediaRecordActivity.class};
        for (Class<?> screen : screens) {
            // The unchecked cast is needed because buildActivity takes a class bounded by
            // Activity, while the array holds Class<?>.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }

    /**
     * Stores the agreement flag and grants the four permissions before building, so setup skips
     * both the dialog and the permission request and goes straight to its network work; apply()
     * makes the value visible to getSharedPreferences at once.
     */
    public static MainActivity startAgreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("info", 0).edit().putBoolean("agreeXieyi", true).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startupSignsInThenShowsAndStoresTheServersMessages() {
        AppCom.timeOffset = -100000;// a clock that is off: the sign-in server corrects it first
        // Cleared so the closing assertion proves no licence arrived during this test.
        AppCom.spareInt = 0;
        MainActivity first = startAgreed();
        // The version and usage lines are written at once, before any server reply.
        assertTrue(first.logText.getText().toString().contains("本APP版本：1.0_1"));
        assertTrue(first.logText.getText().toString().contains("使用说明"));
        // Three parts in getAppParams is how the test knows sign-in has finished; the third part
        // must parse as a positive integer.
        Wait.until("signed in", () -> first.getAppParams().length == 3);
        // The offset of -100000 must end within 100 seconds of the server's clock.
        assertTrue(Math.abs(AppCom.timeOffset) < 100);
        assertTrue(Integer.parseInt(first.getAppParams()[2]) > 0);

        AppCom.timeOffset = 100000;// the message server answers err:t: and the app asks again
        MainActivity second = startAgreed();
        Wait.until("messages shown", () -> second.logText.getText().toString().contains("新版本")
                && second.imageView.getDrawable() != null);
        Wait.until("type-4 image shown in its own view", () -> {// logo.png is 24 px wide, the missing-image sign 20
            // Exactly one ImageSpan may be in the log, and its 24 px bounds tell the downloaded
            // logo apart from the 20 px missing-image sign.
            ImageSpan[] image = ((Spanned) second.logText.getText()).getSpans(0, second.logText.length(), ImageSpan.class);
            return image.length == 1 && image[0].getDrawable().getBounds().width() == 24;
        });
        assertEquals("欢迎使用听音，点此访问官网", second.statusText.getText().toString());
        assertTrue(Math.abs(AppCom.timeOffset) < 100);
        // Rows come back ordered by lei: the status text with t1 0, then the banner URL, then the
        // type-4 row.
        Cursor c = second.database.rawQuery("select lei, str, url, t1 from servmsg order by lei", null);
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("欢迎使用听音，点此访问官网", c.getString(1));
        assertEquals(0, c.getInt(3));
        c.moveToNext();
        assertEquals("http://img.portal.example/pic/banner.png", c.getString(1));
        c.moveToNext();
        assertEquals(4, c.getInt(0));
        // The expiry must lie more than 71 hours ahead; with now at 1000000 s, t1 must exceed
        // 1000000 + 255600 = 1255600.
        assertTrue(c.getInt(3) > System.currentTimeMillis() / 1000 + 71 * 3600);
        c.close();

        // Clicking the status line opens a signed serv.php link carrying the app id and version,
        // with the target URL percent-encoded in toUrl.
        second.statusText.performClick();
        String link = shadowOf(second).getNextStartedActivity().getDataString();
        assertTrue(link, link.startsWith("http://app-server.example/app/2/serv.php?app=2,1.0_1,"));
        assertTrue(link, link.contains("&toUrl=http%3A%2F%2Fwww.site.example%2Fapp%2F2%2F&sign="));
        assertEquals(0, AppCom.spareInt);// the stand-in sends no feature licence
    }

    @Test
    public void badLicenceAndEmptyRepliesChangeNothing() {
        AppCom.spareInt = 0;
        MainActivity activity = startAgreed();
        // The first licence has a 32-hex-digit signature that does not verify and the second has
        // none; both must leave spareInt at 0 and feature 0 disabled.
        activity.handleServerMessages("101,262143,0123456789abcdef0123456789abcdef", 1, 100, 200);
        activity.handleServerMessages("101,262143", 1, 100, 200);
        assertEquals(0, AppCom.spareInt);
        assertTrue(AppHelper.isFeatureDisabled(0));

        CharSequence status = activity.statusText.getText();
        int offset = AppCom.timeOffset;
        // onPostExecute is called directly on fresh tasks; an empty reply and a null reply must
        // change neither the status text nor the time offset.
        activity.new ServerRequestTask(2, 1, 0, 0).onPostExecute("");
        activity.new ServerRequestTask(2, 1, 0, 0).onPostExecute(null);
        assertEquals(status, activity.statusText.getText());
        assertEquals(offset, AppCom.timeOffset);
    }

    @Test
    public void menuOpensItsScreens() {
        MainActivity activity = startAgreed();
        // Buttons and screens pair by index; getNextStartedActivity consumes each intent, so every
        // pass checks only the click just made.
        int[] buttons = {R.id.button0, R.id.button2, R.id.button3, R.id.button4, R.id.button7, R.id.button8};
        Class<?>[] screens = {MediaRecordActivity.class, AudioRecordActivity1.class, AudioPlayActivity.class,
                MediaPlay1Activity.class, AudioPlayMediaActivity.class, MsgActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aTimeErrorIsAskedAgainOnlyOnce() {
        List<Runnable> sent = new ArrayList<>();
        // Queued tasks are collected instead of run, so the test can count the requests sent and
        // run them itself.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        RuntimeEnvironment.getApplication().getSharedPreferences("info", 0).edit().putString("ut", "1700000000,123456,1001").apply();// signed in
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();// sends nothing before the agreement
        // A time error 100000 seconds in the past must queue exactly one new request.
        activity.handleServerMessages("err:t:" + (System.currentTimeMillis() / 1000 - 100000), 1, 0, 0);
        assertEquals(1, sent.size());
        new Thread(sent.get(0)).start();// the stand-in finds that time off and answers err:t: again
        // Once the retry's own time error has corrected the offset, the list must still hold one
        // task: a second error sends no third request.
        Wait.until("second time error handled", () -> Math.abs(AppCom.timeOffset) < 100);
        assertEquals(1, sent.size());
    }

    @Test
    public void anImageCutOffMidwayIsNotKept() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // picPath must be set because the downloader writes its file under it.
        AppCom.picPath = AppHelper.resolveStorageDir("pic/", activity);
        // Port 0 lets the system choose a free port, which the URL below reads back.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    StubServer.readHead(socket.getInputStream());
                    // The header promises 1000 bytes but only 10 are sent; 300 ms later a zero
                    // linger makes the close a reset instead of a normal end.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
                    socket.getOutputStream().flush();
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0);// the connection breaks off: a reset
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            String url = "http://localhost:" + server.getLocalPort() + "/pic/cut.png";
            // run() is called on the test thread, so the download has finished or failed before
            // the file check.
            new ImageDownloadTask(activity, url, 4, null).run();
            // The file name is the URL with colons and slashes removed; for port 5000 that is
            // "httplocalhost5000piccut.png" under picPath.
            assertFalse(new File(AppCom.picPath + url.replace(":", "").replace("/", "")).exists());
        }
    }

    @Test
    public void withoutExternalStorageFilesGoToInternalStorage() {
        // With external storage unmounted and getExternalFilesDir returning null,
        // resolveStorageDir must fall back to filesDir with "/test/" before the subfolder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ContextWrapper noExternal = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertEquals(noExternal.getFilesDir() + "/test/pic/", AppHelper.resolveStorageDir("pic/", noExternal));
    }
}
