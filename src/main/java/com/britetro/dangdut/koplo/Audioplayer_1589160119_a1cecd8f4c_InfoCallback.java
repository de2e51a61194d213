package com.britetro.dangdut.koplo;

/**
 * Fills the track fields for one item, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1589160119_a1cecd8f4c_InfoCallback implements TrackInfoCallback {
	final Audioplayer outer;
	final AudioItem item;

	Audioplayer_1589160119_a1cecd8f4c_InfoCallback(Audioplayer outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Audioplayer.stopInfoLookup(this.outer);
		// Name and path always come from the item, never from trackInfo.
		this.outer.itemName = this.item.name;
		// Null info gives empty artist, album and title rather than null.
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoTitle = trackInfo.title;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoTitle = "";
		}
		this.outer.infoExtra = "";
		this.outer.itemPath = this.item.path;
		Audioplayer.updateInfoText(this.outer);
		this.outer.infoReady = true;
		Audioplayer.refreshControls(this.outer);
		this.outer.showDialog(2);
	}
}
