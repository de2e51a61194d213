/*
 * Fills the info dialog for an item with no track metadata. It closes dialog 3, stops the lookup
 * and keeps only the item's name and path, clearing the other fields. It then builds the info text
 * and opens dialog 2.
 */
package com.britetro.dangdut.koplo;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer outer;

    ShowTrackInfoRunnable(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    private final AudioItem item;

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.outer);
        // Controls are refreshed here, before the fields change and before infoReady is set.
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
