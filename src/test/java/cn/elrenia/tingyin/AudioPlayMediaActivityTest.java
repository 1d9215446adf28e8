/*
 * Drives AudioPlayMediaActivity under Robolectric with audio faked by ShadowMediaExtractor and
 * ShadowMediaCodec. Each test file is an empty file on disk whose format and PCM are registered
 * with the shadow extractor. The decoder copies its input out unchanged, so WrittenAudio.writes
 * can be checked sample by sample. The tests cover play, pause, jump and stop, seeking when
 * stopped, the options that AppCom.spareInt locks or unlocks, the waveform preview, a file chosen
 * while another preview is loading, and the end of the refresh loop.
 */
package cn.elrenia.tingyin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.callbacks.AppHelper;
import graph.waveform.ColorBarDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WrittenAudio.class, TimedExtractor.class})
public class AudioPlayMediaActivityTest {

    /** Two seconds at 8000 Hz: the first loud (+-3000), the second quiet (+-10). */
    File file;

    @Before
    public void track() throws Exception {
        AppCom.spareInt = 0;
        WrittenAudio.writes.clear();
        file = new File(AppHelper.getStoragePath(RuntimeEnvironment.getApplication()) + "rec/MR/tone.m4a");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // 16000 shorts, 32000 bytes: alternating +3000 and -3000 for the first 8000 samples, then
        // +10 and -10.
        ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);// decoders give native-order PCM
        for (int i = 0; i < 16000; i++) pcm.putShort((short) ((i < 8000 ? 3000 : 10) * (i % 2 == 0 ? 1 : -1)));
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1);
        // A KEY_DURATION of 2000000 µs matches 16000 samples at 8000 Hz.
        format.setLong(MediaFormat.KEY_DURATION, 2000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)), format, pcm.array());
        // Buffers of 1600 bytes hold 800 samples, 0.1 s each, so the whole file comes through in
        // 20 buffers.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1600, 1600, (in, out) -> out.put(in)));
    }

    @After
    public void clear() {
        // Tracks and decoders are registered through static calls, so each test removes them.
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    static void tap(AudioPlayMediaActivity player) {
        ((LinearLayout) player.findViewById(R.id.linearlayout1)).getChildAt(3).performClick();
    }

    @Test
    public void tappedFilePlaysPausesJumpsAndStops() throws Exception {
        AudioPlayMediaActivity player = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        tap(player);
        assertTrue(player.isPlaying);
        // Waits until 0.3 s has played; idling the main looper then lets the status text and seek
        // bar update.
        Wait.until("playing", () -> player.positionUs >= 300000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.statusText.getText().toString(), player.statusText.getText().toString().startsWith("tone.m4a总长00:00:02s,播00:00:0"));
        assertTrue(player.seekBar.getProgress() > 0);

        player.playButton.performClick();
        assertTrue(player.isPaused);
        int written = WrittenAudio.writes.size();
        // 300 ms of pause still allows at most one more write.
        Thread.sleep(300);
        assertTrue(WrittenAudio.writes.size() <= written + 1);// at most the chunk in hand
        player.playButton.performClick();
        assertFalse(player.isPaused);

        int n = WrittenAudio.writes.size();
        player.findViewById(R.id.imageButton4).performClick();// 1 s ahead (the step field), into the quiet second
        Wait.until("jumped ahead", () -> WrittenAudio.writes.size() >= n + 3);
        // The third write after the click is the one checked, which leaves room for two writes
        // made before the jump took effect.
        assertEquals(10, Math.abs(WrittenAudio.writes.get(n + 2)[0]));
        int m = WrittenAudio.writes.size();
        player.findViewById(R.id.imageButton5).performClick();// and back into the loud one
        Wait.until("jumped back", () -> WrittenAudio.writes.size() >= m + 3);
        assertEquals(3000, Math.abs(WrittenAudio.writes.get(m + 2)[0]));

        player.findViewById(R.id.imageButton3).performClick();
        // Stop is expected to end playback and reset the seek bar to 0.
        Wait.until("stopped and reset", () -> !player.isPlaying && player.seekBar.getProgress() == 0);
    }

    @Test
    public void playsToTheEndThenSeeksWhenStopped() {
        AudioPlayMediaActivity player = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        player.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked file's name is shown without its folder.
        assertEquals("tone.m4a", player.fileName);
        player.playButton.performClick();
        assertTrue(player.isPlaying);
        Wait.until("end", () -> !player.isPlaying);
        // The 32000 bytes make 20 buffers of 1600, and at least 18 writes are required.
        assertTrue(WrittenAudio.writes.size() >= 18);
        assertEquals(3000, WrittenAudio.writes.get(0)[0]);
        // At the end the seek bar returns to 0.
        assertEquals(0, player.seekBar.getProgress());

        WrittenAudio.writes.clear();
        // Three quarters of 2 s is 1500000 µs, which is checked within 20000 µs.
        player.seekBar.setProgress(player.seekBar.getMax() * 3 / 4);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        // A seek while stopped starts playback paused at the target.
        assertTrue(player.isPlaying && player.isPaused);
        assertEquals(1500000, player.mSeekToUs, 20000);
        player.playButton.performClick();
        Wait.until("end", () -> !player.isPlaying);
        // The last 0.5 s is five buffers, and one spare write is allowed; the first write is
        // already quiet.
        assertTrue(WrittenAudio.writes.size() <= 6);// only the last quarter
        assertEquals(10, Math.abs(WrittenAudio.writes.get(0)[0]));
    }

    @Test
    public void lockedOptionsResetAndBoughtOnesWork() {
        AudioPlayMediaActivity player = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        CheckBox loop = player.findViewById(R.id.checkBox), box2 = player.findViewById(R.id.checkBox2);
        loop.performClick();
        // With spareInt 0 the loop box refuses to check, the second box checks, and the filter
        // field gives a silenceThreshold of 0.
        assertFalse(loop.isChecked() || player.loopEnabled);
        box2.performClick();
        assertTrue(box2.isChecked());
        ((EditText) player.findViewById(R.id.editTextNumberDecimalDilv)).setText("100");
        assertEquals(0, player.silenceThreshold);

        AppCom.spareInt = 0x3ffff;// a test's own call: every feature bought
        AudioPlayMediaActivity bought = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        ((EditText) bought.findViewById(R.id.editTextNumberDecimalDilv)).setText("100");
        ((EditText) bought.findViewById(R.id.editTextNumberDecimal2fugao)).setText("3000");
        assertEquals(3000, bought.maxAmplitude);
        tap(bought);
        Wait.until("preview and end", () -> !bought.isPlaying && !bought.waveLoading
                && ((ImageView) bought.findViewById(R.id.imageView7)).getDrawable() instanceof ColorBarDrawable);
        for (short[] chunk : WrittenAudio.writes) assertEquals(3000, Math.abs(chunk[0]));// quiet chunks skipped
        // The first bucket of the preview holds data from the loud second.
        assertTrue(bought.waveData[0] > 0);
    }

    @Test
    public void stereoPreviewTurnsQuietWhereItsTimeDoes() throws Exception {
        AppCom.spareInt = 0x3ffff;// a test's own call: the preview bought
        File stereo = new File(file.getParent(), "stereo.m4a");// 4 s at 16000 Hz, 2 channels: loud for 2 s, then quiet
        assertTrue(stereo.createNewFile());
        ByteBuffer pcm = ByteBuffer.allocate(256000).order(ByteOrder.LITTLE_ENDIAN);
        // 128000 shorts are 64000 two-channel frames, 4 s at 16000 Hz. The first 64000 shorts, the
        // first 2 s, are 3000, and the rest are 10.
        for (int i = 0; i < 128000; i++) pcm.putShort((short) (i < 64000 ? 3000 : 10));
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 2);
        format.setLong(MediaFormat.KEY_DURATION, 4000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(stereo)), format, pcm.array());
        AudioPlayMediaActivity player = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        player.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(stereo)));
        Wait.until("preview", () -> !player.waveLoading
                && ((ImageView) player.findViewById(R.id.imageView7)).getDrawable() instanceof ColorBarDrawable);
        int half = player.waveData.length / 2;
        // The drop from 3000 to 10 must sit at the middle of waveData, the 2 s mark, with a factor
        // over 100 between the two sides.
        assertTrue(player.waveData[half - 2] > 100 * player.waveData[half + 2]);
    }

    /** A file of alternating +-3000 whose decoder takes 20 ms a buffer (0.1 s of sound). */
    Uri slowTrack(String name, int seconds) throws Exception {
        File f = new File(file.getParent(), name);
        assertTrue(f.createNewFile());
        // 2 bytes per sample at 8000 Hz is 16000 bytes per second.
        ByteBuffer pcm = ByteBuffer.allocate(16000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000 * seconds; i++) pcm.putShort((short) (i % 2 == 0 ? 3000 : -3000));
        MediaFormat format = MediaFormat.createAudioFormat("audio/slow", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)), format, pcm.array());
        // Each 1600-byte buffer, 0.1 s of sound, sleeps 20 ms, so a 60 s file takes about 12 s to
        // decode and a 2 s file about 0.4 s.
        ShadowMediaCodec.addDecoder("audio/slow", new ShadowMediaCodec.CodecConfig(1600, 1600, (in, out) -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            out.put(in);
        }));
        return Uri.fromFile(f);
    }

    @Test
    public void aFileChosenWhileAnotherPreviewLoadsShowsOnlyItsOwn() throws Exception {
        AppCom.spareInt = 0x3ffff;// a test's own call: the preview bought
        // The minute file keeps its preview busy long after the two-second file is chosen.
        Uri minute = slowTrack("minute.m4a", 60), twoSeconds = slowTrack("two.m4a", 2);
        AudioPlayMediaActivity alone = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        // A screen that only ever sees the two-second file gives the reference preview.
        alone.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(twoSeconds));
        Wait.until("preview", () -> alone.waveData != null && !alone.waveLoading && alone.waveData[0] > 0);

        AudioPlayMediaActivity player = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup().get();
        player.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(minute));
        Wait.until("minute's preview begun", () -> player.normalFac > 1000);
        player.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(twoSeconds));
        Wait.until("preview", () -> !player.waveLoading && player.waveData[0] > 0);
        // A pause after the new preview ends gives any leftover work from the minute file time to
        // write into the arrays.
        Thread.sleep(200);
        // Equal arrays show that nothing from the minute file reached the new preview.
        assertArrayEquals(alone.waveData, player.waveData);
        assertArrayEquals(alone.peaks, player.peaks);
    }

    @Test
    public void leavingTheScreenEndsItsRefreshLoop() {
        ActivityController<AudioPlayMediaActivity> screen = Robolectric.buildActivity(AudioPlayMediaActivity.class).setup();
        // A live screen keeps a refresh posted on uiHandler, and destroying the screen must leave
        // none.
        assertTrue(screen.get().uiHandler.hasMessagesOrCallbacks());
        screen.pause().stop().destroy();
        assertFalse(screen.get().uiHandler.hasMessagesOrCallbacks());
    }
}
