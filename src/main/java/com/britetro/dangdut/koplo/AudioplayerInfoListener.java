package com.britetro.dangdut.koplo;

/**
 * Fills the player's track fields from fetched info and then shows the track.
 */
final class AudioplayerInfoListener implements
		TrackInfoCallback {
	private final AudioItem item;
	
	final Audioplayer audioplayer;

	AudioplayerInfoListener(Audioplayer audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audioplayer.removeDialog(3);
		// The old state is reset first so that no field from the previous track survives.
		Audioplayer.access$5300(audioplayer);
		audioplayer.itemName = item.name;
		if (info != null) {
			audioplayer.infoArtist = info.artist;
			audioplayer.infoAlbum = info.album;
			audioplayer.infoTitle = info.title;
		} else {
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoTitle = "";
		}
		audioplayer.infoExtra = "";
		audioplayer.itemPath = item.path;
		Audioplayer.access$5100(audioplayer);
		// This is set only after access$5100, just before the view refresh and the dialog.
		audioplayer.infoReady = true;
		Audioplayer.access$5500(audioplayer);
		audioplayer.showDialog(2);
	}
}
