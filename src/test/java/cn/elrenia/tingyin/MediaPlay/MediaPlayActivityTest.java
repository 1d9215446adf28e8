/*
 * Tests the two audio players: MediaPlayActivity, which drives its own MediaPlayer, and
 * MediaPlay1Activity, which sends intents to MediaPlayIntentService and reads that service's
 * static mediaPlayer. ShadowMediaPlayer only prepares a source that has media info registered, so
 * media() registers each URI with a duration before it is played. Before each test the service's
 * static state is cleared and an empty a.3gp is made under rec/MR and registered as 60 s long.
 * tick() advances the paused main looper by one second, which runs each screen's refresh loop
 * once.
 */
package cn.elrenia.tingyin.MediaPlay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.callbacks.AppHelper;
import cn.elrenia.tingyin.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {
    /**
     * The empty recording file, registered as 60 s long so the players treat it as real audio.
     */
    File song;

    @Before
    public void recording() throws Exception {
        // Cleared before each test so no test begins with a player, or a started or paused flag,
        // set by an earlier one.
        MediaPlayIntentService.mediaPlayer = null;
        MediaPlayIntentService.started = MediaPlayIntentService.paused = false;
        song = new File(AppHelper.getStoragePath(RuntimeEnvironment.getApplication()) + "rec/MR/a.3gp");
        song.getParentFile().mkdirs();
        // The assertion fails if the file already exists.
        assertTrue(song.createNewFile());
        media(Uri.fromFile(song), 60000);
    }

    static void media(Uri uri, int ms) {
        // MediaInfo takes the duration in ms and then the preparation delay; 0 here means prepare
        // finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static void tick() {
        // Runs every message due within the next second on the main looper, including the delayed
        // refresh posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void ownPlayerPlaysPausesStepsSeeksAndStops() {
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.linearlayout1);
        assertEquals(3, list.getChildCount());
        // The third row of the list is the recording; clicking it prepares and starts playback.
        list.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isPrepared && activity.mediaPlayer.isPlaying());
        assertEquals("a.3gp总长:60s", activity.titleView.getText().toString());

        // imageButton5 skips 10 s forward from 0, giving 10000 ms.
        activity.findViewById(R.id.imageButton5).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(10000, activity.mediaPlayer.getCurrentPosition());
        tick();
        // After one tick the position is 10 or 11 s, shown with the name and total length.
        assertTrue(activity.titleView.getText().toString().matches("a.3gp总长60s,播1[01]s."));
        // Progress is a percentage of 60 s: 10 s is 16.7 and 11 s is 18.3, hence the 16 to 18
        // range.
        assertTrue(activity.seekBar.getProgress() >= 16 && activity.seekBar.getProgress() <= 18);
        // imageButton4 skips 10 s back; from 11000 ms that gives 1000.
        activity.findViewById(R.id.imageButton4).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1000, activity.mediaPlayer.getCurrentPosition());
        activity.seekBar.setProgress(50);
        // setProgress from code does not call onStopTrackingTouch, so it is called through the
        // shadow; 50 of 60000 ms gives 30000.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
        shadowOf(getMainLooper()).idle();
        assertEquals(30000, activity.mediaPlayer.getCurrentPosition());

        // The play button toggles between pause and resume.
        activity.playButton.performClick();
        assertTrue(activity.isPaused);
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.playButton.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        // imageButton2 stops: the player is released and set to null, and the bar returns to 0.
        activity.findViewById(R.id.imageButton2).performClick();
        assertNull(activity.mediaPlayer);
        assertEquals(0, activity.seekBar.getProgress());

        activity.playButton.performClick();// plays the same file again, to its end
        // 61 s covers the 60 s clip, so completion releases the player and clears isPrepared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(activity.mediaPlayer);
        assertFalse(activity.isPrepared);
    }

    @Test
    public void browsedFileBecomesTheOneToPlay() {
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class).setup().get();
        Uri picked = Uri.parse("content://media/external/audio/media/7");
        media(picked, 5000);
        activity.findViewById(R.id.imageButton3).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
        assertEquals("audio/*", ask.intent.getType());
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, activity.fileUri);
        // Play now uses fileUri, which the 5000 ms duration confirms.
        activity.playButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(5000, activity.mediaPlayer.getDuration());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    static void runService(Intent intent) {
        // Creates the service with the intent and calls onHandleIntent on the test thread, so each
        // command has finished when this returns.
        Robolectric.buildService(MediaPlayIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void servicePlayerIsDrivenByIntents() {
        MediaPlay1Activity activity = Robolectric.buildActivity(MediaPlay1Activity.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.linearlayout1);
        assertTrue(((TextView) list.getChildAt(2)).getText().toString().startsWith("a.3gp,"));
        list.getChildAt(2).performClick();
        // The list click does not play anything itself; it starts the service with "playstart",
        // which the test then runs.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("playstart", start.getAction());
        runService(start);
        assertTrue(MediaPlayIntentService.started && MediaPlayIntentService.mediaPlayer.isPlaying());
        tick();
        // After a tick the activity holds the service's own player object, not a copy.
        assertEquals(MediaPlayIntentService.mediaPlayer, activity.mediaPlayer);
        assertTrue(activity.titleView.getText().toString().startsWith("a.3gp总长60s,播"));

        // Pause and resume from this screen set the service's paused flag directly.
        activity.playButton.performClick();
        assertTrue(MediaPlayIntentService.paused);
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.playButton.performClick();
        assertFalse(MediaPlayIntentService.paused);
        activity.findViewById(R.id.imageButton5).performClick();
        shadowOf(getMainLooper()).idle();
        // At least 10000 because the player kept running through the tick before the skip.
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 10000);
        SeekBar bar = activity.seekBar;
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idle();
        assertEquals(30000, activity.mediaPlayer.getCurrentPosition());

        // The service also handles pause and resume intents sent without the screen.
        runService(new Intent("playPause"));
        assertTrue(MediaPlayIntentService.paused);
        runService(new Intent("playResume"));
        assertTrue(activity.mediaPlayer.isPlaying());

        activity.findViewById(R.id.imageButton2).performClick();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("playstop", stop.getAction());
        runService(stop);
        assertNull(MediaPlayIntentService.mediaPlayer);
        assertFalse(MediaPlayIntentService.started);

        runService(start);// played to its end, the service releases its player
        // Calling the completion listener acts as playback reaching its end.
        shadowOf(MediaPlayIntentService.mediaPlayer).invokeCompletionListener();
        assertNull(MediaPlayIntentService.mediaPlayer);
        assertFalse(MediaPlayIntentService.started);
    }

    @Test
    public void aSlowPreparationStillStarts() {
        // A 1500 ms preparation delay means the first refresh runs before the player is ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song)),
                new ShadowMediaPlayer.MediaInfo(60000, 1500));
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.linearlayout1)).getChildAt(2).performClick();
        tick();// the refresh comes while the player still prepares
        tick();
        assertTrue(activity.isPrepared && activity.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingEitherScreenEndsItsRefreshLoop() {
        ActivityController<MediaPlayActivity> own = Robolectric.buildActivity(MediaPlayActivity.class).setup();
        ActivityController<MediaPlay1Activity> throughService = Robolectric.buildActivity(MediaPlay1Activity.class).setup();
        // Taking both screens down to destroy must remove all pending refresh posts from their
        // handlers.
        own.pause().stop().destroy();
        throughService.pause().stop().destroy();
        assertFalse(own.get().handler.hasMessagesOrCallbacks());
        assertFalse(throughService.get().handler.hasMessagesOrCallbacks());
    }
}
