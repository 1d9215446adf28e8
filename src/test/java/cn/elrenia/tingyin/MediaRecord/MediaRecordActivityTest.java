/*
 * Tests the recording screen: spinner and text settings flowing into MediaRecorder, the record,
 * pause, resume, stop and cancel buttons, the paid time and size limits, the RECORD_AUDIO request,
 * and cleanup when the screen is left. The settings object is checked directly and through
 * describe(), while ShadowMediaRecorder reports what the recorder was given. AppCom.spareInt
 * decides which limits are unlocked, so it is reset before each test.
 */
package cn.elrenia.tingyin.MediaRecord;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.AudioPlayMediaActivity;
import cn.elrenia.tingyin.R;

@RunWith(RobolectricTestRunner.class)
public class MediaRecordActivityTest {
    @Before
    public void locked() {
        // With spareInt 0 no limit is bought, so the limit fields stay locked unless a test sets
        // bits itself.
        AppCom.spareInt = 0;
    }

    /**
     * Selects the item whose text matches; when nothing matches the selection is unchanged. The
     * looper is idled so the posted selection callback runs before anything is checked.
     */
    static void select(MediaRecordActivity activity, int spinner, String item) {
        Spinner s = activity.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * setText calls the field's text watchers at once, so the settings are updated when this
     * returns.
     */
    static void type(MediaRecordActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void recordsWithTheChosenSettings() throws Exception {
        // Granted before the screen is built, so the first record click starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaRecordActivity activity = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
        select(activity, R.id.spinnerAudioSource, "MIC");
        select(activity, R.id.spinnerAudioChannel, "IN_STEREO");
        select(activity, R.id.spinnerAudioBitRate, "8bit");
        select(activity, R.id.spinnerOutFormat, ".3gp Three_GPP");
        select(activity, R.id.spinnerAudioEncoder, "AAC");
        select(activity, R.id.spinnerHz, "16000");
        // Choosing 16000 copies it into the sample rate field; the typed 22050 then overrides it,
        // as describe() and the recorder show.
        assertEquals("16000", ((EditText) activity.findViewById(R.id.editTextNumber2SampleRate)).getText().toString());
        type(activity, R.id.editTextNumber2SampleRate, "22050");
        assertEquals(AudioFormat.CHANNEL_IN_STEREO, activity.settings.channelMask);
        assertEquals(".3gp Three_GPP,MIC,IN_STEREO,8bit,22050Hz,时限0s,存限0MB.", activity.settings.describe());

        // Starting applies every chosen setting to a new MediaRecorder and leaves it recording.
        activity.recordButton.performClick();
        assertTrue(activity.recording);
        ShadowMediaRecorder recorder = shadowOf(activity.recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(22050, recorder.getAudioSamplingRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The output goes to rec/MR/ under a 14-digit name with the chosen extension.
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(".*/rec/MR/\\d{14}\\.3gp"));

        // While recording, the label gives a warning toast instead of opening a player.
        activity.findViewById(R.id.textView7timeorfile).performClick();
        assertEquals("正在录音，请停止后再点此播放", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);// the label counts wall-clock seconds
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:01", activity.timeView.getText().toString());
        // During recording the record button toggles between pause and resume.
        activity.recordButton.performClick();
        assertTrue(activity.paused);
        activity.recordButton.performClick();
        assertFalse(activity.paused);// resumed
        // Stop releases the recorder and sets it to null, and the label changes so that a click
        // opens AudioPlayMediaActivity.
        activity.findViewById(R.id.imageView2recstop).performClick();
        assertFalse(activity.recording);
        assertNull(activity.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("文件", activity.timeView.getText().toString());
        activity.findViewById(R.id.textView7timeorfile).performClick();
        assertEquals(AudioPlayMediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteStopsAndAsksBeforeDeleting() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaRecordActivity activity = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
        activity.recordButton.performClick();
        File file = new File(activity.outputPath);
        assertTrue(file.createNewFile());// the host's MediaRecorder writes no file
        // Cancel stops recording but keeps the file until the dialog's positive button is pressed;
        // idling runs that click's work before the file check.
        activity.findViewById(R.id.imageView3Cancel).performClick();
        assertFalse(activity.recording);
        assertTrue(file.exists());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
    }

    @Test
    public void limitsAreLockedAndParsed() {
        MediaRecordActivity activity = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
        // While locked, the typed time is reset to "0", a dialog with a title is shown, and the
        // size limit stays 0.
        type(activity, R.id.editTextTimeLength, "3:22");
        assertEquals("0", ((EditText) activity.findViewById(R.id.editTextTimeLength)).getText().toString());
        assertEquals("此功能需订购使用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        type(activity, R.id.editTextFileMaxMB, "5");
        assertEquals(0, activity.settings.maxMegabytes);

        AppCom.spareInt = 0x3;// a test's own call: limits 0 and 1 bought
        type(activity, R.id.editTextTimeLength, "3:22");
        // "3:22" is read as 3 × 60 + 22 = 202 seconds.
        assertEquals(202, activity.settings.duration);
        type(activity, R.id.editTextTimeLength, "1:02:03");
        // Three parts: 1 × 3600 + 2 × 60 + 3 = 3723.
        assertEquals(3723, activity.settings.duration);
        type(activity, R.id.editTextTimeLength, "4*343");
        // A product is also accepted: 4 × 343 = 1372; text that cannot be read gives 0.
        assertEquals(1372, activity.settings.duration);
        type(activity, R.id.editTextTimeLength, "abc");
        assertEquals(0, activity.settings.duration);
        type(activity, R.id.editTextFileMaxMB, "5");
        assertEquals(5, activity.settings.maxMegabytes);
    }

    @Test
    public void grantedPermissionStartsAndRefusedOneClosesTheScreen() {
        // Without permission the first click only sends request 100; the granted result starts
        // recording with no second click.
        MediaRecordActivity activity = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
        activity.recordButton.performClick();
        assertFalse(activity.recording);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.recording);
        activity.findViewById(R.id.imageView2recstop).performClick();

        MediaRecordActivity refused = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
        refused.recordButton.performClick();
        // A denied result closes the screen without recording.
        refused.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertFalse(refused.recording);
    }

    @Test
    public void leavingTheScreenReleasesTheRecorderAndEndsTheTimer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MediaRecordActivity> screen = Robolectric.buildActivity(MediaRecordActivity.class).setup();
        screen.get().recordButton.performClick();
        ShadowMediaRecorder recorder = shadowOf(screen.get().recorder);
        // Leaving while recording must release the recorder and stop the timer's posts.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(screen.get().timerHandler.hasMessagesOrCallbacks());
    }
}
