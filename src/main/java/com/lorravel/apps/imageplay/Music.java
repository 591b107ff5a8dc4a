/*
 * Plays one looping track in a started service, beginning at the millisecond position given in the
 * "current" extra. Only the first start command after the service is created sets up the player,
 * so repeated starts do not restart the music. When the service is destroyed, it writes the
 * playback position into PlayImageFlipper.currentplay so the activity's next start intent can
 * resume from there.
 */
package com.lorravel.apps.imageplay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

public class Music extends Service {

    private static final String TAG = null;

    MediaPlayer player;
    /**
     * True only between onCreate and the first onStartCommand; any later start command to the same
     * running service keeps the current player.
     */
    boolean isrun;

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isrun = true;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int current = intent.getIntExtra("current", 0);
        String songUri = intent.getStringExtra("song");
        if (isrun) {
            isrun = false;
            // Only these four suffixes load the given song; any other string, including "none",
            // plays the bundled track.
            if (songUri.endsWith(".mp3") || songUri.endsWith(".MP3") || songUri.endsWith(".ogg")
                    || songUri.endsWith(".OGG")) {
                player = MediaPlayer.create(this, Uri.parse(songUri));
                if (player == null) {
                    // A song that the player cannot open plays the bundled track instead.
                    player = MediaPlayer.create(this, R.raw.dondon);
                }
                player.setLooping(true);
                player.setVolume(100, 100);
                // current is in milliseconds, taken from the activity's shared currentplay.
                player.seekTo(current);
                player.start();
            } else {
                player = MediaPlayer.create(this, R.raw.dondon);
                player.setLooping(true);
                player.setVolume(100, 100);
                player.seekTo(current);
                player.start();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {

        if (player != null) {
            // Storing the position here lets the activity's next start intent resume the song
            // where it stopped.
            PlayImageFlipper.currentplay = player.getCurrentPosition();
            player.stop();
            player.release();
        }
    }
}
