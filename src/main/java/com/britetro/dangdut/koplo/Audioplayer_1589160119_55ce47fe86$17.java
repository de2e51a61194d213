package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_55ce47fe86$17 implements
		TrackInfoCallback {
	final Audioplayer_1589160119_55ce47fe86 player;
	final AudioItem currentTrack;

	Audioplayer_1589160119_55ce47fe86$17(
			final Audioplayer_1589160119_55ce47fe86 player,
			final AudioItem currentTrack) {
		this.player = player;
		this.currentTrack = currentTrack;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		player.removeDialog(3);
		Audioplayer_1589160119_55ce47fe86.access$5300(player);

		player.infoTitle = currentTrack.title;
		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoYear = trackInfo.year;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		// The comment is always cleared, because track info does not supply one.
		player.infoComment = "";
		player.infoPath = currentTrack.path;
		Audioplayer_1589160119_55ce47fe86.access$5100(player);
		// The flag is set before the dialog is shown, so the dialog sees the loaded state.
		player.trackInfoLoaded = true;
		Audioplayer_1589160119_55ce47fe86.access$5500(player);
		player.showDialog(2);
	}
}
