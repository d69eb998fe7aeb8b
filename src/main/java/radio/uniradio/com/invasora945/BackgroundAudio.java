/*
 * Streams the station's audio as a started service. onStartCommand builds the MediaPlayer,
 * prepares it asynchronously and posts an ongoing notification. onPrepared starts playback once
 * buffering ends, and onDestroy stops and releases the player and cancels the notification. The
 * mediaPlayer field is the only state, and its null check turns repeated start commands into
 * no-ops while the service lives.
 */
package radio.uniradio.com.invasora945;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays the station's stream while started, with notification 150 whose stop action broadcasts
 * PLAYER_STOP to PlayerReceiver.
 */
public class BackgroundAudio extends Service implements MediaPlayer.OnPreparedListener {
    static final int NOTIFICATION_ID = 150;
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer == null) {
            Session session = Session.getInstance(getApplicationContext());
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            try {
                // The URL comes from the Estacion held in Session, so Session must hold a station
                // before this service is started.
                mediaPlayer.setDataSource(session.getEstacion().getStream());
                // prepareAsync returns at once and playback waits for onPrepared, so the main
                // thread never blocks on the network.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                session.stop(this);
            }

            // The stop action is delivered as a broadcast, with request code 0 and no flags;
            // MainActivityTest sends it to end playback through Session.
            PendingIntent stop = PendingIntent.getBroadcast(this, 0,
                    new Intent("radio.uniradio.com.invasora945.action.PLAYER_STOP"), 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_i_noti)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(session.getEstacion().getSlogan())
                    .setOngoing(true)
                    .addAction(R.drawable.ic_stop_black_24dp, "Detener", stop);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
