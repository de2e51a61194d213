package com.britetro.dangdut.koplo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service: plays the source that the player sends it, and stops it. The playlist
 * manager hands it each playlist it loads or expands.
 */
public class AudioService extends Service {
	static final String ACTION_PLAY = "com.britetro.dangdut.koplo.AudioService.action.PLAY",
			ACTION_STOP = "com.britetro.dangdut.koplo.AudioService.action.STOP";

	static Playlist playlist;
	MediaPlayer player;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	/** Receives the expanded playlist. */
	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	/** Starts playing a path or URL, in place of what plays now. */
	static void play(Context context, String source) {
		context.startService(new Intent(ACTION_PLAY, Uri.parse(source), context, AudioService.class));
	}

	static void stop(Context context) {
		context.startService(new Intent(ACTION_STOP, null, context, AudioService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopPlaying();
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			player = new MediaPlayer();
			try {
				player.setDataSource(intent.getDataString());
				player.setOnPreparedListener(MediaPlayer::start);
				player.prepareAsync();
			} catch (IOException e) {
				stopPlaying();
			}
		}
		return START_NOT_STICKY;
	}

	private void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		stopPlaying();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
