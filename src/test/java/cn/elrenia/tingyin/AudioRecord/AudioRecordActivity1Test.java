/*
 * Drives AudioRecordActivity1 under Robolectric, where the record button does not record in the
 * activity but sends a "recstart" intent that the test hands to AudioRecordService by hand. The
 * per-test Microphone feeds ShadowAudioRecord and WrittenAudio collects what playback writes, so
 * recorded, kept and played blocks can be checked against known samples. AudioRecordService keeps
 * its recording flags and output details in statics and AppCom.spareInt holds the unlocked-feature
 * bits, so both are reset before every test because they outlive a single test. Tests set spareInt
 * before building the screen, since the settings are read against it.
 */
package cn.elrenia.tingyin.AudioRecord;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.AudioPlayActivity;
import cn.elrenia.tingyin.Microphone;
import cn.elrenia.tingyin.R;
import cn.elrenia.tingyin.Wait;
import cn.elrenia.tingyin.WrittenAudio;
import graph.waveform.ScaledWaveformDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WrittenAudio.class)
public class AudioRecordActivity1Test {
    /**
     * Each test gets a fresh source whose position counts frames read so far; tests poll it to
     * know how much audio has been captured.
     */
    final Microphone mic = new Microphone();

    @Before
    public void microphone() {
        // Zero leaves every feature locked; tests that need the filter set bit 4 themselves before
        // recording.
        AppCom.spareInt = 0;
        // Without this a paused or recording flag left by an earlier test would make the first
        // click act as pause instead of start.
        AudioRecordService.recording = AudioRecordService.paused = false;
        WrittenAudio.writes.clear();
        ShadowAudioRecord.setSource(mic);
    }

    @After
    public void off() {
        // Clears the static flag so a recording left running cannot carry into the next test's
        // checks.
        AudioRecordService.recording = false;
        ShadowAudioRecord.clearSource();
    }

    /**
     * Grants the permission, applies the shared settings, presses record and then runs the service
     * with the captured intent, because Robolectric only records startService calls and never
     * delivers them; it returns once the service reports that it is recording.
     */
    static AudioRecordActivity1 recordThroughTheService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordActivity1 screen = Robolectric.buildActivity(AudioRecordActivity1.class).setup().get();
        AudioRecordActivityTest.settings(screen);
        screen.recordButton.performClick();
        Intent start = shadowOf(screen).getNextStartedService();
        assertEquals("recstart", start.getStringExtra("todo"));
        // startCommand(0, 1) delivers the captured intent with no flags and start id 1, the way
        // the system would for a first start.
        Robolectric.buildService(AudioRecordService.class, start).create().startCommand(0, 1);
        assertTrue(AudioRecordService.recording);
        return screen;
    }

    @Test
    public void recordsAKnownSignalIntoAFileThePlayerListsAndPlays() {
        AppCom.spareInt = 1 << 4 | 1 << 5;// a test's own call: filter and waveform bought
        AudioRecordActivity1 screen = recordThroughTheService();
        // The same button toggles the service's static paused flag on and then off again.
        screen.recordButton.performClick();
        assertTrue(AudioRecordService.paused);
        screen.recordButton.performClick();
        assertFalse(AudioRecordService.paused);
        // At 8000 Hz and 10 ms one block is 80 frames, so waiting for more than 80 * 45 = 3600
        // frames means 45 blocks have been read, enough to cover both loud stretches.
        Wait.until("both loud stretches", () -> mic.position > 80 * 45);
        // Advancing the main looper by a second lets the activity's refresh loop redraw the
        // waveform image and the elapsed time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((ImageView) screen.findViewById(R.id.imageView)).getDrawable() instanceof ScaledWaveformDrawable);
        assertTrue(screen.timeView.getText().toString().startsWith("00:00:0"));
        // While recording, a tap on the time view only toasts; after stopping, the same tap opens
        // the player.
        screen.timeView.performClick();
        assertEquals("正在录音，请停止后再点此播放", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imageView2recstop).performClick();
        assertFalse(AudioRecordService.recording);
        File file = new File(AudioRecordService.outputName);
        // The file counts as finished only when its length equals the service's totalBytes and the
        // long at offset 40 has been written back as positive.
        Wait.until("counts filled in", () -> file.length() == AudioRecordService.totalBytes && counts(file) > 0);

        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        LinearLayout list = player.findViewById(R.id.linearlayout1);
        // Child 3 of the player's list is expected to be the new recording's row, whose text
        // begins with the file name and a comma.
        TextView row = (TextView) list.getChildAt(3);
        assertTrue(row.getText().toString().startsWith(file.getName() + ","));
        row.performClick();
        // Format 2 marks this recorder's files; AudioRecordActivity's files read back as format 1.
        assertEquals(2, player.audioInfo.format);
        assertEquals(2, player.audioInfo.sampleSize);
        assertEquals(8000, player.audioInfo.sampleRate);
        assertEquals(10, player.audioInfo.blockMillis);
        // The header keeps the start time in seconds while the service holds it in milliseconds.
        assertEquals(AudioRecordService.startTime / 1000, player.audioInfo.startTime);
        assertEquals(500, player.audioInfo.lowFilter);
        assertEquals(20, player.audioInfo.keptBlockCount);// kept blocks
        assertTrue(player.audioInfo.blockCount >= 45);// all blocks, the trailing silence included
        Wait.until("played back", () -> !player.playing);
        // Only the 20 kept blocks reach the audio output, yet playedBlocks still advances through
        // every block, trailing silence included.
        assertEquals(20, WrittenAudio.writes.size());
        assertEquals(player.audioInfo.blockCount, player.playedBlocks);
        // Sample 1 of the first written block equals the microphone's sample 1, so the first kept
        // block is the first block recorded.
        assertEquals(Microphone.sample(1), WrittenAudio.writes.get(0)[1]);

        screen.timeView.performClick();
        assertEquals(AudioPlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the long at byte offset 40 (27 + 13); a missing or too-short file throws IOException
     * and yields -1, so the caller's wait keeps polling.
     */
    static long counts(File file) {
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "r")) {
            raf.seek(27 + 13);
            return raf.readLong();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    @Test
    public void cancelEndsAndAsksBeforeDeleting() {
        AppCom.spareInt = 1 << 4;
        AudioRecordActivity1 screen = recordThroughTheService();
        // More than 80 * 5 frames means at least five blocks were captured before cancelling.
        Wait.until("recording", () -> mic.position > 80 * 5);
        // Cancel stops the service at once but leaves the file in place until the confirm dialog's
        // positive button is pressed.
        screen.findViewById(R.id.imageView3Cancel).performClick();
        assertFalse(AudioRecordService.recording);
        File file = new File(AudioRecordService.outputName);
        assertTrue(file.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is checked only after the main looper runs the work the dialog click
        // queued.
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
    }

    @Test
    public void lockedSettingsAndRefusedStarts() {
        // spareInt is 0 here, so the filter stays locked and settings() cannot enable it.
        AudioRecordActivity1 screen = Robolectric.buildActivity(AudioRecordActivity1.class).setup().get();
        AudioRecordActivityTest.settings(screen);// the filter is locked
        assertFalse(((CheckBox) screen.findViewById(R.id.checkBoxJzl)).isChecked());
        screen.recordButton.performClick();
        assertEquals("本录音格式需设置最后一行的噪音过滤值和滤噪方式，否则文件会很大。", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editTextTimeLength)).setText("60");
        // The locked length field drops the typed 60 and shows 0.
        assertEquals("0", ((EditText) screen.findViewById(R.id.editTextTimeLength)).getText().toString());
        ((EditText) screen.findViewById(R.id.editTextFileMaxMB)).setText("2");
        // The locked size field leaves the shared config's maxMegabytes at 0 despite the typed 2.
        assertEquals(0, AudioRecordActivity1.config.maxMegabytes);

        // Unlocking the filter mid-test lets the checkbox be set; the unparsable "5x" then makes
        // the next start fail validation.
        AppCom.spareInt = 1 << 4;
        ((EditText) screen.findViewById(R.id.editTextNumberDecimalglz)).setText("5x");
        ((CheckBox) screen.findViewById(R.id.checkBoxJzl)).setChecked(true);
        screen.recordButton.performClick();
        assertEquals("填写有误", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editTextNumberDecimalglz)).setText("500");
        // No permission was granted in this test, so the valid start asks for RECORD_AUDIO with
        // request code 100 instead of sending the service intent.
        screen.recordButton.performClick();// no RECORD_AUDIO yet
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(AudioRecordService.recording);
    }

    @Test
    public void refusedPermissionClosesTheScreenWithoutRecording() {
        AppCom.spareInt = 1 << 4;
        AudioRecordActivity1 screen = Robolectric.buildActivity(AudioRecordActivity1.class).setup().get();
        AudioRecordActivityTest.settings(screen);
        screen.recordButton.performClick();
        // Both a dismissed request (empty arrays) and an explicit denial are delivered; after them
        // the screen is finishing and no service was started.
        screen.onRequestPermissionsResult(100, new String[0], new int[0]);// the request dismissed
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void leavingTheScreenEndsItsRefreshLoop() {
        ActivityController<AudioRecordActivity1> screen = Robolectric.buildActivity(AudioRecordActivity1.class).setup();
        // setup() posts the periodic refresh on the handler; after pause, stop and destroy nothing
        // may remain queued.
        assertTrue(screen.get().handler.hasMessagesOrCallbacks());
        screen.pause().stop().destroy();
        assertFalse(screen.get().handler.hasMessagesOrCallbacks());
    }
}
