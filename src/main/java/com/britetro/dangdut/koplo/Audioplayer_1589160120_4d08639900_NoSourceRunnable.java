/*
 * Runnable that shows dialog 2 for an AudioItem without track metadata. Only name and path come
 * from the item, and artist, album, title and infoExtra are emptied.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_4d08639900_NoSourceRunnable implements Runnable {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1589160120_4d08639900_NoSourceRunnable(Audioplayer outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer.stopInfoLookup(outer);
        // refreshControls runs here, before the fields change and before infoReady is set.
        Audioplayer.refreshControls(outer);
        outer.itemName = item.name;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoTitle = "";
        outer.infoExtra = "";
        outer.itemPath = item.path;
        Audioplayer.updateInfoText(outer);
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
