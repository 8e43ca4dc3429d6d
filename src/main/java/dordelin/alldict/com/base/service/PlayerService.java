/*
 * Plays words from the shared Playlist through AudioPlayer and talks to the player screen with
 * "PLAY_ACTION" broadcasts limited to this package. A word's playback ends in a done callback that
 * posts playNext after the pause interval, but only while streaming. playNext does not play
 * anything itself: it broadcasts action.play for the player to move on. stop clears the streaming
 * flag, the pending step and the playback together.
 */
package dordelin.alldict.com.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import dordelin.alldict.cspl.R;

import model.SpinnerItem;
import model.Word;

import util.AudioPlayer;
import util.Playlist;
import util.Settings;

/**
 * Plays the playlist's current word (action.play). While streaming (action.stream toggles it) it runs
 * in the foreground and, after each word and the pause interval, broadcasts "PLAY_ACTION" with
 * methode=action.play so the player moves on. action.next and action.prev are relayed the same way.
 */
public class PlayerService extends Service {

    /**
     * Bound to the main looper, so timed steps run on the UI thread and can be withdrawn with
     * removeCallbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks(playNext) cancels whichever step is pending.
     */
    private final Runnable playNext = () -> broadcast("action.play");
    private boolean streaming;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes an empty action, and a null action becomes "null"; neither matches
        // a case, so the command only returns.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        switch (action) {
            case "action.play":
                playCurrent();
                break;
            case "action.stream":
                // action.stream toggles: a second one while streaming stops it and tells the
                // player with action.stop.
                if (streaming) {
                    stop();
                    broadcast("action.stop");
                } else {
                    streaming = true;
                    startForeground(1, notification());
                    playCurrent();
                }
                break;
            case "action.next":
            case "action.prev":
                broadcast(action);
                break;
            case "action.stopforeground":
                stop();
                stopSelf();
                break;
        }
        // With START_NOT_STICKY, a service the system kills is not recreated until a new command
        // arrives.
        return START_NOT_STICKY;
    }

    /** Plays the word, its translation, or both, as the playlist's kind says. */
    private void playCurrent() {
        // Drops any pending step first, so a play that arrives while streaming does not also get
        // the earlier timed step.
        handler.removeCallbacks(playNext);
        Word word = Playlist.getInstance().getCurrent();
        // With no current word nothing plays and done never runs, so no next step is posted.
        if (word == null) return;
        SpinnerItem.Kind kind = Playlist.getInstance().getKind();
        Runnable done = () -> {
            // The streaming flag is read when playback ends, so a stop during a word keeps the
            // next step from being posted.
            if (streaming) handler.postDelayed(playNext, Settings.getInstance(this).getPauseInterval());
        };
        AudioPlayer player = AudioPlayer.getInstance(this);
        if (kind == SpinnerItem.Kind.WORD) {
            player.play(word.getSound(), done);
        } else if (kind == SpinnerItem.Kind.TRANSLATION) {
            player.play(word.getTranslationSound(), done);
        } else {
            // For any other kind the translation starts from the word's completion callback, and
            // done runs only after both have played.
            player.play(word.getSound(), () -> player.play(word.getTranslationSound(), done));
        }
    }

    private void stop() {
        streaming = false;
        handler.removeCallbacks(playNext);
        AudioPlayer.getInstance(this).stop();
        // Passing true removes the foreground notification as well.
        stopForeground(true);
    }

    private void broadcast(String methode) {
        sendBroadcast(new Intent("PLAY_ACTION").setPackage(getPackageName()).putExtra("methode", methode));
    }

    private Notification notification() {
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("player", getString(R.string.play), NotificationManager.IMPORTANCE_LOW));
        return new NotificationCompat.Builder(this, "player")
                .setSmallIcon(R.drawable.ic_play_circle_outline_white_48dp)
                .setContentTitle(getString(R.string.app_name))
                .build();
    }
}
