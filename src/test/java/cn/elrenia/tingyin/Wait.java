/*
 * Polls a condition for up to 15 seconds, draining the paused main looper between checks so that
 * callbacks posted by other threads get run.
 */
package cn.elrenia.tingyin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's worker threads and the stand-ins answer. */
public final class Wait {
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs every main-looper task queued so far, since under Robolectric nothing posted to
            // the main thread runs unless the test idles it.
            shadowOf(getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to post more work before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an exception, which fails the test.
                throw new IllegalStateException(e);
            }
        }
        // A last idle and check lets a condition that became true on the final round still pass.
        // Otherwise the assertion fails with the message what.
        shadowOf(getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }
}
