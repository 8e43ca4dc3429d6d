/*
 * Keeps one app-wide MediaPlayer and plays URLs through it asynchronously. Each play releases the
 * previous player before creating a new one. The callbacks check whether their player is still the
 * current one, so a late completion or error from a replaced player does not release the newer
 * one; its onDone still runs.
 */
package util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/** Plays one sound at a time from its URL. */
public class AudioPlayer {

    private static AudioPlayer instance;
    private MediaPlayer player;

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void play(String sound) {
        play(sound, null);
    }

    /** Stops what plays and plays the sound; onDone runs when it ends or cannot play. */
    public synchronized void play(String sound, Runnable onDone) {
        // Releasing first cuts off any sound in progress; that sound's onDone is not called.
        release();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        // Playback begins only when asynchronous preparation finishes, not inside this call.
        mp.setOnPreparedListener(MediaPlayer::start);
        mp.setOnCompletionListener(done -> finished(mp, onDone));
        mp.setOnErrorListener((failed, what, extra) -> {
            finished(mp, onDone);
            return true;
        });
        try {
            mp.setDataSource(sound);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w("AudioPlayer", "Cannot play " + sound, e);
            finished(mp, onDone);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public synchronized void stop() {
        release();
    }

    private synchronized void finished(MediaPlayer mp, Runnable onDone) {
        // A player already replaced by a later play no longer equals the field, so only the
        // current player is released here.
        if (player == mp) {
            release();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
