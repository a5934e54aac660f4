/*
 * Plays the looping raw jingle as a service that is both bound and started. MyApplication binds to
 * it to reach pauseMusic and resumeMusic, and starts it to begin playback. onError and onDestroy
 * release the player and set it to null, after which the playback calls do nothing.
 */
package com.caldara.versos;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class MusicService extends Service implements MediaPlayer.OnErrorListener {
    MediaPlayer player;
    private final IBinder binder = new LocalBinder();
    /**
     * Position in milliseconds saved at pause and sought back to on resume.
     */
    private int pausePosition = 0;

    /**
     * Both pause and resume do nothing without a live player; onError and onDestroy set it to null.
     */
    public void pauseMusic(){
        if(player != null && player.isPlaying()){
            player.pause();
            pausePosition = player.getCurrentPosition();
        }
    }

    public void resumeMusic(){
        if(player != null && !player.isPlaying()) {
            // Before any pause this seeks to 0, so the first resume starts from the top.
            player.seekTo(pausePosition);
            player.start();
        }
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
       super.onCreate();

        // create returns null when the player cannot be prepared, which leaves the service silent.
        player = MediaPlayer.create(this, R.raw.jingle);

        if (player != null) {
            player.setOnErrorListener(this);
            player.setLooping(true);
            player.setVolume(1.0f,1.0f);
            // This listener replaces the one set above. It forwards to onError and returns true,
            // so the player treats the error as handled.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    MusicService.this.onError(MusicService.this.player, what, extra);
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       	if (player != null)
		 {
             try
			 {
            	 player.stop();
            	 player.release();
			 }
			 finally
			 {
            	 player = null;
			 }
		 }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Toast.makeText(this, "music player failed", Toast.LENGTH_SHORT).show();
		if (player != null)
		 {
            try
			 {
            	 player.stop();
            	 player.release();
			 }
			 finally
			 {
            	 player = null;
			 }
		 }
		return false;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("music","I am getting called");

        if (player != null) {
            player.start();
        }

        // START_NOT_STICKY means that if the system kills the service, it is not restarted until
        // the app starts it again.
        return Service.START_NOT_STICKY;
    }
}
