package com.britetro.dangdut.koplo;

/**
 * Shows a track with only its name and URL. Artist, album, title and extra are cleared to empty
 * strings.
 */
final class AudioplayerTrackRefresher implements Runnable {

	private final AudioItem item;
	
	final Audioplayer audioplayer;

	AudioplayerTrackRefresher(Audioplayer audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer.stopInfoLookup(audioplayer);
		Audioplayer.refreshControls(audioplayer);
		audioplayer.itemName = item.name;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoTitle = "";
		audioplayer.infoExtra = "";
		audioplayer.itemPath = item.path;
		Audioplayer.updateInfoText(audioplayer);
		audioplayer.infoReady = true;
		audioplayer.showDialog(2);
	}
}
