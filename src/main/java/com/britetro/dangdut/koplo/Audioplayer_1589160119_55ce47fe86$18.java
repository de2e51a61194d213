package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_55ce47fe86$18 implements
		Runnable {
	final Audioplayer_1589160119_55ce47fe86 player;
	final AudioItem currentTrack;

	Audioplayer_1589160119_55ce47fe86$18(
			final Audioplayer_1589160119_55ce47fe86 player,
			final AudioItem currentTrack) {
		this.player = player;
		this.currentTrack = currentTrack;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1589160119_55ce47fe86.access$5300(player);
		// Unlike the callback with track info, this runs access$5500 before the fields are set.
		Audioplayer_1589160119_55ce47fe86.access$5500(player);
		player.infoTitle = currentTrack.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoPath = currentTrack.path;
		Audioplayer_1589160119_55ce47fe86.access$5100(player);
		// The info is marked loaded even though only the title and path are known.
		player.trackInfoLoaded = true;
		player.showDialog(2);
	}
}
