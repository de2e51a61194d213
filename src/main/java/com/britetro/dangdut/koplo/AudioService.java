package com.britetro.dangdut.koplo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The playback service; the playlist manager hands it each playlist it loads or expands. */
public class AudioService extends Service {
	private static Playlist playlist;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	/** Receives the playlist as it was before expansion. */
	static void onPlaylistExpanded(Playlist source) {
		playlist = source;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
