package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_9b2e02f09c_NoSourceRunnable implements Runnable {
    final Audioplayer audioplayer;
    final AudioItem item;

    Audioplayer_1589160119_9b2e02f09c_NoSourceRunnable(Audioplayer audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with no track info: the same fields as the InfoCallback, filled from the item
        // with blanks for the rest. Unlike the InfoCallback, refreshControls runs before the
        // fields are filled and before infoReady is set.
        this.audioplayer.removeDialog(3);
        Audioplayer.stopInfoLookup(this.audioplayer);
        Audioplayer.refreshControls(this.audioplayer);
        this.audioplayer.itemName = this.item.name;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoTitle = "";
        this.audioplayer.infoExtra = "";
        this.audioplayer.itemPath = this.item.path;
        Audioplayer.updateInfoText(this.audioplayer);
        this.audioplayer.infoReady = true;
        this.audioplayer.showDialog(2);
    }
}
