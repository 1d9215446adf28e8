/*
 * Tests AudioRecordActivity, which records inside the activity itself into .ha1 files: start,
 * pause and stop, the kept-chunk filter on 16-bit and 8-bit audio, permission refusal, teardown
 * and a storage failure. The per-test Microphone feeds ShadowAudioRecord and WrittenAudio captures
 * playback writes; RECORD_AUDIO is granted in setup and one test denies it again. settings() is
 * also used by AudioRecordActivity1Test, so both screens rely on the same spinner position and
 * field ids. File lengths are checked against a fixed header plus a per-chunk size, which pins the
 * on-disk layout of kept chunks.
 */
package cn.elrenia.tingyin.AudioRecord;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.elrenia.tingyin.AppCom;
import cn.elrenia.tingyin.AudioPlayActivity;
import cn.elrenia.tingyin.Microphone;
import cn.elrenia.tingyin.R;
import cn.elrenia.tingyin.Wait;
import cn.elrenia.tingyin.WrittenAudio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WrittenAudio.class)
public class AudioRecordActivityTest {
    final Microphone mic = new Microphone();

    @Before
    public void microphone() {
        AppCom.spareInt = 0;
        WrittenAudio.writes.clear();
        ShadowAudioRecord.setSource(mic);
        // Granted for every test; the refusal test overrides it with denyPermissions before
        // building the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void off() {
        ShadowAudioRecord.clearSource();
    }

    /** Sets 8000 Hz, 10 ms blocks and filter 500 with the mean filter, as a user would. */
    static void settings(android.app.Activity screen) {
        Spinner hz = screen.findViewById(R.id.spinnerHz);
        hz.setSelection(1);// 8000
        // Idling delivers the spinner's selection callback, so the activity has seen the new rate
        // before the other fields are typed.
        shadowOf(getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.editTextNumberDecimalms)).setText("10");
        ((EditText) screen.findViewById(R.id.editTextNumberDecimalglz)).setText("500");
        ((CheckBox) screen.findViewById(R.id.checkBoxJzl)).setChecked(true);
    }

    @Test
    public void recordsAKnownSignalIntoAFileThePlayerReads() {
        AppCom.spareInt = 1 << 4;// a test's own call: the filter bought
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        settings(recorder);
        recorder.recordButton.performClick();
        assertTrue(recorder.recording);
        // 8000 Hz times 10 ms gives 80 frames per chunk.
        assertEquals(80, recorder.framesPerChunk);
        recorder.recordButton.performClick();
        assertTrue(recorder.paused);
        recorder.recordButton.performClick();
        assertFalse(recorder.paused);
        recorder.findViewById(R.id.textView7timeorfile).performClick();
        assertEquals("正在录音，请停止后再点此播放", ShadowToast.getTextOfLatestToast());

        // Multiplying processRound by 100 and adding processPos / 80 gives chunks processed, so
        // the wait needs both capture and processing past 45 chunks.
        Wait.until("both loud stretches", () -> mic.position > 80 * 45 && recorder.processRound * 100 + recorder.processPos / 80 > 45);
        recorder.findViewById(R.id.imageView2recstop).performClick();
        assertFalse(recorder.recording);
        String name = recorder.outputName;
        assertTrue(name, name.endsWith(".ha1"));
        // 38 + 15 bytes of header plus 20 kept chunks of 3 bytes and 80 two-byte samples each: 53
        // + 20 * 163 = 3313 bytes.
        Wait.until("file written", () -> new File(name).length() == 38 + 15 + 20 * (3 + 160));

        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        player.filePath = name;
        // The path is set and loaded directly rather than picked from the player's file list.
        player.loadAudioFile(name);
        assertEquals(1, player.audioInfo.format);
        assertEquals(2, player.audioInfo.sampleSize);
        assertEquals(8000, player.audioInfo.sampleRate);
        assertEquals(10, player.audioInfo.blockMillis);
        assertEquals(recorder.startTime / 1000, player.audioInfo.startTime);
        assertEquals(500, player.audioInfo.lowFilter);
        // The total counts every chunk while only the 20 chunks above filter 500 are kept; those
        // 20 match the 20 playback writes below.
        assertEquals(40, player.audioInfo.totalBlockCount);
        assertEquals(20, player.audioInfo.totalKeptBlockCount);
        player.startPlayback();
        Wait.until("played back", () -> !player.playing);
        assertEquals(20, WrittenAudio.writes.size());
        assertEquals(80, WrittenAudio.writes.get(19).length);
        // With ten kept chunks in each loud stretch, write 10 is the first of the second stretch;
        // its sample 1 equals microphone sample 30 * 80 + 1, so that stretch starts at chunk 30.
        assertEquals(Microphone.sample(30 * 80 + 1), WrittenAudio.writes.get(10)[1]);

        recorder.findViewById(R.id.textView7timeorfile).performClick();
        assertEquals(AudioPlayActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startIsRefusedWithoutTheFilter() {
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        settings(recorder);// the filter is locked: it goes back to 0 and unchecked
        assertEquals("0", ((EditText) recorder.findViewById(R.id.editTextNumberDecimalglz)).getText().toString());
        assertFalse(((CheckBox) recorder.findViewById(R.id.checkBoxJzl)).isChecked());
        // With spareInt 0 the start is refused and a toast asks for the noise filter value and
        // method.
        recorder.recordButton.performClick();
        assertFalse(recorder.recording);
        assertEquals("本录音格式需设置最后一行的噪音过滤值和滤噪方式，否则文件会很大。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void an8BitRecordingKeepsOnlyLoudChunksAndCountsUnsignedSamples() {
        AppCom.spareInt = 1 << 4;
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        settings(recorder);
        ((Spinner) recorder.findViewById(R.id.spinnerAudioBitRate)).setSelection(1);// 8bit
        shadowOf(getMainLooper()).idle();
        ((EditText) recorder.findViewById(R.id.editTextNumberDecimalglz)).setText("10");
        recorder.recordButton.performClick();
        assertTrue(recorder.useByteData);
        Wait.until("both loud stretches", () -> recorder.processRound * 100 + recorder.processPos / 80 > 45);
        recorder.findViewById(R.id.imageView2recstop).performClick();
        // 151 and 105 lie 23 either side of 128, the midpoint of unsigned 8-bit samples.
        assertEquals(151, recorder.maxSample);// the peak
        assertEquals(800, recorder.byteHistogram[151]);// 20 loud chunks of 40 high and 40 low samples
        assertEquals(800, recorder.byteHistogram[105]);
        // One byte per sample here, so each kept chunk takes 3 + 80 bytes: 53 + 20 * 83 = 1713.
        Wait.until("file written", () -> new File(recorder.outputName).length() == 38 + 15 + 20 * (3 + 80));
    }

    @Test
    public void refusedPermissionClosesTheScreenWithoutRecording() {
        AppCom.spareInt = 1 << 4;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        settings(recorder);
        recorder.recordButton.performClick();
        assertEquals(100, shadowOf(recorder).getLastRequestedPermission().requestCode);
        // Both a dismissed request and an explicit denial are delivered before checking that the
        // screen closes.
        recorder.onRequestPermissionsResult(100, new String[0], new int[0]);// the request dismissed
        recorder.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(recorder.isFinishing());
        assertFalse(recorder.recording);
    }

    @Test
    public void leavingTheScreenStopsTheRecording() {
        AppCom.spareInt = 1 << 4;
        ActivityController<AudioRecordActivity> screen = Robolectric.buildActivity(AudioRecordActivity.class).setup();
        settings(screen.get());
        screen.get().recordButton.performClick();
        assertTrue(screen.get().recording);
        // Destroy alone, without pause or stop, has to end the recording and drop the recorder.
        screen.destroy();
        assertFalse(screen.get().recording);
        assertNull(screen.get().recorder);
    }

    @Test
    public void aFileThatCannotBeMadeStopsTheRecording() throws Exception {
        AppCom.spareInt = 1 << 4;
        // With external storage unmounted the recording folder is sought under the app's files
        // directory, where a plain file named ha1 stands in its way.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test/rec/ha1");
        folder.getParentFile().mkdirs();
        // createNewFile returning true shows no earlier folder or file was already there.
        assertTrue(folder.createNewFile());// a file where the folder should be
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        settings(recorder);
        recorder.recordButton.performClick();
        // The failure surfaces asynchronously, so the test waits for the flag instead of checking
        // right after the click.
        Wait.until("stopped", () -> !recorder.recording);
        assertNull(recorder.recorder);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("RecError:"));
    }
}
