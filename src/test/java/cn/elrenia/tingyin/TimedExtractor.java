/*
 * Gives Robolectric's extractor a clock and a seek for track 0 by treating that track's read
 * position as a byte offset into audio of 16000 bytes per second.
 */
package cn.elrenia.tingyin;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's MediaExtractor over a track of 16-bit mono PCM at 8000 Hz, with the sample time
 * and the seek that it leaves out: time follows the bytes read.
 */
@Implements(MediaExtractor.class)
public class TimedExtractor extends ShadowMediaExtractor {
    /**
     * Returns the shadow's own private array rather than a copy, so writing an element in seekTo
     * changes the stored read position itself.
     */
    int[] positions() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    @Implementation
    protected long getSampleTime() {
        // Converts the byte offset to microseconds at 16000 bytes per second: after 8000 bytes
        // have been read, the time is 500000.
        return positions()[0] * 1000000L / 16000;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Converts back, rounding down and then clearing the low bit so that reads stay on 2-byte
        // sample boundaries: 1070 µs gives 17 bytes, which becomes 16. The mode is ignored, and
        // only track 0 moves.
        positions()[0] = (int) (timeUs * 16000 / 1000000) & ~1;
    }
}
