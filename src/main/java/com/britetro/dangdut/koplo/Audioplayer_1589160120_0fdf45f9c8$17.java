package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0fdf45f9c8$17 implements TrackInfoCallback {
	final Audioplayer_1589160120_0fdf45f9c8 outer;
	final AudioItem item;
	
	Audioplayer_1589160120_0fdf45f9c8$17 (Audioplayer_1589160120_0fdf45f9c8 audioplayer_1589160120_0fdf45f9c8, AudioItem item) {
		outer = audioplayer_1589160120_0fdf45f9c8;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo (TrackInfo trackInfo) {
		// Closes dialog 3 before dialog 2 is shown.
		outer.removeDialog (3);
		Audioplayer_1589160120_0fdf45f9c8.access$5300 (outer);
		outer.trackInfoTitle = item.title;
		
		// With no track info, artist, album and year become empty strings rather than null.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		
		outer.trackInfoComment = "";
		outer.trackInfoFile = item.file;
		Audioplayer_1589160120_0fdf45f9c8.access$5100(outer);
		// Every trackInfo field is filled before trackInfoReady is set and dialog 2 is shown.
		outer.trackInfoReady = true;
		Audioplayer_1589160120_0fdf45f9c8.access$5500(outer);
		
		outer.showDialog (2);
	}
}
