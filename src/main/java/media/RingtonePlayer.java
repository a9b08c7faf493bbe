package media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import logging.Logger;

/**
 * Plays the phone's ringtone while a call rings: play starts it (looped or once), stop halts it,
 * release frees the player so the next play makes a new one.
 */
public class RingtonePlayer {

    private static RingtonePlayer instance;

    private final Context context;
    private MediaPlayer player;

    private RingtonePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        }
        return instance;
    }

    public synchronized void play(boolean loop) {
        if (player != null && player.isPlaying()) return;
        try {
            if (player == null) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                player = new MediaPlayer();
                player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                player.setDataSource(context, uri);
                player.prepare();
            }
            player.setLooping(loop);
            player.start();
        } catch (Exception e) {
            Logger.log(Log.ERROR, "RingtonePlayer.play: " + e);
            release();
        }
    }

    public synchronized void stop() {
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
