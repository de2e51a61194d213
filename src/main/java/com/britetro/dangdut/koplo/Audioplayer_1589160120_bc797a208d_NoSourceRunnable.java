package com.britetro.dangdut.koplo;

/**
 * Runnable that shows dialog 2 with only the item's name and URL. Artist, album, title and comment
 * are cleared so no earlier values remain.
 */
final class Audioplayer_1589160120_bc797a208d_NoSourceRunnable implements Runnable {
    final Audioplayer outer;
    final AudioItem item;

    Audioplayer_1589160120_bc797a208d_NoSourceRunnable(Audioplayer outer, AudioItem item) {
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
