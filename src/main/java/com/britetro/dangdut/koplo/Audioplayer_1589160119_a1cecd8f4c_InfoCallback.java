package com.britetro.dangdut.koplo;

/**
 * Fills the track fields for one item, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1589160119_a1cecd8f4c_InfoCallback implements TrackInfoCallback {
	final /* synthetic */ Audioplayer this$;
	final AudioItem val$item;

	Audioplayer_1589160119_a1cecd8f4c_InfoCallback(Audioplayer this$,
			final AudioItem paramAudioItem) {
		this.this$ = this$;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$.removeDialog(3);
		Audioplayer.stopInfoLookup(this.this$);
		// Name and path always come from the item, never from trackInfo.
		this.this$.itemName = this.val$item.name;
		// Null info gives empty artist, album and title rather than null.
		if (trackInfo != null) {
			this.this$.infoArtist = trackInfo.artist;
			this.this$.infoAlbum = trackInfo.album;
			this.this$.infoTitle = trackInfo.title;
		} else {
			this.this$.infoArtist = "";
			this.this$.infoAlbum = "";
			this.this$.infoTitle = "";
		}
		this.this$.infoExtra = "";
		this.this$.itemPath = this.val$item.path;
		Audioplayer.updateInfoText(this.this$);
		this.this$.infoReady = true;
		Audioplayer.refreshControls(this.this$);
		this.this$.showDialog(2);
	}
}
