package com.britetro.dangdut.koplo;

/**
 * Fills the same fields as onTrackInfo does with null info. Here access$5500 runs before the
 * fields are set, not after.
 */
final class Audioplayer_1589160119_a1cecd8f4c$18 implements Runnable {
	final /* synthetic */ Audioplayer_1589160119_a1cecd8f4c this$;
	final AudioItem val$item;

	Audioplayer_1589160119_a1cecd8f4c$18(Audioplayer_1589160119_a1cecd8f4c this$,
			final AudioItem paramAudioItem) {
		this.this$ = this$;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.this$.removeDialog(3);
		Audioplayer_1589160119_a1cecd8f4c.access$5300(this.this$);
		Audioplayer_1589160119_a1cecd8f4c.access$5500(this.this$);
		this.this$.trackTitle = this.val$item.title;
		this.this$.trackArtist = "";
		this.this$.trackAlbum = "";
		this.this$.trackGenre = "";
		this.this$.trackComment = "";
		this.this$.trackDescription = this.val$item.description;
		Audioplayer_1589160119_a1cecd8f4c.access$5100(this.this$);
		this.this$.trackInfoLoaded = true;
		this.this$.showDialog(2);
	}
}
