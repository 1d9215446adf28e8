/*
 * Drives AudioPlayActivity under Robolectric with .ha files that haFile builds in the app's
 * storage folder. The tests cover listing and tapping a file, the header text, playback to the
 * end, seeking while stopped, stepping, play, pause and stop, and reading a format-1 file through
 * its block scan. They also cover the options that AppCom.spareInt locks or unlocks, and release
 * of the AudioTrack when leaving the screen. Audio sent to the track collects in
 * WrittenAudio.writes, one entry per write. Playback runs off the test thread, so assertions made
 * after playback starts wait with Wait.until.
 */
package cn.elrenia.tingyin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.callbacks.AppHelper;
import graph.waveform.ColorBarDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WrittenAudio.class)
public class AudioPlayActivityTest {
    /**
     * Recording start in seconds, as the header stores it; the expected text formats START * 1000
     * ms.
     */
    static final int START = 1700000000;

    @Before
    public void clean() {
        // spareInt 0 keeps the paid options locked until a test unlocks them. writes must start
        // empty because the tests count its entries.
        AppCom.spareInt = 0;
        WrittenAudio.writes.clear();
    }

    /** Writes a format-2 file: 8000 Hz, 250 ms blocks (2000 samples), filter 100. */
    static File haFile(String name, int[][] blocks) throws IOException {
        File f = new File(AppHelper.getStoragePath(RuntimeEnvironment.getApplication()) + "rec/ha/" + name);
        f.getParentFile().mkdirs();
        long all = 0, kept = 0;
        for (int[] b : blocks) {
            // Each block stands for its skipped blocks plus itself, and it counts as kept when it
            // has samples. BLOCKS gives all = 1 + 4 + 1 = 6 and kept = 3.
            all += b[0] + 1;
            kept += b[1] > 0 ? 1 : 0;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeBytes("ZenAudio.ha by zen.example\n");
            // Format 2 with 2 bytes per sample; the two bytes after the rate are 1 channel and
            // audio source 1.
            out.write(new byte[]{2, 2});
            out.writeInt(8000);
            out.write(new byte[]{1, 1});
            out.writeInt(START);
            out.writeByte(250);
            out.writeLong(all);
            out.writeLong(kept);
            out.writeShort(100);
            out.writeShort(0);
            for (int[] b : blocks) {// {skipped blocks, sample count, sample value}
                out.writeByte(b[0]);
                out.writeShort(b[1]);
                for (int i = 0; i < b[1]; i++) out.writeShort(b[2]);
            }
        }
        return f;
    }

    /**
     * Three kept blocks: 2000 samples of 1000; then three skipped blocks and 2000 samples of
     * -2000; then 1000 samples of 500. That is six blocks of 250 ms, 1.5 s in all.
     */
    static final int[][] BLOCKS = {{0, 2000, 1000}, {3, 2000, -2000}, {0, 1000, 500}};

    static String text(AudioPlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedFileShowsItsHeaderAndPlaysItsKeptBlocksToTheEnd() throws Exception {
        haFile("a.ha", BLOCKS);
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        ((EditText) player.findViewById(R.id.editTextNumberDecimaltuxian)).setText("1");// report every block
        LinearLayout list = player.findViewById(R.id.linearlayout1);
        // The file holds 27 signature bytes, 33 header bytes and blocks of 4003, 4003 and 2003
        // bytes, 10069 bytes in all, listed as 9KB. The test expects the file to be the fourth
        // child of the list.
        assertEquals("a.ha,9KB", ((TextView) list.getChildAt(3)).getText().toString());
        list.getChildAt(3).performClick();
        String start = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(START * 1000L));
        // Recording time is 6 blocks of 250 ms, 1.5 s, shown as 00:00:01. Kept time is 3 of those
        // blocks, 0.75 s, shown as 00:00:00.
        assertEquals("语音参数:格式号2,2byte,8000Hz,1声道,1声源,250ms,滤低100,高0,录音时长00:00:01,有效时长00:00:00,起始时间"
                + start + "\nZenAudio.ha by zen.example", text(player, R.id.textView11));
        assertTrue(player.playing);

        Wait.until("end of file", () -> !player.playing);
        // playedBlocks also counts the three skipped blocks, while playedKeptBlocks counts only
        // the blocks written to the track.
        assertEquals(6, player.playedBlocks);
        assertEquals(3, player.playedKeptBlocks);
        // There is one write per kept block: the first is a whole 2000-sample block, the second
        // ends in -2000, and the third holds the 1000 samples of the last block.
        assertEquals(3, WrittenAudio.writes.size());
        assertEquals(2000, WrittenAudio.writes.get(0).length);
        assertEquals(-2000, WrittenAudio.writes.get(1)[1999]);
        assertEquals(1000, WrittenAudio.writes.get(2).length);
        assertTrue(player.timeText.getText().toString(), player.timeText.getText().toString()
                .startsWith("a.ha总时长:00:00:01,有效时长:00:00:00.播:00:00:01,00:00:00. "));
        // At the end the seek bar is full and no track is held.
        assertEquals(player.seekBar.getMax(), player.seekBar.getProgress());
        assertNull(player.audioTrack);
    }

    @Test
    public void seekWhenStoppedThenStepForwardAndBack() throws Exception {
        haFile("a.ha", BLOCKS);
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        player.filePath = AppHelper.getStoragePath(player) + "rec/ha/a.ha";
        player.loadAudioFile(player.filePath);
        int max = player.seekBar.getMax();
        // (max + 5) / 6 is max / 6 rounded up, one block of the six along the bar. A seek while
        // stopped starts playback paused.
        player.seekBar.setProgress((max + 5) / 6);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        assertTrue(player.playing && player.paused);
        // While paused, the seek is expected to write one block, the first one of 1000, and to
        // leave playedBlocks at 1.
        Wait.until("seek to block 1", () -> WrittenAudio.writes.size() == 1 && !player.seekPending);
        assertEquals(1, player.playedBlocks);
        assertEquals(1000, WrittenAudio.writes.get(0)[0]);

        player.findViewById(R.id.imageButton2).performClick();// one step forward, into the skipped blocks
        Wait.until("block 2", () -> WrittenAudio.writes.size() == 2 && !player.seekPending);
        // Playback lands on the -2000 block with playedBlocks at 5: the first block, the three
        // skipped ones, and this one.
        assertEquals(5, player.playedBlocks);
        assertEquals(-2000, WrittenAudio.writes.get(1)[0]);
        player.findViewById(R.id.imageButton3).performClick();// one step back
        Wait.until("block 2 again", () -> WrittenAudio.writes.size() == 3 && !player.seekPending);
        // A step back from here plays the -2000 block again without changing playedBlocks.
        assertEquals(-2000, WrittenAudio.writes.get(2)[0]);
        assertEquals(5, player.playedBlocks);
        player.seekBar.setProgress(0);// back to the start
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        Wait.until("block 1 again", () -> WrittenAudio.writes.size() == 4 && !player.seekPending);
        assertEquals(1000, WrittenAudio.writes.get(3)[0]);

        player.playButton.performClick();// resume
        assertFalse(player.paused);
        Wait.until("end of file", () -> !player.playing);
        // Back at the start, the seek wrote the 1000 block, and resuming writes the -2000 and 500
        // blocks, six writes in all.
        assertEquals(6, WrittenAudio.writes.size());
    }

    @Test
    public void playButtonPlaysPausesAndResumesAndStopStops() throws Exception {
        haFile("a.ha", BLOCKS);
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        player.playButton.performClick();
        assertFalse(player.playing);// nothing chosen yet
        player.filePath = AppHelper.getStoragePath(player) + "rec/ha/a.ha";
        player.loadAudioFile(player.filePath);
        player.playButton.performClick();
        assertTrue(player.playing && !player.paused);
        player.playButton.performClick();
        assertTrue(player.paused);
        player.playButton.performClick();
        assertFalse(player.paused);
        player.findViewById(R.id.imageButton6).performClick();
        assertFalse(player.playing);
        assertNull(player.audioTrack);
        int before = WrittenAudio.writes.size();
        player.playButton.performClick();// play again at once: the stopped playback writes no more
        Wait.until("end of file", () -> !player.playing);
        // A fresh run from the start writes all three kept blocks, the last one holding 500, and
        // nothing more arrives from the stopped run.
        assertEquals(before + 3, WrittenAudio.writes.size());
        assertEquals(500, WrittenAudio.writes.get(before + 2)[0]);
    }

    @Test
    public void formatOneHeaderIsReadThroughTheScan() throws Exception {
        // A format-1 file has no block counts in its header, so the totals must come from reading
        // every block.
        File f = new File(AppHelper.getStoragePath(RuntimeEnvironment.getApplication()) + "rec/ha/b.ha1");
        f.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeBytes("AudioFile.ha1 by sampleuser.example .\n");
            // Format 1 with 16 bits per sample, read back as sampleSize 2. 44100 fits writeShort's
            // 16 bits only as an unsigned value, and the read-back expects 44100.
            out.write(new byte[]{1, 16});
            out.writeShort(44100);
            out.write(new byte[]{0, 0});
            out.writeInt(START);
            out.writeByte(20);
            out.writeShort(300);
            out.writeShort(0);
            out.write(new byte[]{0, 0, 2, 0, 1, 0, 2});// block of 2 samples
            out.write(new byte[]{(byte) 255, 0, 0});// 256 quiet blocks
            out.write(new byte[]{4, 0, 1, 0, 5});// 4 skipped, then 1 sample
        }
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        player.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(f.getPath(), player.filePath);
        assertEquals(1, player.audioInfo.format);
        assertEquals(2, player.audioInfo.sampleSize);
        assertEquals(44100, player.audioInfo.sampleRate);
        assertEquals(20, player.audioInfo.blockMillis);
        assertEquals(START, player.audioInfo.startTime);
        assertEquals(300, player.audioInfo.lowFilter);
        // Block count: 1 for the first block, 255 skipped plus the empty block, and 4 skipped plus
        // the last block. Only the two blocks with samples are kept.
        assertEquals(1 + 256 + 5, player.audioInfo.totalBlockCount);
        assertEquals(2, player.audioInfo.totalKeptBlockCount);
        // 262 blocks of 20 ms are 5.24 s, shown as 00:00:05.
        assertTrue(text(player, R.id.textView11).startsWith("语音参数:格式号1,2byte,44100Hz,0声道,0声源,20ms,滤低300,高0,录音时长00:00:05,"));
    }

    @Test
    public void lockedOptionsResetAndBoughtOnesWork() throws Exception {
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        CheckBox sum = player.findViewById(R.id.checkBox), peaks = player.findViewById(R.id.checkBox2);
        // With spareInt 0 the sum box refuses to check, the peaks box checks, the third box turns
        // normalizeWaveform off, and the filter field falls back to 0.
        sum.performClick();
        assertFalse(sum.isChecked() || player.showSum);
        peaks.performClick();
        assertTrue(peaks.isChecked() && player.showPeaks);
        ((CheckBox) player.findViewById(R.id.checkBox3)).performClick();
        assertFalse(player.normalizeWaveform);
        ((EditText) player.findViewById(R.id.editTextNumberDecimalDilv)).setText("600");
        assertEquals("0", ((EditText) player.findViewById(R.id.editTextNumberDecimalDilv)).getText().toString());
        assertEquals(0, player.dilvValue);

        AppCom.spareInt = 0x3ffff;// a test's own call: every feature bought
        haFile("a.ha", BLOCKS);
        AudioPlayActivity bought = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        ((EditText) bought.findViewById(R.id.editTextNumberDecimalDilv)).setText("600");
        ((CheckBox) bought.findViewById(R.id.checkBox)).performClick();// no waiting through skipped blocks
        assertTrue(bought.showSum);
        ((LinearLayout) bought.findViewById(R.id.linearlayout1)).getChildAt(3).performClick();
        Wait.until("preview and end", () -> !bought.playing && ((ImageView) bought.findViewById(R.id.imageView3)).getDrawable() != null);
        assertTrue(((ImageView) bought.findViewById(R.id.imageView3)).getDrawable() instanceof ColorBarDrawable);
        assertEquals(2, WrittenAudio.writes.size());// the block of 500 is under the threshold
        // All six blocks are passed through even though only two reach the track.
        assertEquals(6, bought.playedBlocks);
        assertNotNull(bought.sumValues);
    }

    @Test
    public void leavingTheScreenWhilePlayingReleasesTheTrack() throws Exception {
        haFile("a.ha", BLOCKS);
        ActivityController<AudioPlayActivity> screen = Robolectric.buildActivity(AudioPlayActivity.class).setup();
        AudioPlayActivity player = screen.get();
        player.filePath = AppHelper.getStoragePath(player) + "rec/ha/a.ha";
        player.loadAudioFile(player.filePath);
        player.playButton.performClick();
        AudioTrack track = player.audioTrack;
        // Pausing, stopping and destroying the screen while a track plays must stop playback and
        // release that same track.
        screen.pause().stop().destroy();
        assertFalse(player.playing);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());// released
        // The clock stands still: what the decoder still sends is handled, a repeating update stays.
        Wait.until("nothing left to run", () -> !player.uiHandler.hasMessagesOrCallbacks());
    }
}
