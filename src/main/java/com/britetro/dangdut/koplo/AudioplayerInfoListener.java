package com.britetro.dangdut.koplo;

/**
 * Fills the player's track fields from fetched info and then shows the track.
 */
final class AudioplayerInfoListener implements
		TrackInfoCallback {
	private final AudioItem item;
	
	final Audioplayer_1589160120_619f927586 audioplayer;

	AudioplayerInfoListener(Audioplayer_1589160120_619f927586 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audioplayer.removeDialog(3);
		// The old state is reset first so that no field from the previous track survives.
		Audioplayer_1589160120_619f927586.resetTrackState(audioplayer);
		audioplayer.trackName = item.name;
		if (info != null) {
			audioplayer.trackArtist = info.artist;
			audioplayer.trackAlbum = info.album;
			audioplayer.trackGenre = info.genre;
		} else {
			audioplayer.trackArtist = "";
			audioplayer.trackAlbum = "";
			audioplayer.trackGenre = "";
		}
		audioplayer.trackExtra = "";
		audioplayer.trackUrl = item.url;
		Audioplayer_1589160120_619f927586.applyTrackInfo(audioplayer);
		// This is set only after applyTrackInfo, just before the view refresh and the dialog.
		audioplayer.trackReady = true;
		Audioplayer_1589160120_619f927586.refreshTrackView(audioplayer);
		audioplayer.showDialog(2);
	}
}
