/*
 * Fallback for an item without track info: it closes dialog 3, stops the lookup and refreshes the
 * controls. It then fills name and path from the item, blanks the rest and shows dialog 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0fdf45f9c8_NoSourceRunnable implements Runnable {
	final Audioplayer outer;
	final AudioItem item;
	
	Audioplayer_1589160120_0fdf45f9c8_NoSourceRunnable(Audioplayer outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog (3);
		Audioplayer.stopInfoLookup (outer);
		Audioplayer.refreshControls(outer);
		outer.itemName = item.name;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoTitle = "";
		outer.infoExtra = "";
		outer.itemPath = item.path;
		Audioplayer.updateInfoText(outer);
		outer.infoReady = true;
		outer.showDialog (2);
	}
}
