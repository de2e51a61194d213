/*
 * Receives the lookup's outcome for one track. A result is handed to playResult with that track,
 * and an error message is kept in errorText only for ids -3 and -1.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_55ce47fe86_ResultListener implements TrackListeners.TrackListener {
	final Audioplayer player;
	final AudioItem currentTrack;

	Audioplayer_1589160119_55ce47fe86_ResultListener(final Audioplayer player,
			final AudioItem currentTrack) {
		this.player = player;
		this.currentTrack = currentTrack;
	}

	@Override
	public final void onTrackResult(final TrackResult result) {
		Audioplayer.playResult(player, currentTrack, result);
	}

	@Override
	public final void onError(final String uri, final int messageId) {
		if (messageId == -3 || messageId == -1) {
			player.errorText = uri;
		}
	}
}
