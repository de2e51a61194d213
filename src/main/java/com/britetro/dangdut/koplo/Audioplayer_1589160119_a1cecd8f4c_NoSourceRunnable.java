package com.britetro.dangdut.koplo;

/**
 * Fills the same fields as onTrackInfo does with null info. Here refreshControls runs before the
 * fields are set, not after.
 */
final class Audioplayer_1589160119_a1cecd8f4c_NoSourceRunnable implements Runnable {
	final /* synthetic */ Audioplayer this$;
	final AudioItem val$item;

	Audioplayer_1589160119_a1cecd8f4c_NoSourceRunnable(Audioplayer this$,
			final AudioItem paramAudioItem) {
		this.this$ = this$;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.this$.removeDialog(3);
		Audioplayer.stopInfoLookup(this.this$);
		Audioplayer.refreshControls(this.this$);
		this.this$.itemName = this.val$item.name;
		this.this$.infoArtist = "";
		this.this$.infoAlbum = "";
		this.this$.infoTitle = "";
		this.this$.infoExtra = "";
		this.this$.itemPath = this.val$item.path;
		Audioplayer.updateInfoText(this.this$);
		this.this$.infoReady = true;
		this.this$.showDialog(2);
	}
}
