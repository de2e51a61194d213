/*
 * Receives the track-info result for one AudioItem and copies it into its Audioplayer. It closes
 * dialog 3, stops the lookup and sets name, path, artist, album and title, then rebuilds the info
 * text, marks info ready, refreshes controls and shows dialog 2.
 */
package com.britetro.dangdut.koplo;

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
		Audioplayer.stopInfoLookup(audioplayer);
		audioplayer.itemName = item.name;
		// A null result still completes the flow, with blank fields.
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
		Audioplayer.updateInfoText(audioplayer);
		// This is set only after updateInfoText, just before the view refresh and the dialog.
		audioplayer.infoReady = true;
		Audioplayer.refreshControls(audioplayer);
		audioplayer.showDialog(2);
	}
}
