package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0fdf45f9c8_InfoCallback implements TrackInfoCallback {
	final Audioplayer outer;
	final AudioItem item;
	
	Audioplayer_1589160120_0fdf45f9c8_InfoCallback (Audioplayer outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo (TrackInfo trackInfo) {
		// Closes dialog 3 before dialog 2 is shown.
		outer.removeDialog (3);
		Audioplayer.stopInfoLookup (outer);
		outer.itemName = item.name;
		
		// With no track info, artist, album and title become empty strings rather than null.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoTitle = trackInfo.title;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoTitle = "";
		}
		
		outer.infoExtra = "";
		outer.itemPath = item.path;
		Audioplayer.updateInfoText(outer);
		// Every trackInfo field is filled before infoReady is set and dialog 2 is shown.
		outer.infoReady = true;
		Audioplayer.refreshControls(outer);
		
		outer.showDialog (2);
	}
}
