package com.britetro.dangdut.koplo;

/**
 * Fills the track fields for one item, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1589160119_a1cecd8f4c$17 implements TrackInfoCallback {
	final /* synthetic */ Audioplayer_1589160119_a1cecd8f4c this$;
	final AudioItem val$item;

	Audioplayer_1589160119_a1cecd8f4c$17(Audioplayer_1589160119_a1cecd8f4c this$,
			final AudioItem paramAudioItem) {
		this.this$ = this$;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$.removeDialog(3);
		Audioplayer_1589160119_a1cecd8f4c.access$5300(this.this$);
		// Title and description always come from the item, never from trackInfo.
		this.this$.trackTitle = this.val$item.title;
		// Null info gives empty artist, album and genre rather than null.
		if (trackInfo != null) {
			this.this$.trackArtist = trackInfo.artist;
			this.this$.trackAlbum = trackInfo.album;
			this.this$.trackGenre = trackInfo.genre;
		} else {
			this.this$.trackArtist = "";
			this.this$.trackAlbum = "";
			this.this$.trackGenre = "";
		}
		this.this$.trackComment = "";
		this.this$.trackDescription = this.val$item.description;
		Audioplayer_1589160119_a1cecd8f4c.access$5100(this.this$);
		this.this$.trackInfoLoaded = true;
		Audioplayer_1589160119_a1cecd8f4c.access$5500(this.this$);
		this.this$.showDialog(2);
	}
}
