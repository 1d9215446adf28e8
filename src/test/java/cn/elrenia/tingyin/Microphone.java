/*
 * Feeds a fixed, timed signal to Robolectric's AudioRecord so recording code can be tested against
 * known input. Both read methods take their samples from sample() at the shared position and then
 * call advance(), so byte and short reads continue one stream and each read lasts as long as its
 * samples would at 8000 Hz.
 */
package cn.elrenia.tingyin;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A known signal for Robolectric's AudioRecord, at the pace of a real microphone: 8000 Hz in
 * chunks of 80 samples (10 ms); chunks 0-9 and 30-39 are loud (+-3000), the rest silent.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    /**
     * Index of the next sample to deliver; volatile, so a write by the reading thread is visible
     * to other threads.
     */
    public volatile int position = 0;

    public static short sample(int n) {
        // Worked example: n = 805 is chunk 10, so silent; n = 2400 is chunk 30, so loud, and even,
        // so +3000.
        int chunk = n / 80;
        boolean loud = chunk < 10 || (chunk >= 30 && chunk < 40);
        return (short) (loud ? (n % 2 == 0 ? 3000 : -3000) : 0);
    }

    /** The same signal as unsigned 8-bit samples: 128 is silence, loud ones are 151 and 105. */
    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        // 3000 / 128 is 23 and -3000 / 128 is -23, giving 151 and 105; the byte cast stores 151 as
        // -105, which reads back as 151 when taken as unsigned.
        for (int i = 0; i < sizeInBytes; i++) audioData[offsetInBytes + i] = (byte) (128 + sample(position + i) / 128);
        return advance(sizeInBytes);
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++) audioData[offsetInShorts + i] = sample(position + i);
        return advance(sizeInShorts);
    }

    /** Moves past the samples read, taking as long as they last at 8000 Hz. */
    int advance(int samples) {
        position += samples;
        try {
            // Sleeps samples / 8 ms: a chunk of 80 takes 10 ms, while fewer than 8 samples take no
            // time at all.
            Thread.sleep(samples / 8);
        } catch (InterruptedException e) {
            // The interrupt flag is set again and the full count is still returned.
            Thread.currentThread().interrupt();
        }
        return samples;
    }
}
