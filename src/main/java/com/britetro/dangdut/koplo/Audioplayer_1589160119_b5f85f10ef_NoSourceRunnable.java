/*
 * Fallback for when no track info is available: closes dialog 3, calls stopInfoLookup, fills the
 * owner's name and path from the item with blank artist, album, title and extra, then shows dialog
 * 2.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_b5f85f10ef_NoSourceRunnable implements Runnable
{
    final Audioplayer owner;
    final AudioItem item;
    
    Audioplayer_1589160119_b5f85f10ef_NoSourceRunnable(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer.stopInfoLookup(this.owner);
        // Runs before the fields and infoReady are set, so it still sees the previous track's
        // values.
        Audioplayer.refreshControls(this.owner);
        this.owner.itemName = this.item.name;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoTitle = "";
        this.owner.infoExtra = "";
        this.owner.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.owner);
        // Set after updateInfoText, so showDialog(2) sees the info as loaded.
        this.owner.infoReady = true;
        this.owner.showDialog(2);
    }
}
