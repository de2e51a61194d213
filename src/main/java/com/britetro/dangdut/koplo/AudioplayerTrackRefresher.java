package com.britetro.dangdut.koplo;

/**
 * Shows a track with only its name and URL. Artist, album, genre and extra are cleared to empty
 * strings.
 */
final class AudioplayerTrackRefresher implements Runnable {

	private final AudioItem item;
	
	final Audioplayer_1589160120_619f927586 audioplayer;

	AudioplayerTrackRefresher(Audioplayer_1589160120_619f927586 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer_1589160120_619f927586.resetTrackState(audioplayer);
		Audioplayer_1589160120_619f927586.refreshTrackView(audioplayer);
		audioplayer.trackName = item.name;
		audioplayer.trackArtist = "";
		audioplayer.trackAlbum = "";
		audioplayer.trackGenre = "";
		audioplayer.trackExtra = "";
		audioplayer.trackUrl = item.url;
		Audioplayer_1589160120_619f927586.applyTrackInfo(audioplayer);
		audioplayer.trackReady = true;
		audioplayer.showDialog(2);
	}
}
