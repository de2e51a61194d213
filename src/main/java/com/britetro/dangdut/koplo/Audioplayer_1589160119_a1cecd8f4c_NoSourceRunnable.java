package com.britetro.dangdut.koplo;

/**
 * Fills the same fields as onTrackInfo does with null info. Here refreshControls runs before the
 * fields are set, not after.
 */
final class Audioplayer_1589160119_a1cecd8f4c_NoSourceRunnable implements Runnable {
	final Audioplayer outer;
	final AudioItem item;

	Audioplayer_1589160119_a1cecd8f4c_NoSourceRunnable(Audioplayer outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer.stopInfoLookup(this.outer);
		Audioplayer.refreshControls(this.outer);
		this.outer.itemName = this.item.name;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoTitle = "";
		this.outer.infoExtra = "";
		this.outer.itemPath = this.item.path;
		Audioplayer.updateInfoText(this.outer);
		this.outer.infoReady = true;
		this.outer.showDialog(2);
	}
}
