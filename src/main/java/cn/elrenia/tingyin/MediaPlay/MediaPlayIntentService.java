/*
 * Plays one audio URI in the background, driven by intents whose action selects start, stop, pause
 * or resume. The MediaPlayer and the started and paused flags are static, so every intent shares
 * one playback state. Starting releases any earlier player before building a new one. Resume acts
 * only after a successful start followed by a pause.
 */
package cn.elrenia.tingyin.MediaPlay;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.player.listeners.CompletionListener;

import java.io.IOException;

public class MediaPlayIntentService extends IntentService {

    /**
     * Null before the first playstart and again after playstop, which lets the pause and resume
     * branches skip safely.
     */
    public static MediaPlayer mediaPlayer = null;
    public static boolean started = false, paused = false;

    public MediaPlayIntentService() {
        super("MediaPlayIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // An action that matches no case falls through and does nothing.
            switch (action) {
                case "playstart":
                    // The parcelable URI extra wins; the string extra is parsed only when that is
                    // absent and the string is non-empty.
                    Uri fileuri = intent.getParcelableExtra("fileuri");
                    if (fileuri == null) {
                        String fileuristr = intent.getStringExtra("fileuristr");
                        if (!(fileuristr == null || fileuristr.equals(""))) {
                            fileuri = Uri.parse(fileuristr);
                        }
                    }
                    intent.getStringExtra("filepath");
                    if (fileuri == null) {
                        return;
                    }
                    try {
                        // The flags are cleared before the new player is built, so a failure below
                        // leaves started false and playResume will not act on this player.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        started = false;
                        paused = false;
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), fileuri);
                        // prepare() blocks until ready, which is acceptable because onHandleIntent
                        // runs on the IntentService worker thread; start() needs the prepared
                        // state.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        started = true;
                        paused = false;
                        mediaPlayer.setOnCompletionListener(
                                new CompletionListener(this)
                        );
                    } catch (IllegalStateException | IOException e) {
                        // The error is only printed, so a failed start leaves started false.
                        e.printStackTrace();
                    }
                    break;
                case "playstop":
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        // stop() is called only while playing; pausing or a finished track skips
                        // it.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Release runs even if stop threw, and nulling the field makes later pause and
                    // resume intents do nothing.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    started = false;
                    paused = false;
                    break;
                case "playPause":
                    try {
                        // paused is set only when the player was really playing, so pausing an
                        // idle player changes no flags.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            paused = true;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case "playResume":
                    // Both started and paused must be true; resuming a player that was never
                    // paused is ignored.
                    if (mediaPlayer != null && started)
                        if (paused) {
                            try {
                                mediaPlayer.start();
                                paused = false;
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    break;
            }
        }
    }
}
