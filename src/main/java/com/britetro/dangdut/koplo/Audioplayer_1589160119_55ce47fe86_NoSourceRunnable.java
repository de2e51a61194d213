/*
 * Fills the player's info for a track when no info is available: name and path come from the item,
 * every other info field is blank, and then dialog 2 is shown.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_55ce47fe86_NoSourceRunnable implements
		Runnable {
	final Audioplayer player;
	final AudioItem currentTrack;

	Audioplayer_1589160119_55ce47fe86_NoSourceRunnable(
			final Audioplayer player,
			final AudioItem currentTrack) {
		this.player = player;
		this.currentTrack = currentTrack;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer.stopInfoLookup(player);
		// Unlike the callback with track info, this runs refreshControls before the fields are set.
		Audioplayer.refreshControls(player);
		player.itemName = currentTrack.name;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoTitle = "";
		player.infoExtra = "";
		player.itemPath = currentTrack.path;
		Audioplayer.updateInfoText(player);
		// Marked ready only after the text is built from the new fields.
		player.infoReady = true;
		player.showDialog(2);
	}
}
