/*
 * When a track finishes, this resets the service's shared static flags, releases the player and
 * clears the static player reference. The next play press then starts a new playback instead of
 * resuming.
 */
package app.player.listeners;

import android.media.MediaPlayer;

import cn.elrenia.tingyin.MediaPlay.MediaPlayIntentService;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
    public CompletionListener(MediaPlayIntentService service) {

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if(MediaPlayIntentService.started) {
            MediaPlayIntentService.started = false;
        }

        MediaPlayIntentService.paused = false;
        // A released player can't be reused, so the static reference is set to null right after.
        player.release();
        MediaPlayIntentService.mediaPlayer = null;
    }
}
