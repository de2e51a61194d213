package com.britetro.dangdut.koplo;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds a playable source for a track off the UI thread. Error codes: -1 the server answered with
 * an error status, -2 the cached copy is missing, -3 the connection failed.
 */
final class TrackListeners {
	interface TrackListener {
		void onTrackResult(TrackResult result);

		void onError(String message, int code);
	}

	private TrackListeners() {
	}

	/**
	 * Tries the cached copy when the cache has one, then the track's URL with a HEAD request. Each
	 * failed attempt is reported with onError, then the result with onTrackResult, all on the UI
	 * thread.
	 */
	static void resolve(final AudioItem item, final CacheController cache, final TrackListener listener) {
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			String source = null;
			if (cache != null && cache.hasCachedFile(item.path)) {
				String path = cache.getCachePath(item.path);
				if (new File(path).exists()) {
					source = path;
				} else {
					ui.post(() -> listener.onError(path, -2));
				}
			}
			if (source == null) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(item.path).openConnection();
					connection.setRequestMethod("HEAD");
					if (connection.getResponseCode() < 400) {
						source = item.path;
					} else {
						ui.post(() -> listener.onError(item.path, -1));
					}
					connection.disconnect();
				} catch (IOException e) {
					ui.post(() -> listener.onError(item.path, -3));
				}
			}
			final TrackResult result = new TrackResult(source);
			ui.post(() -> listener.onTrackResult(result));
		}).start();
	}
}
