/*
 * Sets the player's info fields for the track it was built with once a lookup answers, then
 * updates the text and controls and shows dialog 2. A null answer leaves artist, album and title
 * as empty strings.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_55ce47fe86_InfoCallback implements
		TrackInfoCallback {
	final Audioplayer player;
	final AudioItem currentTrack;

	Audioplayer_1589160119_55ce47fe86_InfoCallback(
			final Audioplayer player,
			final AudioItem currentTrack) {
		this.player = player;
		this.currentTrack = currentTrack;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		player.removeDialog(3);
		Audioplayer.stopInfoLookup(player);

		player.itemName = currentTrack.name;
		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoTitle = trackInfo.title;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoTitle = "";
		}
		player.infoExtra = "";
		player.itemPath = currentTrack.path;
		Audioplayer.updateInfoText(player);
		// Marked ready only once all fields and the text are set.
		player.infoReady = true;
		Audioplayer.refreshControls(player);
		player.showDialog(2);
	}
}
