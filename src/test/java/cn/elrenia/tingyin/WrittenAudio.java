/*
 * Records every chunk of 16-bit samples written to any AudioTrack in one shared list, and blocks
 * each write for its playing time so that code pacing itself on writes runs at real speed.
 */
package cn.elrenia.tingyin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric's AudioTrack, keeping the 16-bit samples that the app writes to it and taking as
 * long as a speaker would to play them.
 */
@Implements(AudioTrack.class)
public class WrittenAudio extends ShadowAudioTrack {
    /**
     * Static and synchronized because audio threads add to it while the test thread reads it.
     * Nothing here clears it, so entries pile up across tracks until a test empties the list.
     */
    public static final List<short[]> writes = Collections.synchronizedList(new ArrayList<>());
    @RealObject AudioTrack track;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        // Copies just the written range, so the caller may reuse its buffer afterwards.
        writes.add(Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
        try {
            // Play time is shorts ÷ rate ÷ channels: 16000 shorts at 16000 Hz mono take 1000 ms,
            // and 88200 shorts at 44100 Hz stereo also take 1000 ms. Integer division drops
            // fractions, so 100 shorts at 44100 Hz mono sleep 2 ms.
            Thread.sleep(sizeInShorts * 1000L / track.getSampleRate() / track.getChannelCount());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the writing thread can still see it, while the write
            // is still reported as complete.
            Thread.currentThread().interrupt();
        }
        // Always claims the full size was written. The format and isBlocking arguments are
        // ignored.
        return sizeInShorts;
    }
}
